/*
 * Carries the contents of system.properties in a loadSystemProperties request under the JSON key
 * "system-properties". The field is typed Object, so Jackson binds whatever JSON shape arrives: an
 * object as a map, an array as a list, or a scalar. No structure is checked here, so callers must
 * test the runtime type before using it. A missing key leaves the field null.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body of loadSystemProperties: the contents of system.properties.
 */
@ApiModel(description = "Request body of loadSystemProperties: the contents of system.properties.")
public class LoadSystemPropertiesInput {
    @JsonProperty("system-properties")
    private Object systemProperties = null;

    /**
     * Contents of system.properties
     * @return systemProperties
     */
    @ApiModelProperty(value = "Contents of system.properties")
    public Object getSystemProperties() {
        return systemProperties;
    }

    public void setSystemProperties(Object systemProperties) {
        this.systemProperties = systemProperties;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class LoadSystemPropertiesInput {\n");
        // A map prints through its own toString, which toIndentedString shifts only where that
        // text contains line breaks.
        sb.append("    systemProperties: ").append(toIndentedString(systemProperties)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
