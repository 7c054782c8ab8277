/*
 * Wraps the body of a task action request, reading the action template from the JSON key
 * "task:input" into a single field. The field is null when the key is missing, so code reading
 * getTaskinput must allow for null before asking for the action type; toString prints "null" for
 * it.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body of a task action, under "task:input".
 */
@ApiModel(description = "Request body of a task action, under \"task:input\".")
public class ExecuteTaskActionInput {
    /**
     * A key containing a colon cannot be a Java name, so the annotation binds it to this field.
     */
    @JsonProperty("task:input")
    private ExecuteTaskActionInputTemplate taskinput = null;

    /**
     * Task's action input
     * @return taskinput
     */
    @ApiModelProperty(value = "Task's action input")
    public ExecuteTaskActionInputTemplate getTaskinput() {
        return taskinput;
    }

    public void setTaskinput(ExecuteTaskActionInputTemplate taskinput) {
        this.taskinput = taskinput;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ExecuteTaskActionInput {\n");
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
