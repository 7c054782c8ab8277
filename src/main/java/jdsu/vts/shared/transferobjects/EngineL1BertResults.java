/*
 * Holds the engine's DS1 stats reply. A Jackson 2 mapper reads it into the private fields through
 * their fasterxml names, and the getters only hand the parsed parts on.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The test engine's answer to GET testengine:sonet/test=N/ds1stats: the stats of each DS1 of the
 * test and the SONET stats of the line they ride on. Unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineL1BertResults {

    /**
     * This is null, not an empty array, when the reply has no ds1_stats key.
     */
    @JsonProperty("ds1_stats")
    private EngineL1BertDs1Stats[] ds1Stats;

    @JsonProperty("sonet_stats")
    private EngineL1BertSonetStats sonetStats;

    public EngineL1BertDs1Stats[] getDs1Stats() {
        return ds1Stats;
    }

    public EngineL1BertSonetStats getSonetStats() {
        return sonetStats;
    }
}
