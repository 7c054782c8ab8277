/*
 * Every field carries its own key, so under Jackson's default inclusion all of them are written
 * each time, and a group the trial did not fill goes out as 0, 0.0 or null rather than being left
 * out. Each getter has its field's exact name, which lets Jackson pair the two under the field's
 * key. Counts are long, frame sizes and small tallies int, and measured values float. No value
 * here is derived from another; each is stored as set.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Values of one RFC 2544 trial, carried by an RFC2544LiveUpdate. Each sub-test fills only its own
 * group of fields (throughput, latency/FDV, frame loss, CBS or back-to-back); the rest stay zero
 * or null.
 */
public class RFC2544StreamLiveUpdate {

    // Stream and throughput trial values
    @JsonProperty(value = "stream-number")
    private int streamNum;

    @JsonProperty(value = "tx-frame-count")
    private long txFrameCount;

    @JsonProperty(value = "rx-frame-count")
    private long rxFrameCount;

    /**
     * Stored as given and not computed from tx minus rx, so a caller setting tx 1000 and rx 990
     * must also set 10 here.
     */
    @JsonProperty(value = "frame-loss-count")
    private long frameLossCount;

    /**
     * This ratio is held apart from the percent fields below; nothing converts between them, so
     * 0.01 here and 1.0 in a percent field are separate settings.
     */
    @JsonProperty(value = "frame-loss-ratio")
    private float frameLossRatio;

    /**
     * A float holds integers exactly only up to 16777216; a value of 16777217 would be stored as
     * 16777216.
     */
    @JsonProperty(value = "average-thruput")
    private float averageThruput;

    @JsonProperty(value = "frame-size")
    private int frameSize;

    /**
     * The key is spelled exactly as the annotation gives it; editing it changes the JSON key.
     */
    @JsonProperty(value = "thruput-theoritical-max")
    private float thruputTheoriticalMax;

    /**
     * Low and high bounds are set independently; no ordering between them is checked here.
     */
    @JsonProperty(value = "thruput-success-range-low")
    private float thruputSuccessRangeLow;

    @JsonProperty(value = "thruput-success-range-high")
    private float thruputSuccessRangeHigh;

    /**
     * Total and last-iteration counts are four independent longs; setting one pair never changes
     * the other.
     */
    @JsonProperty(value = "thruput-total-frames-tx")
    private long thruputTotalFramesTx;

    @JsonProperty(value = "thruput-total-frames-rx")
    private long thruputTotalFramesRx;

    @JsonProperty(value = "thruput-last-iter-frames-tx")
    private long thruputLastIterFramesTx;

    @JsonProperty(value = "thruput-last-iter-frames-rx")
    private long thruputLastIterFramesRx;

    /**
     * Iteration tallies are int, enough for any count up to 2147483647.
     */
    @JsonProperty(value = "thruput-two-second-iter-count")
    private int thruputTwoSecondIterCount;

    /**
     * Two-second and full iteration counts are kept apart, and their sum is not stored anywhere
     * here.
     */
    @JsonProperty(value = "thruput-full-iter-count")
    private int thruputFullIterCount;

    /**
     * Unlike the other counts this is text, so it is written as a JSON string and may be null when
     * unset.
     */
    @JsonProperty(value = "thruput-frames-out-of-sequence")
    private String thruputFramesOutOfSequence;

    @JsonProperty(value = "thruput-frames-loss-percent")
    private float thruputFramesLossPercent;

    // Latency and FDV values
    @JsonProperty(value = "latency-frame-size")
    private int latencyFrameSize;

    /**
     * The frame rate is an int, so a fractional rate such as 99.5 cannot be stored and would have
     * to be rounded before setting.
     */
    @JsonProperty(value = "latency-frame-rate")
    private int latencyFrameRate;

    /**
     * latencyAverage is stored as given and never recomputed from latencyMin and latencyMax.
     */
    @JsonProperty(value = "latency-average")
    private float latencyAverage;

    /**
     * The threshold travels with the measured values, but no pass or fail is computed from it
     * here.
     */
    @JsonProperty(value = "latency-max-threshold")
    private float latencyMaxThreshold;

    @JsonProperty(value = "latency-min")
    private float latencyMin;

    /**
     * latencyMin and latencyMax stay 0.0 when unset, so a zero may mean the value was not
     * measured.
     */
    @JsonProperty(value = "latency-max")
    private float latencyMax;

