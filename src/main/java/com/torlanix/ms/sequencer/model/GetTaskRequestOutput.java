/*
 * Wraps the top-level information of one task for a reply under the JSON key "taskexecutor:task".
 * This is the same key the createTask bodies use, but here it holds a TaskInfoTemplate, so a
 * reader must pick the class by endpoint because the key alone does not tell the replies apart.
 * The field is null until set, and toString then prints "null".
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Top-level information of a task, under "taskexecutor:task".
 */
@ApiModel(description = "Top-level information of a task, under \"taskexecutor:task\".")
public class GetTaskRequestOutput {
    /**
     * Binding goes by this key, not by the field name taskexecutortask.
     */
    @JsonProperty("taskexecutor:task")
    private TaskInfoTemplate taskexecutortask = null;

    /**
     * State and resources of the task
     * @return taskexecutortask
     */
    @ApiModelProperty(value = "State and resources of the task")
    public TaskInfoTemplate getTaskexecutortask() {
        return taskexecutortask;
    }

    public void setTaskexecutortask(TaskInfoTemplate taskexecutortask) {
        this.taskexecutortask = taskexecutortask;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GetTaskRequestOutput {\n");
        sb.append("    taskexecutortask: ").append(toIndentedString(taskexecutortask)).append("\n");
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
