/*
 * Lists the five task states, each carrying the lowercase text used for it in JSON. toString
 * supplies that text when writing, and fromValue maps the text back to a constant when reading.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * State of a task. Each constant goes on the wire as the string it holds.
 */
public enum TaskStatusEnum {

    ENABLED("enabled"),
    RUNNING("running"),
    COMPLETED("completed"),
    FAILED("failed"),
    CANCELLED("cancelled");

    private String value;

    TaskStatusEnum(String value) {
        this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }

    @JsonCreator
    public static TaskStatusEnum fromValue(String text) {
        // Compares the text exactly and case-sensitively against each constant in declaration
        // order. "Running" or a null argument matches nothing, so the method returns null rather
        // than throwing.
        for (TaskStatusEnum b : TaskStatusEnum.values()) {
            if (String.valueOf(b.value).equals(text)) {
                return b;
            }
        }
        return null;
    }
}