    @JsonProperty(value = "fdv-frame-size")
    private int fdvFrameSize;

    /**
     * Target and measured FDV values are independent floats; nothing compares them here.
     */
    @JsonProperty(value = "fdv-target-fdv")
    private float fdvTargetFDV;

    @JsonProperty(value = "fdv-avg")
    private float fdvAvg;

    @JsonProperty(value = "fdv-max-avg")
    private float fdvMaxAvg;

    @JsonProperty(value = "fdv-peak-inst")
    private float fdvPeakInst;

    // Frame loss values
    @JsonProperty(value = "flt-frame-size")
    private int fltFrameSize;

    /**
     * Whole-number percent only: 12.5 cannot be held in this int.
     */
    @JsonProperty(value = "flt-frame-rate-percent")
    private int fltFrameRatePercent;

    @JsonProperty(value = "flt-frame-loss-percent")
    private float fltFrameLossPercent;

    /**
     * Frame-loss counts are long, so a trial with billions of frames still fits.
     */
    @JsonProperty(value = "flt-frames-tx")
    private long fltFramesTx;

    @JsonProperty(value = "flt-frames-rx")
    private long fltFramesRx;

    /**
     * fltFramesLost is its own value; nothing checks that it equals fltFramesTx minus fltFramesRx.
     */
    @JsonProperty(value = "flt-frames-lost")
    private long fltFramesLost;

    // CBS values
    @JsonProperty(value = "cbs-frame-size")
    private int cbsFrameSize;

    @JsonProperty(value = "cbs-trials")
    private int cbsTrials;

    @JsonProperty(value = "cbs-frames-sent")
    private long cbsFramesSent;

    @JsonProperty(value = "cbs-frames-recvd")
    private long cbsFramesRecvd;

    /**
     * As in the other groups, sent, received and lost are three separate longs with no check tying
     * them together.
     */
    @JsonProperty(value = "cbs-frames-lost")
    private long cbsFramesLost;

    // Back-to-back values
    @JsonProperty(value = "b2b-frame-size")
    private int b2bFrameSize;

    /**
     * Burst length is held twice, as a frame count (long) and as seconds (float); setting one does
     * not update the other.
     */
    @JsonProperty(value = "b2b-burst-len-frames")
    private long b2bBurstLenFrames;

    @JsonProperty(value = "b2b-burst-len-seconds")
    private float b2bBurstLenSeconds;

    /**
     * b2bDiff and b2bDeviation are plain floats stored as set; neither is computed from the burst
     * values.
     */
    @JsonProperty(value = "b2b-diff")
    private float b2bDiff;

    @JsonProperty(value = "b2b-deviation")
    private float b2bDeviation;

    /**
     * A long, so counts beyond 2147483647 frames still fit.
     */
    @JsonProperty(value = "b2b-max-possible-frames")
    private long b2bMaxPossibleFrames;

    /**
     * streamNum, txFrameCount, rxFrameCount, frameLossCount and frameLossRatio have setters only,
     * so their values are read back only from the JSON.
     */
    public void setStreamNum(int streamNum) {
        this.streamNum = streamNum;
    }

    public void setTxFrameCount(long txFrameCount) {
        this.txFrameCount = txFrameCount;
    }

    public void setRxFrameCount(long rxFrameCount) {
        this.rxFrameCount = rxFrameCount;
    }

    public void setFrameLossCount(long frameLossCount) {
        this.frameLossCount = frameLossCount;
    }

    public void setFrameLossRatio(float frameLossRatio) {
        this.frameLossRatio = frameLossRatio;
    }

    /**
     * Getters return primitive copies, so callers cannot change the stored values through them.
     */
    public float getAverageThruput() {
        return averageThruput;
    }

    public void setAverageThruput(float averageThruput) {
        this.averageThruput = averageThruput;
    }

    /**
     * frameSize belongs to the throughput group; the other groups use their own size fields, such
     * as latencyFrameSize and b2bFrameSize.
     */
    public int getFrameSize() {
        return frameSize;
    }

    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    public float getThruputTheoriticalMax() {
        return thruputTheoriticalMax;
    }

    public void setThruputTheoriticalMax(float thruputTheoriticalMax) {
        this.thruputTheoriticalMax = thruputTheoriticalMax;
    }

