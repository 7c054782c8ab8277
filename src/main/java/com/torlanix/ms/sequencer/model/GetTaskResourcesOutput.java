/*
 * Wraps a task's resources for a reply under the JSON key "task:resources". How the resources
 * appear inside that key is decided by TaskResourcesTemplate and its own mapping, not by this
 * class. The field is null until setTaskresources runs, and toString then prints "null" in place
 * of the nested dump.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Resources of a task, under "task:resources".
 */
@ApiModel(description = "Resources of a task, under \"task:resources\".")
public class GetTaskResourcesOutput {
    @JsonProperty("task:resources")
    private TaskResourcesTemplate taskresources = null;

    /**
     * Resources of the task
     * @return taskresources
     */
    @ApiModelProperty(value = "Resources of the task")
    public TaskResourcesTemplate getTaskresources() {
        return taskresources;
    }

    public void setTaskresources(TaskResourcesTemplate taskresources) {
        this.taskresources = taskresources;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GetTaskResourcesOutput {\n");
        sb.append("    taskresources: ").append(toIndentedString(taskresources)).append("\n");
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
        // For example, a nested dump of three lines gains 4 spaces before its second and third
        // lines, which keeps it aligned under the field label.
        return o.toString().replace("\n", "\n    ");
    }
}
