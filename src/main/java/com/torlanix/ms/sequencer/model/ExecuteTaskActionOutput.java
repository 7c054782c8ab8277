/*
 * Wraps the reply of a task action: Jackson writes the status template under the JSON key
 * "task:output". The field is null until setTaskOutput runs, and toString shows "null" in that
 * case instead of the nested dump.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Reply of an action, under "task:output".
 */
@ApiModel(description = "Reply of an action, under \"task:output\".")
public class ExecuteTaskActionOutput {
    @JsonProperty("task:output")
    private ExecuteTaskActionOutputTemplate taskOutput = null;

    /**
     * Task's action output
     * @return taskOutput
     */
    @ApiModelProperty(value = "Task's action output")
    public ExecuteTaskActionOutputTemplate getTaskOutput() {
        return taskOutput;
    }

    public void setTaskOutput(ExecuteTaskActionOutputTemplate taskOutput) {
        this.taskOutput = taskOutput;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ExecuteTaskActionOutput {\n");
        // The label printed here is the Java field name, not the JSON key, so the log text and the
        // wire text differ.
        sb.append("    taskOutput: ").append(toIndentedString(taskOutput)).append("\n");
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
