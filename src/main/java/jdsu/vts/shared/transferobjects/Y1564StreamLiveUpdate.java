package jdsu.vts.shared.transferobjects;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Runtime results of a specific Y.1564 stream.
 */
public class Y1564StreamLiveUpdate {

    /**
     * Unlike the stream configuration, this class does not ignore unknown JSON keys, so with
     * default Jackson settings an extra key fails deserialization.
     */
    @XmlAttribute(name = "stream-number")
    @JsonProperty(value = "stream-number")
    private int streamNum;

    /**
     * The explicit zero initializers match the Java defaults. A new instance therefore reports
     * zero for every counter and rate, including the average throughput, which has no initializer.
     */
    @XmlAttribute(name = "tx-frame-count")
    @JsonProperty(value = "tx-frame-count")
    private long txFrameCount = 0;

    @XmlAttribute(name = "rx-frame-count")
    @JsonProperty(value = "rx-frame-count")
    private long rxFrameCount = 0;

    /**
     * Nothing ties this count to the transmit and receive counts or to the ratio. With 1000 frames
     * sent and 990 received it stays 0 until setFrameLossCount(10) is called.
     */
    @XmlAttribute(name = "frame-loss-count")
    @JsonProperty(value = "frame-loss-count")
    private long frameLossCount = 0;

    /**
     * The "thruput" spelling lives in the JSON and XML key names. Renaming the field leaves the
     * keys unchanged, but editing the annotation changes what clients receive.
     */
    @XmlAttribute(name = "current-thruput")
    @JsonProperty(value = "current-thruput")
    private float currentThruput = 0.0f;

    @XmlAttribute(name = "average-thruput")
    @JsonProperty(value = "average-thruput")
    private float averageThruput;

    @XmlAttribute(name = "frame-loss-ratio")
    @JsonProperty(value = "frame-loss-ratio")
    private float frameLossRatio = 0.0f;

    /**
     * Gets the stream number.
     * 
     * @return stream number
     */
    public int getStreamNum() {
        return streamNum;
    }

    /**
     * Sets the stream number.
     * 
     * @param streamNum
     *            stream number
     */
    public void setStreamNum(int streamNum) {
        this.streamNum = streamNum;
    }

    /**
     * Gets the number of frames transmitted.
     * 
     * @return number of frames transmitted
     */
    public long getTxFrameCount() {
        return txFrameCount;
    }

    /**
     * Sets the number of frames transmitted.
     * 
     * @param txFrameCount
     *            number of frames transmitted
     */
    public void setTxFrameCount(long txFrameCount) {
        this.txFrameCount = txFrameCount;
    }

    /**
     * Gets the number of frames received.
     * 
     * @return number of frames received
     */
    public long getRxFrameCount() {
        return rxFrameCount;
    }

    /**
     * Sets the number of frames received.
     * 
     * @param rxFrameCount
     *            number of frames received
     */
    public void setRxFrameCount(long rxFrameCount) {
        this.rxFrameCount = rxFrameCount;
    }

    /**
     * Gets the frame loss count.
     * 
     * @return frame loss count
     */
    public long getFrameLossCount() {
        return frameLossCount;
    }

    /**
     * Sets the frame loss count.
     * 
     * @param frameLossCount
     *            frame loss count
     */
    public void setFrameLossCount(long frameLossCount) {
        this.frameLossCount = frameLossCount;
    }

    /**
     * Gets the average throughput.
     * 
     * @return average throughput
     */
    public float getAverageThruput() {
        return averageThruput;
    }

    /**
     * Sets the average throughput.
     * 
     * @param averageThruput
     *            average throughput
     */
    public void setAverageThruput(float averageThruput) {
        this.averageThruput = averageThruput;
    }

    /**
     * Gets the current throughput.
     * 
     * @return the current throughput
     */
    public float getCurrentThruput() {
        return currentThruput;
    }

    /**
     * Sets the current throughput.
     * 
     * @param currentThruput
     *            the current throughput
     */
    public void setCurrentThruput(float currentThruput) {
        this.currentThruput = currentThruput;
    }

    /**
     * Gets the frame loss ratio.
     * 
     * @return the frame loss ratio
     */
    public float getFrameLossRatio() {
        return frameLossRatio;
    }

    /**
     * Sets the frame loss ratio.
     * 
     * @param frameLossRatio
     *            frame loss ratio
     */
    public void setFrameLossRatio(float frameLossRatio) {
        this.frameLossRatio = frameLossRatio;
    }

}
