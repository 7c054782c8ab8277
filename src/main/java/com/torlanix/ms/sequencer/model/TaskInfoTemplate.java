/*
 * Pairs a task's state with its resources for exchange as JSON. Jackson binds the two fields to
 * the keys "task:state" and "task:resources", so both parts travel as nested objects under one
 * parent. toString nests each part's own dump inside this object's braces for logging.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * State and resources of a task.
 */
@ApiModel(description = "State and resources of a task.")
public class TaskInfoTemplate {
    /**
     * Either part may be null, for example when only the state is known. toString then prints the
     * word null for that part instead of throwing.
     */
    @JsonProperty("task:state")
    private TaskStateTemplate taskstate = null;

    @JsonProperty("task:resources")
    private TaskResourcesTemplate taskresources = null;

    /**
     * State of the task
     * @return taskstate
     */
    @ApiModelProperty(value = "State of the task")
    public TaskStateTemplate getTaskstate() {
        return taskstate;
    }

    public void setTaskstate(TaskStateTemplate taskstate) {
        this.taskstate = taskstate;
    }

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
        sb.append("class TaskInfoTemplate {\n");
        // toIndentedString shifts every line of the nested dump after the first by four spaces.
        // That keeps a multi-line TaskStateTemplate dump visually inside this class's braces.
        sb.append("    taskstate: ").append(toIndentedString(taskstate)).append("\n");
        sb.append("    taskresources: ").append(toIndentedString(taskresources)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null value becomes the text "null". Any other value has four spaces added after each
        // newline, so "a\nb" becomes "a\n    b". The first line gets no indent because the caller
        // supplies its own prefix.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
