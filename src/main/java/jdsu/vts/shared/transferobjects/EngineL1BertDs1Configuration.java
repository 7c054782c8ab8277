/*
 * Gathers one DS1's transmit and receive frame and pattern settings for Jackson to write as a JSON
 * object. The keys are snake_case and match the field names. Callers set the DS1 number and
 * whichever settings change.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Frame and pattern settings of one DS1, sent in a PUT to testengine:sonet/test=N/configs. Names
 * are the engine's (see Utils). Unset values are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EngineL1BertDs1Configuration {
    /**
     * An int, so the DS1 number is always in the JSON, and it is sent as 0 if never set.
     */
    @JsonProperty("ds1")
    private int ds1;
    @JsonProperty("tx_frame")
    private String tx_frame;
    @JsonProperty("rx_frame")
    private String rx_frame;
    @JsonProperty("tx_pattern")
    private String tx_pattern;
    @JsonProperty("rx_pattern")
    private String rx_pattern;
    /**
     * Set only for the user bit pattern.
     */
    @JsonProperty("tx_bit_pattern")
    private String tx_bit_pattern;
    /**
     * Null unless set, and omitted while null. Transmit and receive are set separately, so one
     * side may carry a bit pattern while the other does not.
     */
    @JsonProperty("rx_bit_pattern")
    private String rx_bit_pattern;

    public void setDs1(int ds1) {
        this.ds1 = ds1;
    }

    public void setTx_frame(String tx_frame) {
        this.tx_frame = tx_frame;
    }

    public void setRx_frame(String rx_frame) {
        this.rx_frame = rx_frame;
    }

    public void setTx_pattern(String tx_pattern) {
        this.tx_pattern = tx_pattern;
    }

    public void setRx_pattern(String rx_pattern) {
        this.rx_pattern = rx_pattern;
    }

    public void setTx_bit_pattern(String tx_bit_pattern) {
        this.tx_bit_pattern = tx_bit_pattern;
    }

    public void setRx_bit_pattern(String rx_bit_pattern) {
        this.rx_bit_pattern = rx_bit_pattern;
    }
}
