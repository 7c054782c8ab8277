/*
 * Maps action outcomes to their wire strings; they are written through toString and read back
 * through fromValue by exact comparison.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Status of an action. Each constant goes on the wire as the string it holds.
 */
public enum TaskActionStatusEnum {

    SUCCESS("success"),
    FAILED("failed"),
    ALREADY_IN_STATE("already-in-state");

    private String value;

    TaskActionStatusEnum(String value) {
        this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }

    @JsonCreator
    public static TaskActionStatusEnum fromValue(String text) {
        for (TaskActionStatusEnum b : TaskActionStatusEnum.values()) {
            // For example, "already-in-state" matches ALREADY_IN_STATE, while "ALREADY_IN_STATE"
            // or "already_in_state" matches nothing, and the method returns null.
            if (String.valueOf(b.value).equals(text)) {
                return b;
            }
        }
        return null;
    }
}
