/*
 * Pairs a stream's transmit and receive result objects. Either mapper fills them by key, and
 * callers reach them through the getters.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One entry of the list GET testengine:streams/test=N/stream=M/stats returns. tx and rx are null
 * when their keys are absent. Jackson 2 (core engine) reads the com.fasterxml names, Jackson 1 the
 * codehaus ones.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class EngineStreamResults {

    /**
     * The nested objects are parsed with their own annotations, so unknown keys inside them are
     * skipped too.
     */
    @JsonProperty("tx")
    @com.fasterxml.jackson.annotation.JsonProperty("tx")
    private EngineStreamTxResults txResults;
    @JsonProperty("rx")
    @com.fasterxml.jackson.annotation.JsonProperty("rx")
    private EngineStreamRxResults rxResults;

    public EngineStreamTxResults getTxResults() {
        return txResults;
    }
    public void setTxResults(EngineStreamTxResults txResults) {
        this.txResults = txResults;
    }
    /**
     * This is null for an entry that has only a tx key, so check it before reading counts from it.
     */
    public EngineStreamRxResults getRxResults() {
        return rxResults;
    }
    public void setRxResults(EngineStreamRxResults rxResults) {
        this.rxResults = rxResults;
    }
}
