/*
 * Holds receive-side counters read from JSON: frame, byte and pause frame counts, a pause frame
 * detect value and the current throughput, with unknown keys ignored.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineRxStats {

    /**
     * The counters are primitives, so a key missing from the JSON leaves them at 0 rather than
     * null.
     */
    @JsonProperty("frame_count")
    private long    frameCount;
    @JsonProperty("byte_count")
    private long    byteCount;
    /**
     * Kept as the raw string from the JSON, not parsed into a boolean.
     */
    @JsonProperty("pause_frame_detect")
    private String  pauseFrameDetect;
    @JsonProperty("pause_frame_count")
    private long    pauseFrameCount;
    /**
     * The JSON key is l1_mbps_cur, not the Java name curThroughput.
     */
    @JsonProperty("l1_mbps_cur")
    private float   curThroughput;

    public long getFrameCount() {
        return frameCount;
    }
    public void setFrameCount(long frameCount) {
        this.frameCount = frameCount;
    }
    public long getByteCount() {
        return byteCount;
    }
    public void setByteCount(long byteCount) {
        this.byteCount = byteCount;
    }
    public String getPauseFrameDetect() {
        return pauseFrameDetect;
    }
    public void setPauseFrameDetect(String pauseFrameDetect) {
        this.pauseFrameDetect = pauseFrameDetect;
    }
    public long getPauseFrameCount() {
        return pauseFrameCount;
    }
    public void setPauseFrameCount(long pauseFrameCount) {
        this.pauseFrameCount = pauseFrameCount;
    }
    public float getCurThroughput() {
        return curThroughput;
    }
    public void setCurThroughput(float curThroughput) {
        this.curThroughput = curThroughput;
    }
}
