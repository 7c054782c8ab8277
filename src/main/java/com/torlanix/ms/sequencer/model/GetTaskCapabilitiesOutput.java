/*
 * Wraps a task type's capabilities for a reply under the JSON key "task:capabilities". The wrapped
 * TaskCapabilitiesTemplate carries its own serializer, so inside this key the task name and each
 * capability appear as flat string fields of one object. The field is null until the setter runs,
 * and toString then prints "null".
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Capabilities of a task type, under "task:capabilities".
 */
@ApiModel(description = "Capabilities of a task type, under \"task:capabilities\".")
public class GetTaskCapabilitiesOutput {
    @JsonProperty("task:capabilities")
    private TaskCapabilitiesTemplate taskcapabilities = null;

    /**
     * Capabilities of the task type
     * @return taskcapabilities
     */
    @ApiModelProperty(value = "Capabilities of the task type")
    public TaskCapabilitiesTemplate getTaskcapabilities() {
        return taskcapabilities;
    }

    public void setTaskcapabilities(TaskCapabilitiesTemplate taskcapabilities) {
        this.taskcapabilities = taskcapabilities;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GetTaskCapabilitiesOutput {\n");
        // The nested dump starts with the map's own text, followed by the task line, each indented
        // 4 more spaces.
        sb.append("    taskcapabilities: ").append(toIndentedString(taskcapabilities)).append("\n");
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
