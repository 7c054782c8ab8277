/*
 * Read-only loop state of one DS1, filled by Jackson from the "status" and "message" keys.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The state of the last loop action on a DS1 (GET testengine:sonet/test=N/ds1=M/loopstate). The
 * status is written with the constant names. Unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineL1BertDs1LoopState {

    /**
     * Read by constant name, so the JSON must hold a name such as "LOOP_UP_SUCCESS" exactly. By
     * default, a name not listed here makes reading fail.
     */
    public static enum Status {
        NOTHING,
        LOOP_UP_START,
        LOOP_UP_SUCCESS,
        LOOP_DOWN_START,
        LOOP_DOWN_SUCCESS
    }

    private Status status;
    private String message;

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
