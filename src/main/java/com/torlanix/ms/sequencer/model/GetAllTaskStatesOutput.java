/*
 * Collects the state of every task for a reply, written as a JSON array under "task:states". The
 * list starts empty, so an object with nothing added goes out as an empty array. Callers build it
 * by chaining addTaskstatesItem, which appends in call order and returns this object.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * States of all tasks, under "task:states".
 */
@ApiModel(description = "States of all tasks, under \"task:states\".")
public class GetAllTaskStatesOutput {
    @JsonProperty("task:states")
    private List<TaskStateTemplate> taskstates = new ArrayList<TaskStateTemplate>();

    public GetAllTaskStatesOutput addTaskstatesItem(TaskStateTemplate taskstatesItem) {
        // setTaskstates may have stored null, so the list is recreated before appending instead of
        // throwing.
        if (this.taskstates == null) {
            this.taskstates = new ArrayList<TaskStateTemplate>();
        }
        this.taskstates.add(taskstatesItem);
        // Returning this lets calls chain, as in out.addTaskstatesItem(a).addTaskstatesItem(b),
        // which gives [a, b].
        return this;
    }

    /**
     * State of each task
     * @return taskstates
     */
    @ApiModelProperty(value = "State of each task")
    public List<TaskStateTemplate> getTaskstates() {
        return taskstates;
    }

    public void setTaskstates(List<TaskStateTemplate> taskstates) {
        this.taskstates = taskstates;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GetAllTaskStatesOutput {\n");
        sb.append("    taskstates: ").append(toIndentedString(taskstates)).append("\n");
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
