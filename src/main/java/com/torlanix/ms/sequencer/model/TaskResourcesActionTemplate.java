/*
 * Wraps a map of a running task's resources under the single JSON key "task:resources". Jackson
 * writes and reads that map as one nested object whose values may be of any JSON type. toString
 * prints the map, indented, for logging.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;

/**
 * Resources used by a running task, as sent in "used-resources" under "task:resources".
 */
@ApiModel(description = "Resources used by a running task, as sent in \"used-resources\" under \"task:resources\".")
public class TaskResourcesActionTemplate {
    /**
     * A HashMap keeps no key order, so the order of resources in the written JSON is not fixed.
     * The field is null until set, and the getter returns this map itself, not a copy.
     */
    @JsonProperty("task:resources")
    private HashMap<String, Object> taskResources = null;

    /**
     * Resources of the task
     * @return taskResources
     */
    @ApiModelProperty(value = "Resources of the task")
    public HashMap<String, Object> getTaskResources() {
        return taskResources;
    }

    public void setTaskResources(HashMap<String, Object> taskResources) {
        this.taskResources = taskResources;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TaskResourcesActionTemplate {\n");
        sb.append("    taskResources: ").append(toIndentedString(taskResources)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Returns "null" for a missing map instead of throwing. A map prints on one line as
        // {key=value}, so the newline replacement only matters for values whose own text spans
        // several lines.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
