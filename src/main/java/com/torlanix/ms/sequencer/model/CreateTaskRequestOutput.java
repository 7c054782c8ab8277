/*
 * Wraps the createTask reply: Jackson writes the created task template under the JSON key
 * "taskexecutor:task", and toString gives a readable nested dump for logs. The field is null until
 * setTaskexecutortask runs; toString then prints "null" in its place.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Reply of createTask: the created task echoed under "taskexecutor:task".
 */
@ApiModel(description = "Reply of createTask: the created task echoed under \"taskexecutor:task\".")
public class CreateTaskRequestOutput {
    @JsonProperty("taskexecutor:task")
    private CreateTaskRequestOutputTemplate taskexecutortask = null;

    /**
     * The created task with its identifier
     * @return taskexecutortask
     */
    @ApiModelProperty(value = "The created task with its identifier")
    public CreateTaskRequestOutputTemplate getTaskexecutortask() {
        return taskexecutortask;
    }

    public void setTaskexecutortask(CreateTaskRequestOutputTemplate taskexecutortask) {
        this.taskexecutortask = taskexecutortask;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateTaskRequestOutput {\n");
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
        // For example, a nested dump "a {\n  x\n}" becomes "a {\n      x\n    }", so its inner
        // lines sit 4 spaces further right while the first line stays beside the label.
        return o.toString().replace("\n", "\n    ");
    }
}
