/*
 * Wraps the createTask request body so Jackson reads the task template from the JSON key
 * "taskexecutor:task" into one field, and prints it for logs. The field starts null and stays null
 * when the key is absent; toString then prints "null" in its place rather than failing.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body of createTask: the task to build, under "taskexecutor:task".
 */
@ApiModel(description = "Request body of createTask: the task to build, under \"taskexecutor:task\".")
public class CreateTaskRequestInput {
    /**
     * A key with a colon is not a legal Java name, so this annotation is what binds it to the
     * field.
     */
    @JsonProperty("taskexecutor:task")
    private TaskParametersTemplate taskexecutortask = null;

    /**
     * Task name, parameters, pass-thru, results configuration and system properties
     * @return taskexecutortask
     */
    @ApiModelProperty(value = "Task name, parameters, pass-thru, results configuration and system properties")
    public TaskParametersTemplate getTaskexecutortask() {
        return taskexecutortask;
    }

    public void setTaskexecutortask(TaskParametersTemplate taskexecutortask) {
        this.taskexecutortask = taskexecutortask;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateTaskRequestInput {\n");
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
        // Indenting every line after the first keeps a nested object's own toString output aligned
        // under this object's field label.
        return o.toString().replace("\n", "\n    ");
    }
}
