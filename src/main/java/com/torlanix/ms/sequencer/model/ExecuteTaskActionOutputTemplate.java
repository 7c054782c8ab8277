/*
 * Reports the outcome of one action: a status from TaskActionStatusEnum, written under
 * "action-status" as the string its constant holds, and a free-text reason under "failure-reason".
 * The two fields are set independently, so nothing ties a reason to the "failed" status; a reply
 * may carry a reason with any status, or no reason at all.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Status of an action and the reason of a failure.
 */
@ApiModel(description = "Status of an action and the reason of a failure.")
public class ExecuteTaskActionOutputTemplate {
    /**
     * ALREADY_IN_STATE goes out as "already-in-state", because the enum's toString is its JSON
     * value.
     */
    @JsonProperty("action-status")
    private TaskActionStatusEnum actionStatus = null;

    @JsonProperty("failure-reason")
    private String failureReason = null;

    /**
     * Status of the action
     * @return actionStatus
     */
    @ApiModelProperty(value = "Status of the action")
    public TaskActionStatusEnum getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(TaskActionStatusEnum actionStatus) {
        this.actionStatus = actionStatus;
    }

    /**
     * Reason of the failure
     * @return failureReason
     */
    @ApiModelProperty(value = "Reason of the failure")
    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ExecuteTaskActionOutputTemplate {\n");
        // Enum values print through TaskActionStatusEnum.toString, so the log shows the wire
        // string rather than the constant name.
        sb.append("    actionStatus: ").append(toIndentedString(actionStatus)).append("\n");
        sb.append("    failureReason: ").append(toIndentedString(failureReason)).append("\n");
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
