/*
 * Holds the single action a task request asks for, bound from "action-type" through
 * TaskActionEnum's string form. Unknown text makes TaskActionEnum.fromValue return null, so
 * actionType can be null both when the key is absent and when its text matches no constant;
 * toString prints "null" in either case.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * The action to run on a task.
 */
@ApiModel(description = "The action to run on a task.")
public class ExecuteTaskActionInputTemplate {
    /**
     * Only "start" and "stop" map to constants, and the match is exact and case-sensitive.
     */
    @JsonProperty("action-type")
    private TaskActionEnum actionType = null;

    /**
     * Action to run: start or stop
     * @return actionType
     */
    @ApiModelProperty(value = "Action to run: start or stop")
    public TaskActionEnum getActionType() {
        return actionType;
    }

    public void setActionType(TaskActionEnum actionType) {
        this.actionType = actionType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ExecuteTaskActionInputTemplate {\n");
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