    public float getThruputSuccessRangeLow() {
        return thruputSuccessRangeLow;
    }

    public void setThruputSuccessRangeLow(float thruputSuccessRangeLow) {
        this.thruputSuccessRangeLow = thruputSuccessRangeLow;
    }

    public float getThruputSuccessRangeHigh() {
        return thruputSuccessRangeHigh;
    }

    public void setThruputSuccessRangeHigh(float thruputSuccessRangeHigh) {
        this.thruputSuccessRangeHigh = thruputSuccessRangeHigh;
    }

    public long getThruputTotalFramesTx() {
        return thruputTotalFramesTx;
    }

    public void setThruputTotalFramesTx(long thruputTotalFramesTx) {
        this.thruputTotalFramesTx = thruputTotalFramesTx;
    }

    public long getThruputTotalFramesRx() {
        return thruputTotalFramesRx;
    }

    public void setThruputTotalFramesRx(long thruputTotalFramesRx) {
        this.thruputTotalFramesRx = thruputTotalFramesRx;
    }

    public long getThruputLastIterFramesTx() {
        return thruputLastIterFramesTx;
    }

    public void setThruputLastIterFramesTx(long thruputLastIterFramesTx) {
        this.thruputLastIterFramesTx = thruputLastIterFramesTx;
    }

    public long getThruputLastIterFramesRx() {
        return thruputLastIterFramesRx;
    }

    public void setThruputLastIterFramesRx(long thruputLastIterFramesRx) {
        this.thruputLastIterFramesRx = thruputLastIterFramesRx;
    }

    public int getThruputTwoSecondIterCount() {
        return thruputTwoSecondIterCount;
    }

    public void setThruputTwoSecondIterCount(int thruputTwoSecondIterCount) {
        this.thruputTwoSecondIterCount = thruputTwoSecondIterCount;
    }

    public int getThruputFullIterCount() {
        return thruputFullIterCount;
    }

    public void setThruputFullIterCount(int thruputFullIterCount) {
        this.thruputFullIterCount = thruputFullIterCount;
    }

    /**
     * May return null if never set, unlike the numeric getters, which return 0.
     */
    public String getThruputFramesOutOfSequence() {
        return thruputFramesOutOfSequence;
    }

    public void setThruputFramesOutOfSequence(String thruputFramesOutOfSequence) {
        this.thruputFramesOutOfSequence = thruputFramesOutOfSequence;
    }

    public float getThruputFramesLossPercent() {
        return thruputFramesLossPercent;
    }

    public void setThruputFramesLossPercent(float thruputFramesLossPercent) {
        this.thruputFramesLossPercent = thruputFramesLossPercent;
    }

    public int getLatencyFrameSize() {
        return latencyFrameSize;
    }

    public void setLatencyFrameSize(int latencyFrameSize) {
        this.latencyFrameSize = latencyFrameSize;
    }

    public int getLatencyFrameRate() {
        return latencyFrameRate;
    }

    public void setLatencyFrameRate(int latencyFrameRate) {
        this.latencyFrameRate = latencyFrameRate;
    }

    public float getLatencyAverage() {
        return latencyAverage;
    }

    public void setLatencyAverage(float latencyAverage) {
        this.latencyAverage = latencyAverage;
    }

    public float getLatencyMaxThreshold() {
        return latencyMaxThreshold;
    }

    public void setLatencyMaxThreshold(float latencyMaxThreshold) {
        this.latencyMaxThreshold = latencyMaxThreshold;
    }

    public float getLatencyMin() {
        return latencyMin;
    }

    public void setLatencyMin(float latencyMin) {
        this.latencyMin = latencyMin;
    }

    public float getLatencyMax() {
        return latencyMax;
    }

    public void setLatencyMax(float latencyMax) {
        this.latencyMax = latencyMax;
    }

    public int getFdvFrameSize() {
        return fdvFrameSize;
    }

    public void setFdvFrameSize(int fdvFrameSize) {
        this.fdvFrameSize = fdvFrameSize;
    }

    public float getFdvTargetFDV() {
        return fdvTargetFDV;
    }

    public void setFdvTargetFDV(float fdvTargetFDV) {
        this.fdvTargetFDV = fdvTargetFDV;
    }

