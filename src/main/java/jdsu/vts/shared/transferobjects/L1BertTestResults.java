/*
 * Carries one DS1's BERT measurements as plain fields, each with a getter and setter, so Jackson
 * can write or read the row by hyphenated keys. Most keys are named by annotations on the fields;
 * the four CRC and two AIS values are named on their getters instead, because those fields carry
 * no annotation. Boolean accessors use the get prefix rather than is, which Jackson accepts when
 * naming properties. Nothing is computed here: counts, rates and delays are stored exactly as set,
 * and unset values stay zero, false or null.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One row of L1 BERT results, for one DS1. The names are those of the collector's columns. The
 * AIS and CRC getters carry their names themselves, because their bean names (such as
 * "aispresent") differ from the fields'.
 */
public class L1BertTestResults {
    /**
     * The JSON key comes from this annotation, not from the field or getter name, so changing it
     * changes the column the row is written under.
     */
    @JsonProperty("circuit-aid")
    private String circuitAID;

    @JsonProperty("test-port")
    private int testPort;

    @JsonProperty("ds1-number")
    private int ds1Number;

    /**
     * Left null until set, and under Jackson's default inclusion a null verdict is written as JSON
     * null.
     */
    @JsonProperty("verdict")
    private Verdict verdict;

    @JsonProperty("verdict-reason")
    private String verdictReason;

    @JsonProperty("signal-present")
    private boolean signalPresent;

    @JsonProperty("yellow-alm")
    private boolean yellowAlm;

    @JsonProperty("yellow-alm-history")
    private boolean yellowAlmHistory;

    /**
     * No annotation here, and Jackson ignores an unannotated private field, so this value's key is
     * set on getAISPresent instead.
     */
    private boolean aisPresent;

    private boolean aisHistory;

    @JsonProperty("tx-frame")
    private String txFrame;

    @JsonProperty("tx-pattern")
    private String txPattern;

    @JsonProperty("rx-frame")
    private String rxFrame;

    @JsonProperty("rx-pattern")
    private String rxPattern;

    @JsonProperty("frame-sync")
    private boolean frameSync;

    @JsonProperty("pattern-sync")
    private boolean patternSync;

    /**
     * The field says Lost while the key says loss; the accessors keep the field's spelling, so
     * callers use getFrameLostHistory and setFrameLostHistory.
     */
    @JsonProperty("frame-loss-history")
    private boolean frameLostHistory;

    @JsonProperty("pattern-loss-history")
    private boolean patternLossHistory;

    /**
     * Second counters and error counts are long, so they hold values past the int limit of
     * 2147483647.
     */
    @JsonProperty("frame-loss-sec")
    private long frameLossSec;

    @JsonProperty("bit-errors")
    private long bitErrors;

    /**
     * Rates are stored as floats apart from the counts; setting bitErrors never updates this
     * value, so the caller sets both.
     */
    @JsonProperty("bit-error-rate")
    private float bitErrorRate;

    @JsonProperty("pattern-slips")
    private long patternSlips;

    @JsonProperty("pattern-loss-sec")
    private long patternLossSec;

    @JsonProperty("frame-errors")
    private long frameErrors;

    @JsonProperty("frame-error-rate")
    private float frameErrorRate;

    @JsonProperty("frame-error-sec")
    private long frameErrorSec;

    @JsonProperty("frame-sev-error-sec")
    private long frameSevErrorSec;

    /**
     * Like aisPresent, these four fields reach JSON only through their annotated getters; deleting
     * a getter would drop its value from the serialized output.
     */
    private long crcErrors;

    private long crcErrSec;

    private float crcErrRate;

    private long crcSevErrSec;

    /**
     * The four delay values are separate settings; nothing here checks that delayMin is at most
     * delayAvg or delayMax.
     */
    @JsonProperty("delay")
    private float delay;

    @JsonProperty("delay-avg")
    private float delayAvg;

    @JsonProperty("delay-min")
    private float delayMin;

    @JsonProperty("delay-max")
    private float delayMax;

    @JsonProperty("test-name")
    private String testName;

    /**
     * timeRemain and status have setters but no getters; their field annotations alone let Jackson
     * read and write them.
     */
    @JsonProperty("time-remaining")
    private String timeRemain;

    @JsonProperty("status")
    private String status;

    public String getCircuitAID() {
        return circuitAID;
    }

    public void setCircuitAID(String circuitAID) {
        this.circuitAID = circuitAID;
    }

    public int getTestPort() {
        return testPort;
    }

    public void setTestPort(int testPort) {
        this.testPort = testPort;
    }

    public int getDs1Number() {
        return ds1Number;
    }

    public void setDs1Number(int ds1Number) {
        this.ds1Number = ds1Number;
    }

    /**
     * Returns the Verdict reference as held; the row never derives a verdict from its counts or
     * alarm flags.
     */
    public Verdict getVerdict() {
        return verdict;
    }

    public void setVerdict(Verdict verdict) {
        this.verdict = verdict;
    }

    public String getVerdictReason() {
        return verdictReason;
    }

    public void setVerdictReason(String verdictReason) {
        this.verdictReason = verdictReason;
    }

    /**
     * Jackson treats a getSignalPresent boolean getter the same as isSignalPresent when naming the
     * property.
     */
    public boolean getSignalPresent() {
        return signalPresent;
    }

    public void setSignalPresent(boolean signalPresent) {
        this.signalPresent = signalPresent;
    }

    public boolean getYellowAlm() {
        return yellowAlm;
    }

    public void setYellowAlm(boolean yellowAlm) {
        this.yellowAlm = yellowAlm;
    }

