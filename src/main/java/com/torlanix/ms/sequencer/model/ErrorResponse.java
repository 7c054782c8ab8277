/*
 * Error body returned to callers: a status string and a free-text message, bound to the JSON keys
 * "status" and "message". Both start null and are set separately, so a reply may carry either one
 * alone; toString prints each field on its own line and shows "null" for any that is unset.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Error body with a status and a message.
 */
@ApiModel(description = "Error body with a status and a message.")
public class ErrorResponse {
    /**
     * Held as a string rather than a number, so whatever status text is set goes out unchanged.
     */
    @JsonProperty("status")
    private String status = null;

    @JsonProperty("message")
    private String message = null;

    /**
     * Status of the request
     * @return status
     */
    @ApiModelProperty(value = "Status of the request")
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Reason of the failure
     * @return message
     */
    @ApiModelProperty(value = "Reason of the failure")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ErrorResponse {\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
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
