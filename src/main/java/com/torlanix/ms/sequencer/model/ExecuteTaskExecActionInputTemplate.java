/*
 * Holds the one action asked of the executor as a whole, bound from "action-type" through
 * TaskExecActionEnum. Only the text "stopalltasks" matches a constant; any other string, or a
 * missing key, leaves actionType null, which toString prints as "null".
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * The action to run on the task executor.
 */
@ApiModel(description = "The action to run on the task executor.")
public class ExecuteTaskExecActionInputTemplate {
    /**
     * TaskExecActionEnum.fromValue returns null rather than throwing, so a task action such as
     * "start" sent here is read without error and yields null.
     */
    @JsonProperty("action-type")
    private TaskExecActionEnum actionType = null;

    /**
     * Action to run: stopalltasks
     * @return actionType
     */
    @ApiModelProperty(value = "Action to run: stopalltasks")
    public TaskExecActionEnum getActionType() {
        return actionType;
    }

    public void setActionType(TaskExecActionEnum actionType) {
        this.actionType = actionType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ExecuteTaskExecActionInputTemplate {\n");
        sb.append("    actionType: ").append(toIndentedString(actionType)).append("\n");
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
