/*
 * Maps task actions to their wire strings: Jackson writes each constant through toString and reads
 * text back through fromValue.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Action on a task. Each constant goes on the wire as the string it holds.
 */
public enum TaskActionEnum {

    START("start"),
    STOP("stop");

    private String value;

    TaskActionEnum(String value) {
        this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }

    @JsonCreator
    public static TaskActionEnum fromValue(String text) {
        for (TaskActionEnum b : TaskActionEnum.values()) {
            if (String.valueOf(b.value).equals(text)) {
                return b;
            }
        }
        // Text that matches no constant, including null or a different case such as "START",
        // yields null instead of an exception.
        return null;
    }
}