    public float getFdvAvg() {
        return fdvAvg;
    }

    public void setFdvAvg(float fdvAvg) {
        this.fdvAvg = fdvAvg;
    }

    public float getFdvMaxAvg() {
        return fdvMaxAvg;
    }

    public void setFdvMaxAvg(float fdvMaxAvg) {
        this.fdvMaxAvg = fdvMaxAvg;
    }

    public float getFdvPeakInst() {
        return fdvPeakInst;
    }

    public void setFdvPeakInst(float fdvPeakInst) {
        this.fdvPeakInst = fdvPeakInst;
    }

    public int getFltFrameSize() {
        return fltFrameSize;
    }

    public void setFltFrameSize(int fltFrameSize) {
        this.fltFrameSize = fltFrameSize;
    }

    public int getFltFrameRatePercent() {
        return fltFrameRatePercent;
    }

    public void setFltFrameRatePercent(int fltFrameRatePercent) {
        this.fltFrameRatePercent = fltFrameRatePercent;
    }

    public float getFltFrameLossPercent() {
        return fltFrameLossPercent;
    }

    public void setFltFrameLossPercent(float fltFrameLossPercent) {
        this.fltFrameLossPercent = fltFrameLossPercent;
    }

    public long getFltFramesTx() {
        return fltFramesTx;
    }

    public void setFltFramesTx(long fltFramesTx) {
        this.fltFramesTx = fltFramesTx;
    }

    public long getFltFramesRx() {
        return fltFramesRx;
    }

    public void setFltFramesRx(long fltFramesRx) {
        this.fltFramesRx = fltFramesRx;
    }

    public long getFltFramesLost() {
        return fltFramesLost;
    }

    public void setFltFramesLost(long fltFramesLost) {
        this.fltFramesLost = fltFramesLost;
    }

    public int getCbsFrameSize() {
        return cbsFrameSize;
    }

    public void setCbsFrameSize(int cbsFrameSize) {
        this.cbsFrameSize = cbsFrameSize;
    }

    public int getCbsTrials() {
        return cbsTrials;
    }

    public void setCbsTrials(int cbsTrials) {
        this.cbsTrials = cbsTrials;
    }

    public long getCbsFramesSent() {
        return cbsFramesSent;
    }

    public void setCbsFramesSent(long cbsFramesSent) {
        this.cbsFramesSent = cbsFramesSent;
    }

    public long getCbsFramesRecvd() {
        return cbsFramesRecvd;
    }

    public void setCbsFramesRecvd(long cbsFramesRecvd) {
        this.cbsFramesRecvd = cbsFramesRecvd;
    }

    public long getCbsFramesLost() {
        return cbsFramesLost;
    }

    public void setCbsFramesLost(long cbsFramesLost) {
        this.cbsFramesLost = cbsFramesLost;
    }

    public int getB2bFrameSize() {
        return b2bFrameSize;
    }

    public void setB2bFrameSize(int b2bFrameSize) {
        this.b2bFrameSize = b2bFrameSize;
    }

    public long getB2bBurstLenFrames() {
        return b2bBurstLenFrames;
    }

    public void setB2bBurstLenFrames(long b2bBurstLenFrames) {
        this.b2bBurstLenFrames = b2bBurstLenFrames;
    }

    /**
     * Seconds come back as a float, so fractional burst lengths such as 0.25 are kept.
     */
    public float getB2bBurstLenSeconds() {
        return b2bBurstLenSeconds;
    }

    public void setB2bBurstLenSeconds(float b2bBurstLenSeconds) {
        this.b2bBurstLenSeconds = b2bBurstLenSeconds;
    }

    public float getB2bDiff() {
        return b2bDiff;
    }

    public void setB2bDiff(float b2bDiff) {
        this.b2bDiff = b2bDiff;
    }

    public float getB2bDeviation() {
        return b2bDeviation;
    }

    public void setB2bDeviation(float b2bDeviation) {
        this.b2bDeviation = b2bDeviation;
    }

    public long getB2bMaxPossibleFrames() {
        return b2bMaxPossibleFrames;
    }

    /**
     * Setters accept any value, including negatives; no range is enforced.
     */
    public void setB2bMaxPossibleFrames(long b2bMaxPossibleFrames) {
        this.b2bMaxPossibleFrames = b2bMaxPossibleFrames;
    }
}
