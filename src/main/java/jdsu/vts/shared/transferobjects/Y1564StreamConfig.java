package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Configuration settings for an Y.1564 traffic stream.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Y1564StreamConfig {

    /**
     * Incoming JSON keys that match no property are skipped for this class instead of failing the
     * read. The stream number has no range constraint, so any int passes validation, including 0
     * or a negative value.
     */
    @XmlAttribute(name = "stream-number")
    @JsonProperty(value = "stream-number")
    private int streamNum;

    /**
     * This field has no explicit key, so its JSON key is "name", taken from getName and setName.
     */
    private String name;

    /**
     * The bounds on this and the other rate fields apply only when Bean Validation runs on the
     * object. The setters store any int, so a value of 150000 set directly stays until the object
     * is validated. Both bounds are inclusive, so 0 and 100000 pass.
     */
    @Min(value = 0)
    @Max(value = 100000)
    @XmlAttribute(name = "cir-from-engine-a")
    @JsonProperty(value = "cir-from-engine-a")
    private int cirFromEngineA;

    @Min(value = 0)
    @Max(value = 100000)
    @XmlAttribute(name = "cir-from-engine-b")
    @JsonProperty(value = "cir-from-engine-b")
    private int cirFromEngineB;

    @Min(value = 0)
    @Max(value = 100000)
    @XmlAttribute(name = "eir-from-engine-a")
    @JsonProperty(value = "eir-from-engine-a")
    private int eirFromEngineA;

    @Min(value = 0)
    @Max(value = 100000)
    @XmlAttribute(name = "eir-from-engine-b")
    @JsonProperty(value = "eir-from-engine-b")
    private int eirFromEngineB;

    /**
     * The getters for both policing flags start with "should", which Jackson does not detect as an
     * accessor. These values are written to JSON only through the annotated fields, so removing
     * the annotation stops them from being written.
     */
    @XmlAttribute(name = "run-policing-from-engine-a")
    @JsonProperty(value = "run-policing-from-engine-a")
    private boolean runPolicingFromEngineA;

    @XmlAttribute(name = "run-policing-from-engine-b")
    @JsonProperty(value = "run-policing-from-engine-b")
    private boolean runPolicingFromEngineB;

    @Min(value = 0)
    @Max(value = 100000)
    @XmlAttribute(name = "max-ir-from-engine-a")
    @JsonProperty(value = "max-ir-from-engine-a")
    private int maxIrFromEngineA;

    @Min(value = 0)
    @Max(value = 100000)
    @XmlAttribute(name = "max-ir-from-engine-b")
    @JsonProperty(value = "max-ir-from-engine-b")
    private int maxIrFromEngineB;

    /**
     * The bounds 0 and 100 are inclusive and apply only when the object is validated.
     */
    @Min(value = 0)
    @Max(value = 100)
    @XmlAttribute(name = "frame-loss-ratio-threshold")
    @JsonProperty(value = "frame-loss-ratio-threshold")
    private float frameLossRatioThreshold;

    @XmlAttribute(name = "enable-frame-delay")
    @JsonProperty(value = "enable-frame-delay")
    private boolean frameDelayEnabled;

    /**
     * Only a lower bound applies, so any non-negative value passes validation however large it is.
     * The threshold is stored whether or not frame delay is enabled.
     */
    @Min(value = 0)
    @XmlAttribute(name = "frame-delay-threshold")
    @JsonProperty(value = "frame-delay-threshold")
    private float frameDelayThreshold;

    /**
     * Validation cascades into the nested configuration when one is set. A null value is not
     * cascaded into and does not fail validation on its own.
     */
    @Valid
    @XmlAttribute(name = "l2-config")
    @JsonProperty(value = "l2-config")
    private Y1564L2StreamConfig l2Config;

    @Valid
    @XmlAttribute(name = "l3-ipv4-config")
    @JsonProperty(value = "l3-ipv4-config")
    private Y1564L3v4StreamConfig l3Config;

    /**
     * The getter and setter spell this SVlan, but the field annotation fixes the JSON key as
     * "svlan".
     */
    @XmlAttribute(name = "svlan")
    @JsonProperty(value = "svlan")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private SVlanParameter svlan;

    @XmlAttribute(name = "cvlan")
    @JsonProperty(value = "cvlan")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private CVlanParameter cvlan;

    /**
     * Gets the stream number in a test.
     * 
     * @return the stream number
     */
    public int getStreamNum() {
        return streamNum;
    }

    /**
     * Sets the stream number in a test.
     * 
     * @param streamNum
     *            the stream number
     */
    public void setStreamNum(int streamNum) {
        this.streamNum = streamNum;
    }

    /**
     * Gets the stream name.
     * 
     * @return the stream name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the stream name.
     * 
     * @param name
     *            the stream name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the CIR from engine A, an integer between 0 and 100000.
     * 
     * @return the CIR from engine A
     */
    public int getCirFromEngineA() {
        return cirFromEngineA;
    }

    /**
     * Sets the CIR from engine A, an integer between 0 and 100000.
     * 
     * @param cirFromEngineA
     *            the CIR from engine A
     */
    public void setCirFromEngineA(int cirFromEngineA) {
        this.cirFromEngineA = cirFromEngineA;
    }

    /**
     * Gets the CIR from engine B, an integer between 0 and 100000.
     * 
     * @return the CIR from engine B
     */
    public int getCirFromEngineB() {
        return cirFromEngineB;
    }

    /**
     * Sets the CIR from engine B, an integer between 0 and 100000.
     * 
     * @param cirFromEngineB
     *            the CIR from engine B
     */
    public void setCirFromEngineB(int cirFromEngineB) {
        this.cirFromEngineB = cirFromEngineB;
    }

    /**
     * Gets the EIR from engine A, an integer between 0 and 100000.
     * 
     * @return the EIR from engine A
     */
    public int getEirFromEngineA() {
        return eirFromEngineA;
    }

    /**
     * Sets the EIR from engine A, an integer between 0 and 100000.
     * 
     * @param eirFromEngineA
     *            the EIR from engine A
     */
    public void setEirFromEngineA(int eirFromEngineA) {
        this.eirFromEngineA = eirFromEngineA;
    }

    /**
     * Gets the EIR from engine B, an integer between 0 and 100000.
     * 
     * @return the EIR from engine B
     */
    public int getEirFromEngineB() {
        return eirFromEngineB;
    }

    /**
     * Sets the EIR from engine B, an integer between 0 and 100000.
     * 
     * @param eirFromEngineB
     *            the EIR from engine B
     */
    public void setEirFromEngineB(int eirFromEngineB) {
        this.eirFromEngineB = eirFromEngineB;
    }

    /**
     * Determines whether to run policing from engine A.
     * 
     * @return <code>true</code> if policing should be run from engine A;
     *         <code>false</code> if not
     */
    public boolean shouldRunPolicingFromEngineA() {
        return runPolicingFromEngineA;
    }

    /**
     * Sets whether to run policing from engine A.
     * 
     * @param runPolicingFromEngineA
     *            Set to <code>true</code> to run policing from engine A;
     *            <code>false</code> if not
     */
    public void setRunPolicingFromEngineA(boolean runPolicingFromEngineA) {
        this.runPolicingFromEngineA = runPolicingFromEngineA;
    }

    /**
     * Determines whether to run policing from engine B.
     * 
     * @return <code>true</code> if policing should be run from engine B;
     *         <code>false</code> if not
     */
    public boolean shouldRunPolicingFromEngineB() {
        return runPolicingFromEngineB;
    }

    /**
     * Sets whether to run policing from engine B.
     * 
     * @param runPolicingFromEngineB
     *            Set to <code>true</code> to run policing from engine B;
     *            <code>false</code> if not
     */
    public void setRunPolicingFromEngineB(boolean runPolicingFromEngineB) {
        this.runPolicingFromEngineB = runPolicingFromEngineB;
    }

    /**
     * Gets the Max IR from engine A, an integer between 0 and 100000.
     * 
     * @return the Max IR from engine A
     */
    public int getMaxIrFromEngineA() {
        return maxIrFromEngineA;
    }

    /**
     * Sets the Max IR from engine A, an integer between 0 and 100000.
     * 
     * @param maxIrFromEngineA
     *            the Max IR from engine A
     */
    public void setMaxIrFromEngineA(int maxIrFromEngineA) {
        this.maxIrFromEngineA = maxIrFromEngineA;
    }

    /**
     * Gets the Max IR from engine B, an integer between 0 and 100000.
     * 
     * @return the Max IR from engine B
     */
    public int getMaxIrFromEngineB() {
        return maxIrFromEngineB;
    }

    /**
     * Sets the Max IR from engine B, an integer between 0 and 100000.
     * 
     * @param maxIrFromEngineB
     *            the Max IR from engine B
     */
    public void setMaxIrFromEngineB(int maxIrFromEngineB) {
        this.maxIrFromEngineB = maxIrFromEngineB;
    }

    /**
     * Gets the frame loss ratio threshold.
     * 
     * @return the frame loss ratio threshold
     */
    public float getFrameLossRatioThreshold() {
        return frameLossRatioThreshold;
    }

    /**
     * Sets the frame loss ratio threshold.
     * 
     * @param frameLossRatioThreshold
     *            the frame loss ratio threshold
     */
    public void setFrameLossRatioThreshold(float frameLossRatioThreshold) {
        this.frameLossRatioThreshold = frameLossRatioThreshold;
    }

    /**
     * Gets whether frame delay is enabled.
     * 
     * @return whether frame delay is enabled
     */
    public boolean isFrameDelayEnabled() {
        return frameDelayEnabled;
    }

    /**
     * Sets whether frame delay is enabled.
     * 
     * @param frameDelayEnabled
     *            whether frame delay is enabled
     */
    public void setFrameDelayEnabled(boolean frameDelayEnabled) {
        this.frameDelayEnabled = frameDelayEnabled;
    }

    /**
     * Gets the frame delay threshold.
     * 
     * @return the frame delay threshold
     */
    public float getFrameDelayThreshold() {
        return frameDelayThreshold;
    }

    /**
     * Sets the frame delay threshold.
     * 
     * @param frameDelayThreshold
     *            the frame delay threshold
     */
    public void setFrameDelayThreshold(float frameDelayThreshold) {
        this.frameDelayThreshold = frameDelayThreshold;
    }

    /**
     * Gets the layer 2 stream configuration.
     * 
     * @return the layer 2 stream configuration
     */
    public Y1564L2StreamConfig getL2Config() {
        return l2Config;
    }

    /**
     * Sets the layer 2 stream configuration.
     * 
     * @param l2Config
     *            the layer 2 stream configuration
     */
    public void setL2Config(Y1564L2StreamConfig l2Config) {
        // The layer 2 and IPv4 layer 3 configurations are stored independently, and nothing here
        // requires exactly one of them to be set.
        this.l2Config = l2Config;
    }

    /**
     * Gets the layer 3 stream configuration.
     * 
     * @return the layer 3 stream configuration
     */
    public Y1564L3v4StreamConfig getL3Config() {
        return l3Config;
    }

    /**
     * Sets the layer 3 stream configuration.
     * 
     * @param l3Config
     *            the layer 3 stream configuration
     */
    public void setL3Config(Y1564L3v4StreamConfig l3Config) {
        this.l3Config = l3Config;
    }

    /**
     * @return the sVlan
     */
    public SVlanParameter getSVlan() {
        return svlan;
    }

    /**
     * @param sVlan
     *            the sVlan to set
     */
    public void setSVlan(SVlanParameter sVlan) {
        this.svlan = sVlan;
    }

    /**
     * @return the cVlan
     */
    public CVlanParameter getCVlan() {
        return cvlan;
    }

    /**
     * @param cVlan
     *            the cVlan to set
     */
    public void setCVlan(CVlanParameter cVlan) {
        this.cvlan = cVlan;
    }
}
