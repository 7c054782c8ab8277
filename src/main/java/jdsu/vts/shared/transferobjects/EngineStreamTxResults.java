/*
 * Holds one stream's transmit counters and current L1 rate. Every field carries both annotation
 * families, so either Jackson mapper handles each key even where a getter or setter is missing.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Transmit side of a stream's results. Absent keys leave the values at 0. Jackson 2 (core engine)
 * reads the com.fasterxml names, Jackson 1 the codehaus ones.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class EngineStreamTxResults {

    /**
     * A long for the same reason as on the receive side: counts can exceed int's 2,147,483,647.
     */
    @JsonProperty("frame_count")
    @com.fasterxml.jackson.annotation.JsonProperty("frame_count")
    private long  frameCount;
    @JsonProperty("byte_count")
    @com.fasterxml.jackson.annotation.JsonProperty("byte_count")
    private long  byteCount;
    @JsonProperty("error_count")
    @com.fasterxml.jackson.annotation.JsonProperty("error_count")
    private long  errorCount;
    @JsonProperty("l1_mbps_cur")
    @com.fasterxml.jackson.annotation.JsonProperty("l1_mbps_cur")
    private float l1MbpsCurrent;

    public long getFrameCount() {
        return frameCount;
    }
    public void setFrameCount(long frameCount) {
        this.frameCount = frameCount;
    }
    /**
     * byteCount and l1MbpsCurrent have setters but no getters, so code can set them, yet their
     * values leave this object only through JSON.
     */
    public void setByteCount(long byteCount) {
        this.byteCount = byteCount;
    }
    public long getErrorCount() {
        return errorCount;
    }
    public void setL1MbpsCurrent(float l1MbpsCurrent) {
        this.l1MbpsCurrent = l1MbpsCurrent;
    }
}
