/*
 * Wraps a single test-mode value for the engine configs request.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Body of PUT testengine:configs, which sets the engine's test mode. Jackson 2 (core engine) reads
 * the com.fasterxml name, Jackson 1 the codehaus one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineVersion {

    /**
     * Written by constant name, so the only value that can be sent is "TX_AND_RX".
     */
    public static enum TestMode {
        TX_AND_RX
    }

    @JsonProperty("test_mode")
    @com.fasterxml.jackson.annotation.JsonProperty("test_mode")
    private TestMode testMode;

    /**
     * If the mode is never set, the key is written as null.
     */
    public void setTestMode(TestMode testMode) {
        this.testMode = testMode;
    }
}