    public boolean getYellowAlmHistory() {
        return yellowAlmHistory;
    }

    public void setYellowAlmHistory(boolean yellowAlmHistory) {
        this.yellowAlmHistory = yellowAlmHistory;
    }

    /**
     * This annotation both names the key and makes the private aisPresent field visible to JSON.
     */
    @JsonProperty("ais-present")
    public boolean getAISPresent() {
        return aisPresent;
    }

    /**
     * Callers set and read this value as AISPresent, in capitals, matching the getter rather than
     * the field.
     */
    public void setAISPresent(boolean aisPresent) {
        this.aisPresent = aisPresent;
    }

    @JsonProperty("ais-history")
    public boolean getAISHistory() {
        return aisHistory;
    }

    public void setAISHistory(boolean aisHistory) {
        this.aisHistory = aisHistory;
    }

    /**
     * Frame and pattern names are free text as reported; no set of allowed values is enforced
     * here.
     */
    public String getTxFrame() {
        return txFrame;
    }

    public void setTxFrame(String txFrame) {
        this.txFrame = txFrame;
    }

    public String getTxPattern() {
        return txPattern;
    }

    public void setTxPattern(String txPattern) {
        this.txPattern = txPattern;
    }

    public String getRxFrame() {
        return rxFrame;
    }

    public void setRxFrame(String rxFrame) {
        this.rxFrame = rxFrame;
    }

    public String getRxPattern() {
        return rxPattern;
    }

    public void setRxPattern(String rxPattern) {
        this.rxPattern = rxPattern;
    }

    public boolean getFrameSync() {
        return frameSync;
    }

    public void setFrameSync(boolean frameSync) {
        this.frameSync = frameSync;
    }

    public boolean getPatternSync() {
        return patternSync;
    }

    public void setPatternSync(boolean patternSync) {
        this.patternSync = patternSync;
    }

    public boolean getFrameLostHistory() {
        return frameLostHistory;
    }

    public void setFrameLostHistory(boolean frameLostHistory) {
        this.frameLostHistory = frameLostHistory;
    }

    public boolean getPatternLossHistory() {
        return patternLossHistory;
    }

    public void setPatternLossHistory(boolean patternLossHistory) {
        this.patternLossHistory = patternLossHistory;
    }

    public long getFrameLossSec() {
        return frameLossSec;
    }

    public void setFrameLossSec(long frameLossSec) {
        this.frameLossSec = frameLossSec;
    }

    public long getBitErrors() {
        return bitErrors;
    }

    public void setBitErrors(long bitErrors) {
        this.bitErrors = bitErrors;
    }

    public float getBitErrorRate() {
        return bitErrorRate;
    }

    public void setBitErrorRate(float bitErrorRate) {
        this.bitErrorRate = bitErrorRate;
    }

    public long getPatternSlips() {
        return patternSlips;
    }

    public void setPatternSlips(long patternSlips) {
        this.patternSlips = patternSlips;
    }

    public long getPatternLossSec() {
        return patternLossSec;
    }

    public void setPatternLossSec(long patternLossSec) {
        this.patternLossSec = patternLossSec;
    }

    public long getFrameErrors() {
        return frameErrors;
    }

    public void setFrameErrors(long frameErrors) {
        this.frameErrors = frameErrors;
    }

    public float getFrameErrorRate() {
        return frameErrorRate;
    }

    public void setFrameErrorRate(float frameErrorRate) {
        this.frameErrorRate = frameErrorRate;
    }

    public long getFrameErrorSec() {
        return frameErrorSec;
    }

    public void setFrameErrorSec(long frameErrorSec) {
        this.frameErrorSec = frameErrorSec;
    }

    public long getFrameSevErrorSec() {
        return frameSevErrorSec;
    }

    public void setFrameSevErrorSec(long frameSevErrorSec) {
        this.frameSevErrorSec = frameSevErrorSec;
    }

    /**
     * Jackson would derive crcerrors from getCRCErrors, so the key is fixed here as crc-errors.
     */
    @JsonProperty("crc-errors")
    public long getCRCErrors() {
        return crcErrors;
    }

    public void setCRCErrors(long crcErrors) {
        this.crcErrors = crcErrors;
    }

    @JsonProperty("crc-err-sec")
    public long getCRCErrSec() {
        return crcErrSec;
    }

    public void setCRCErrSec(long crcErrSec) {
        this.crcErrSec = crcErrSec;
    }

    /**
     * The CRC error rate is a float held apart from crcErrors and crcErrSec; none of the three is
     * derived from another.
     */
    @JsonProperty("crc-err-rate")
    public float getCRCErrRate() {
        return crcErrRate;
    }

    public void setCRCErrRate(float crcErrRate) {
        this.crcErrRate = crcErrRate;
    }

    @JsonProperty("crc-sev-err-sec")
    public long getCRCSevErrSec() {
        return crcSevErrSec;
    }

    public void setCRCSevErrSec(long crcSevErrSec) {
        this.crcSevErrSec = crcSevErrSec;
    }

    public float getDelay() {
        return delay;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public float getDelayAvg() {
        return delayAvg;
    }

    public void setDelayAvg(float delayAvg) {
        this.delayAvg = delayAvg;
    }

    public float getDelayMin() {
        return delayMin;
    }

    public void setDelayMin(float delayMin) {
        this.delayMin = delayMin;
    }

    public float getDelayMax() {
        return delayMax;
    }

    public void setDelayMax(float delayMax) {
        this.delayMax = delayMax;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     * No getter exists for this value, so Java callers cannot read it back; it is carried only
     * through JSON.
     */
    public void setTimeRemain(String timeRemain) {
        this.timeRemain = timeRemain;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
