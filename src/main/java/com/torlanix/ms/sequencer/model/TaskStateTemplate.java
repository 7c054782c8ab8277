/*
 * Reports where a task stands: its id, a TaskStatusEnum state, a message, and two times as whole
 * seconds since the epoch. Jackson maps the state through the enum's own string form, so it
 * travels as lowercase text such as "running". TaskInfoTemplate pairs this object with the task's
 * resources. toString dumps all five values for logging.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * State of a task, with its start and last completion times in seconds since the epoch.
 */
@ApiModel(description = "State of a task, with its start and last completion times in seconds since the epoch.")
public class TaskStateTemplate {
    @JsonProperty("id")
    private String id = null;

    /**
     * Written through TaskStatusEnum's toString and read through its fromValue, so the JSON holds
     * "completed" rather than COMPLETED. fromValue returns null for any text that no constant
     * holds.
     */
    @JsonProperty("state")
    private TaskStatusEnum state = null;

    @JsonProperty("message")
    private String message = null;

    /**
     * An Integer, so a missing key leaves null, which differs from the 0 that means the task has
     * not started. Callers that unbox it must check for null first. A signed 32-bit value holds up
     * to 2147483647 seconds.
     */
    @JsonProperty("start-time")
    private Integer startTime = null;

    /**
     * The same distinction between null and 0 applies as for startTime: null means the key was
     * absent, 0 means there has been no completion yet.
     */
    @JsonProperty("last-completion-time")
    private Integer lastCompletionTime = null;

    /**
     * Task identifier
     * @return id
     */
    @ApiModelProperty(value = "Task identifier")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * State of the task
     * @return state
     */
    @ApiModelProperty(value = "State of the task")
    public TaskStatusEnum getState() {
        return state;
    }

    public void setState(TaskStatusEnum state) {
        this.state = state;
    }

    /**
     * Message of the task
     * @return message
     */
    @ApiModelProperty(value = "Message of the task")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Start time in seconds since the epoch, 0 before the start
     * @return startTime
     */
    @ApiModelProperty(value = "Start time in seconds since the epoch, 0 before the start")
    public Integer getStartTime() {
        return startTime;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }

    /**
     * Last completion time in seconds since the epoch, 0 before a completion
     * @return lastCompletionTime
     */
    @ApiModelProperty(value = "Last completion time in seconds since the epoch, 0 before a completion")
    public Integer getLastCompletionTime() {
        return lastCompletionTime;
    }

    public void setLastCompletionTime(Integer lastCompletionTime) {
        this.lastCompletionTime = lastCompletionTime;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TaskStateTemplate {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        // The state prints through the enum's toString, so the dump shows running, not RUNNING.
        sb.append("    state: ").append(toIndentedString(state)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        sb.append("    startTime: ").append(toIndentedString(startTime)).append("\n");
        sb.append("    lastCompletionTime: ").append(toIndentedString(lastCompletionTime)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null value prints as "null", so a state with only an id set still dumps without
        // throwing.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
