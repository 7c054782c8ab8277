/*
 * Holds the receive counters and timing of one stream. Each field carries both annotation
 * families, so either mapper reads and writes every key, whether or not a getter or setter exists
 * for it.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Receive side of a stream's results: counts, round-trip delay and delay variation, and the
 * current L1/L2 rates in Mbps. Absent keys leave the values at 0. Jackson 2 (core engine) reads
 * the com.fasterxml names, Jackson 1 the codehaus ones.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class EngineStreamRxResults {

    /**
     * A long, not an int: at 1,488,095 frames per second, the rate of 64-byte frames on 1 Gigabit
     * Ethernet, an int count would pass 2,147,483,647 after about 1,443 seconds.
     */
    @JsonProperty("frame_count")
    @com.fasterxml.jackson.annotation.JsonProperty("frame_count")
    private long  frameCount;
    @JsonProperty("byte_count")
    @com.fasterxml.jackson.annotation.JsonProperty("byte_count")
    private long  byteCount;
    /**
     * Lost and out-of-sequence counts are kept apart from frameCount, and nothing here derives a
     * ratio from them.
     */
    @JsonProperty("lost_packet_count")
    @com.fasterxml.jackson.annotation.JsonProperty("lost_packet_count")
    private long  lostPacketCount;
    @JsonProperty("oos_packet_count")
    @com.fasterxml.jackson.annotation.JsonProperty("oos_packet_count")
    private long  oosPacketCount;
    @JsonProperty("frame_size_avg")
    @com.fasterxml.jackson.annotation.JsonProperty("frame_size_avg")
    private int   frameSizeAverage;
    @JsonProperty("total_util_avg")
    @com.fasterxml.jackson.annotation.JsonProperty("total_util_avg")
    private float totalUtilAverage;
    /**
     * The min, avg and max of round-trip delay and of delay variation arrive as three separate
     * keys each, and nothing checks that min is at most avg and avg at most max.
     */
    @JsonProperty("rtd_avg")
    @com.fasterxml.jackson.annotation.JsonProperty("rtd_avg")
    private float rtdAverage;
    @JsonProperty("rtd_min")
    @com.fasterxml.jackson.annotation.JsonProperty("rtd_min")
    private float rtdMin;
    @JsonProperty("rtd_max")
    @com.fasterxml.jackson.annotation.JsonProperty("rtd_max")
    private float rtdMax;
    @JsonProperty("fdv_avg")
    @com.fasterxml.jackson.annotation.JsonProperty("fdv_avg")
    private float fdvAverage;
    @JsonProperty("fdv_min")
    @com.fasterxml.jackson.annotation.JsonProperty("fdv_min")
    private float fdvMin;
    @JsonProperty("fdv_max")
    @com.fasterxml.jackson.annotation.JsonProperty("fdv_max")
    private float fdvMax;
    @JsonProperty("l1_mbps_cur")
    @com.fasterxml.jackson.annotation.JsonProperty("l1_mbps_cur")
    private float l1MbpsCurrent;
    @JsonProperty("l2_mbps_cur")
    @com.fasterxml.jackson.annotation.JsonProperty("l2_mbps_cur")
    private float l2MbpsCurrent;

    public long getFrameCount() {
        return frameCount;
    }
    public void setFrameCount(long frameCount) {
        this.frameCount = frameCount;
    }
    /**
     * byteCount has no getter, but it is still written through its annotated field.
     */
    public void setByteCount(long byteCount) {
        this.byteCount = byteCount;
    }
    public long getLostPacketCount() {
        return lostPacketCount;
    }
    public void setLostPacketCount(long lostPacketCount) {
        this.lostPacketCount = lostPacketCount;
    }
    public long getOosPacketCount() {
        return oosPacketCount;
    }
    public int getFrameSizeAverage() {
        return frameSizeAverage;
    }
    public void setFrameSizeAverage(int frameSizeAverage) {
        this.frameSizeAverage = frameSizeAverage;
    }
    /**
     * totalUtilAverage has only a setter, while oosPacketCount, rtdMin, rtdMax and the fdv values
     * have only getters. The annotations cover the missing side in each case.
     */
    public void setTotalUtilAverage(float totalUtilAverage) {
        this.totalUtilAverage = totalUtilAverage;
    }
    /**
     * Floats hold about seven significant digits, so a delay such as 1234.5678 comes back as
     * roughly 1234.568.
     */
    public float getRtdAverage() {
        return rtdAverage;
    }
    public void setRtdAverage(float rtdAverage) {
        this.rtdAverage = rtdAverage;
    }
    public float getRtdMin() {
        return rtdMin;
    }
    public float getRtdMax() {
        return rtdMax;
    }
    public float getFdvAverage() {
        return fdvAverage;
    }
    public float getFdvMin() {
        return fdvMin;
    }
    public float getFdvMax() {
        return fdvMax;
    }
    public float getL1MbpsCurrent() {
        return l1MbpsCurrent;
    }
    public void setL1MbpsCurrent(float l1MbpsCurrent) {
        this.l1MbpsCurrent = l1MbpsCurrent;
    }
    public float getL2MbpsCurrent() {
        return l2MbpsCurrent;
    }
}
