/*
 * Maps executor-wide actions to their wire strings; the single constant is written through
 * toString and read back through fromValue.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Action on the task executor. Each constant goes on the wire as the string it holds.
 */
public enum TaskExecActionEnum {

    STOPALLTASKS("stopalltasks");

    private String value;

    TaskExecActionEnum(String value) {
        this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }

    @JsonCreator
    public static TaskExecActionEnum fromValue(String text) {
        for (TaskExecActionEnum b : TaskExecActionEnum.values()) {
            if (String.valueOf(b.value).equals(text)) {
                return b;
            }
        }
        // Any text other than "stopalltasks", including null, yields null rather than an
        // exception.
        return null;
    }
}
