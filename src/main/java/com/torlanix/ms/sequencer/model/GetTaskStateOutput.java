/*
 * Wraps the state of one task for a reply under the singular JSON key "task:state".
 * GetAllTaskStatesOutput uses "task:states" for a list of the same TaskStateTemplate type. The
 * field is null until set, and toString prints "null" in that case.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * State of a task, under "task:state".
 */
@ApiModel(description = "State of a task, under \"task:state\".")
public class GetTaskStateOutput {
    /**
     * Holds one TaskStateTemplate, the same element type that GetAllTaskStatesOutput keeps in its
     * list.
     */
    @JsonProperty("task:state")
    private TaskStateTemplate taskstate = null;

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

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GetTaskStateOutput {\n");
        sb.append("    taskstate: ").append(toIndentedString(taskstate)).append("\n");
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
