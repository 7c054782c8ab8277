/*
 * Models a task type's capabilities as a string-to-string map that also carries the task name in a
 * separate field. Because the class is itself a HashMap, the map entries are the capabilities, and
 * the custom serializer is what places the task name beside them in the output. toString prints
 * the map's own text first, then the task name.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;

/**
 * Capabilities of a task type: a map of capability names to values, with the task name. It is
 * written by TaskCapabilitiesTemplateSerializer as one flat JSON object.
 */
@ApiModel(description = "Capabilities of a task type: a map of capability names to values, with the task name.")
@JsonSerialize(using = TaskCapabilitiesTemplateSerializer.class)
public class TaskCapabilitiesTemplate extends HashMap<String, String> {
    /**
     * This field is not a map entry, so entrySet never includes it, and the serializer has to
     * write it separately.
     */
    @JsonProperty("task")
    private String task = null;

    /**
     * Task name/type
     * @return task
     */
    @ApiModelProperty(value = "Task name/type")
    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TaskCapabilitiesTemplate {\n");
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
        sb.append("    task: ").append(toIndentedString(task)).append("\n");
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
