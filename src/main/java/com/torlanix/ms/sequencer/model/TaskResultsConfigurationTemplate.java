/*
 * Describes how one kind of result is to be reported for a task: a result type, an interval and a
 * channel number. These are read from and written to JSON under the keys "result-type", "interval"
 * and "channel". A TaskParametersTemplate holds a list of these objects, one per kind of result.
 * toString prints the three values for logging.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Configuration of one kind of results: its type, interval and channel.
 */
@ApiModel(description = "Configuration of one kind of results: its type, interval and channel.")
public class TaskResultsConfigurationTemplate {
    @JsonProperty("result-type")
    private String resultType = null;

    /**
     * Kept as the string that was received. Nothing here parses it or checks its unit or range, so
     * any format the sender uses passes through unchanged.
     */
    @JsonProperty("interval")
    private String interval = null;

    /**
     * Boxed so that a missing channel stays null instead of defaulting to 0. Code that unboxes it
     * to an int must handle the null case first.
     */
    @JsonProperty("channel")
    private Integer channel = null;

    /**
     * Type of the results
     * @return resultType
     */
    @ApiModelProperty(value = "Type of the results")
    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    /**
     * Interval of the results
     * @return interval
     */
    @ApiModelProperty(value = "Interval of the results")
    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    /**
     * Channel of the results
     * @return channel
     */
    @ApiModelProperty(value = "Channel of the results")
    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TaskResultsConfigurationTemplate {\n");
        sb.append("    resultType: ").append(toIndentedString(resultType)).append("\n");
        sb.append("    interval: ").append(toIndentedString(interval)).append("\n");
        // A null channel prints as null, and a set one prints through Integer.toString, for
        // example "channel: 2".
        sb.append("    channel: ").append(toIndentedString(channel)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Returning "null" lets toString run on a configuration whose values were never set. A
        // non-null value is indented after each of its newlines.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
