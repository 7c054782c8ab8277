/*
 * Sent to add a stream to an existing test and read back from the reply. The caller sets the test
 * id before sending, and reads the new stream's id from the reply with getId. Both annotation sets
 * name the same keys, so either Jackson version writes and accepts the same JSON.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Body of POST testengine:streams/configs, which adds one stream to a test, and of its reply,
 * whose id is the new stream's id. Jackson 2 (core engine) reads the com.fasterxml names, Jackson
 * 1 the codehaus ones.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class CreateEngineStream {

    /**
     * An int, so a freshly built request always writes "id":0. A reply that lacks an id also reads
     * as 0.
     */
    @JsonProperty("id")
    @com.fasterxml.jackson.annotation.JsonProperty("id")
    private int id;
    /**
     * Has a setter but no getter. The property annotations are what let Jackson write it anyway.
     */
    @JsonProperty("test_id")
    @com.fasterxml.jackson.annotation.JsonProperty("test_id")
    private int testId;

    public int getId() {
        return id;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }
}
