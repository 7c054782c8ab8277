/*
 * Wraps the body of an executor-wide action request under the same JSON key "task:input" used for
 * single-task actions, but binds it to the executor template. The two request types therefore
 * differ only by the class Jackson is asked to build. The field is null when the key is absent,
 * and toString prints "null" for it.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body of an executor action, under "task:input".
 */
@ApiModel(description = "Request body of an executor action, under \"task:input\".")
public class ExecuteTaskExecActionInput {
    /**
     * This is the same key as in ExecuteTaskActionInput; the target type decides which action enum
     * parses the value.
     */
    @JsonProperty("task:input")
    private ExecuteTaskExecActionInputTemplate taskinput = null;

    /**
     * Executor's action input
     * @return taskinput
     */
    @ApiModelProperty(value = "Executor's action input")
    public ExecuteTaskExecActionInputTemplate getTaskinput() {
        return taskinput;
    }

    public void setTaskinput(ExecuteTaskExecActionInputTemplate taskinput) {
        this.taskinput = taskinput;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ExecuteTaskExecActionInput {\n");
        sb.append("    taskinput: ").append(toIndentedString(taskinput)).append("\n");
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
