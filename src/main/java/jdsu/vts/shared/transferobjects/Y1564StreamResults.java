package jdsu.vts.shared.transferobjects;

import com.wordnik.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * NON_DEFAULT leaves out every property still equal to its value in a newly constructed instance.
 * Zero counts and delays, a false txErrorsDetected and NO_VERDICT verdicts therefore produce no
 * key, and a missing key means that default.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class Y1564StreamResults implements Cloneable {

    /**
     * The Swagger annotation only shapes generated API documentation. The JSON key comes from the
     * getter as "originator".
     */
    @ApiModelProperty(dataType = "string", allowableValues = "engine-a, engine-b")
    private EngineTrafficOriginator originator;

    @XmlAttribute(name = "step-name")
    @JsonProperty(value = "step-name")
    private String stepName;

    @XmlAttribute(name = "stream-number")
    @JsonProperty(value = "stream-number")
    private int streamNum;

    private String name;

    /**
     * The overall verdict is set on its own. Nothing here derives it from the frame loss ratio
     * verdict or the frame delay verdict.
     */
    @ApiModelProperty(dataType = "string", allowableValues = "pass, fail, no-verdict")
    private Verdict verdict = Verdict.NO_VERDICT;

    @XmlAttribute(name = "tx-frame-count")
    @JsonProperty(value = "tx-frame-count")
    private long txFrameCount;

    @XmlAttribute(name = "rx-frame-count")
    @JsonProperty(value = "rx-frame-count")
    private long rxFrameCount;

    /**
     * This count is set independently of the transmit and receive counts. For example, 500 frames
     * sent and 480 received leave it at 0 until setFrameLossCount(20) is called.
     */
    @XmlAttribute(name = "frame-loss-count")
    @JsonProperty(value = "frame-loss-count")
    private long frameLossCount;

    @XmlAttribute(name = "frame-loss-ratio")
    @JsonProperty(value = "frame-loss-ratio")
    private float frameLossRatio;

    @XmlAttribute(name = "frame-loss-ratio-verdict")
    @JsonProperty(value = "frame-loss-ratio-verdict")
    @ApiModelProperty(dataType = "string", allowableValues = "pass, fail, no-verdict")
    private Verdict frameLossRatioVerdict = Verdict.NO_VERDICT;

    @XmlAttribute(name = "oos-count")
    @JsonProperty(value = "oos-count")
    private long oosCount;

    @XmlAttribute(name = "rtd-avg")
    @JsonProperty(value = "rtd-avg")
    private float rtdAvg;

    @XmlAttribute(name = "rtd-min")
    @JsonProperty(value = "rtd-min")
    private float rtdMin;

    @XmlAttribute(name = "rtd-max")
    @JsonProperty(value = "rtd-max")
    private float rtdMax;

    @XmlAttribute(name = "frame-delay-verdict")
    @JsonProperty(value = "frame-delay-verdict")
    private Verdict frameDelayVerdict = Verdict.NO_VERDICT;

    @XmlAttribute(name = "frame-size-avg")
    @JsonProperty(value = "frame-size-avg")
    private int frameSizeAvg;

    /**
     * This field has no key annotation, so its JSON key is "throughput" from the getter, unlike
     * the hyphenated keys around it.
     */
    private float throughput;

    /**
     * The explicit false matches the default. Under NON_DEFAULT the key therefore appears only
     * when errors were detected.
     */
    @XmlAttribute(name = "tx-errors-detected")
    @JsonProperty(value = "tx-errors-detected")
    private boolean txErrorsDetected = false;

    /**
     * @return the originator
     */
    public EngineTrafficOriginator getOriginator() {
        return originator;
    }

    /**
     * @param originator
     *            the originator to set
     */
    public void setOriginator(EngineTrafficOriginator originator) {
        this.originator = originator;
    }

    /**
     * @return the stepName
     */
    public String getStepName() {
        return stepName;
    }

    /**
     * @param stepName
     *            the stepName to set
     */
    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    /**
     * @return the streamNum
     */
    public int getStreamNum() {
        return streamNum;
    }

    /**
     * @param streamNum
     *            the streamNum to set
     */
    public void setStreamNum(int streamNum) {
        this.streamNum = streamNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Verdict getVerdict() {
        return verdict;
    }

    public void setVerdict(Verdict verdict) {
        this.verdict = verdict;
    }

    /**
     * @return the txFrameCount
     */
    public long getTxFrameCount() {
        return txFrameCount;
    }

    /**
     * @param txFrameCount
     *            the txFrameCount to set
     */
    public void setTxFrameCount(long txFrameCount) {
        this.txFrameCount = txFrameCount;
    }

    /**
     * @return the rxFrameCount
     */
    public long getRxFrameCount() {
        return rxFrameCount;
    }

    /**
     * @param rxFrameCount
     *            the rxFrameCount to set
     */
    public void setRxFrameCount(long rxFrameCount) {
        this.rxFrameCount = rxFrameCount;
    }

    /**
     * @return the frameLossCount
     */
    public long getFrameLossCount() {
        return frameLossCount;
    }

    /**
     * @param frameLossCount
     *            the frameLossCount to set
     */
    public void setFrameLossCount(long frameLossCount) {
        this.frameLossCount = frameLossCount;
    }

    /**
     * @return the frameLossRatio
     */
    public float getFrameLossRatio() {
        return frameLossRatio;
    }

    /**
     * @param frameLossRatio
     *            the frameLossRatio to set
     */
    public void setFrameLossRatio(float frameLossRatio) {
        this.frameLossRatio = frameLossRatio;
    }

    /**
     * @return the frameLossRatioVerdict
     */
    public Verdict getFrameLossRatioVerdict() {
        return frameLossRatioVerdict;
    }

    /**
     * @param frameLossRatioVerdict
     *            the frameLossRatioVerdict to set
     */
    public void setFrameLossRatioVerdict(Verdict frameLossRatioVerdict) {
        this.frameLossRatioVerdict = frameLossRatioVerdict;
    }

    /**
     * @return the oosCount
     */
    public long getOosCount() {
        return oosCount;
    }

    /**
     * @param oosCount
     *            the oosCount to set
     */
    public void setOosCount(long oosCount) {
        this.oosCount = oosCount;
    }

    /**
     * @return the rtdAvg
     */
    public float getRtdAvg() {
        return rtdAvg;
    }

    /**
     * @param rtdAvg
     *            the rtdAvg to set
     */
    public void setRtdAvg(float rtdAvg) {
        this.rtdAvg = rtdAvg;
    }

    /**
     * @return the rtdMin
     */
    public float getRtdMin() {
        return rtdMin;
    }

    /**
     * @param rtdMin
     *            the rtdMin to set
     */
    public void setRtdMin(float rtdMin) {
        this.rtdMin = rtdMin;
    }

    /**
     * @return the rtdMax
     */
    public float getRtdMax() {
        return rtdMax;
    }

    /**
     * @param rtdMax
     *            the rtdMax to set
     */
    public void setRtdMax(float rtdMax) {
        this.rtdMax = rtdMax;
    }

    /**
     * @return the frameDelayVerdict
     */
    public Verdict getFrameDelayVerdict() {
        return frameDelayVerdict;
    }

    /**
     * @param frameDelayVerdict
     *            the frameDelayVerdict to set
     */
    public void setFrameDelayVerdict(Verdict frameDelayVerdict) {
        this.frameDelayVerdict = frameDelayVerdict;
    }

    /**
     * @return the frameSizeAvg
     */
    public int getFrameSizeAvg() {
        return frameSizeAvg;
    }

    /**
     * @param frameSizeAvg
     *            the frameSizeAvg to set
     */
    public void setFrameSizeAvg(int frameSizeAvg) {
        this.frameSizeAvg = frameSizeAvg;
    }

    /**
     * @return the throughput
     */
    public float getThroughput() {
        return throughput;
    }

    /**
     * @param throughput
     *            the throughput to set
     */
    public void setThroughput(float throughput) {
        this.throughput = throughput;
    }

    /**
     * @return whether tx errors were detected
     */
    public boolean isTxErrorsDetected() {
        return txErrorsDetected;
    }

    /**
     * @param txErrorsDetected
     *            Set to <code>true</code> if tx errors were detected;
     *            <code>false</code> if not.
     */
    public void setTxErrorsDetected(boolean txErrorsDetected) {
        this.txErrorsDetected = txErrorsDetected;
    }

    /**
     * Object.clone copies each field as it stands. Primitives are duplicated, while references
     * such as the names, verdicts and originator are shared with the original, as any mutable
     * field added later would be too. Because the class implements Cloneable, super.clone does not
     * throw here despite the declared exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
