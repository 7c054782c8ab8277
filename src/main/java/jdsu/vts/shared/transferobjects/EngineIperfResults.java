package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Serialized JSON carries a "type" property holding this class's logical name, which Jackson needs
 * to pick the class when reading it back. Unknown JSON properties are dropped. The TCP engine's
 * results are read by a Jackson 2 provider, hence the Jackson 2 annotations.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({ @JsonSubTypes.Type(EngineTCPResults.class) })
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineIperfResults implements Cloneable {

    /**
     * The V1 constructor maps onto these constants by ordinal, so their declaration order must
     * match the V1 enum's order.
     */
    public static enum RtdAlgorithm {
        VEGAS,
        DEFAULT;
    }

    private VTSResultStateEnum    state;            ///< Indicates the state of the tests
    private String                localIp;          ///< The IP address of the test server
    private String                privateIp;        ///< The private IP address of the engine, e.g. behind a NAT
    private int                   sequenceNumber;   ///< The iperf result sequence number
    private float                 throughputAvg;    ///< The average throughput
    private float                 throughputCur;    ///< The current (instantaneous) throughput
    private float                 throughputPeak;   ///< The peak (maximum) throughput
    private long                  currentTxBytes;   ///< The TX bytes for the sample interval
    private long                  totalTxBytes;     ///< The cumulative transferred bytes
    private RtdAlgorithm          rtdAlgorithm;    ///< Which RTD algorithm
    private float                 rtdCur;           ///< The current (instantaneous) RTD
    private float                 rtdAvg;           ///< The average RTD
    private float                 rtdMin;           ///< The minimum RTD, initialized to Float.MAX_VALUE
    private float                 rtdMax;           ///< The maximum RTD, initialized to 0
    private String                message;          ///< Any message, e.g. for error message

    /// Constructor
    public EngineIperfResults() {
        // Starts in INITIALIZING, with all counters zero and the RTD minimum and maximum at their
        // start values.
        reset();        
    }

    /// Constructor
    public EngineIperfResults(String ip) {
        // reset() must run first. It sets INITIALIZING, which the next line then overrides with
        // READY; swapping the two lines would leave the state at INITIALIZING.
        reset();
        state   = VTSResultStateEnum.READY;
        localIp  = ip;
    }

    /// Constructor used to up-cast old V1 results
    public EngineIperfResults(V1_TCPResults oldRes) {
        // Minimum and maximum RTD are not taken from the V1 result; they restart below.
        state            = oldRes.getState();
        localIp           = oldRes.getLocalIp();
        sequenceNumber    = oldRes.getSequenceNumber();
        throughputAvg     = oldRes.getThroughputAvg();
        throughputCur     = oldRes.getThroughputCur();
        throughputPeak    = oldRes.getThroughputPeak();
        currentTxBytes    = oldRes.getCurrentTxBytes();
        totalTxBytes      = oldRes.getTotalTxBytes();
        // Mapped by ordinal. A V1 constant with no counterpart at the same position throws
        // ArrayIndexOutOfBoundsException, and a null V1 algorithm throws NullPointerException.
        rtdAlgorithm     = RtdAlgorithm.values()[oldRes.getRtdAlgorithm().ordinal()];
        rtdCur           = oldRes.getRtdCur();
        rtdAvg           = oldRes.getRtdAvg();
        message           = oldRes.getMessage();

        rtdMin = Float.MAX_VALUE;    // The minimum, initialized to Float.MAX_VALUE
        rtdMax = (float) 0;          // The maximum, initialized to 0

    }

    /// Resets the object to its initial state
    public void reset() {
        // Every field is reassigned, including the local IP, which goes back to the fixed default.
        state          = VTSResultStateEnum.INITIALIZING;
        localIp         = "192.168.1.2";
        privateIp       = "";
        sequenceNumber  = 0;
        throughputAvg   = (float) 0;
        throughputCur   = (float) 0;
        throughputPeak  = (float) 0;
        currentTxBytes  = (long) 0;
        totalTxBytes    = (long) 0;

        // After a reset the algorithm is VEGAS, not DEFAULT.
        rtdAlgorithm = RtdAlgorithm.VEGAS;
        rtdCur       = (float) 0;
        rtdAvg       = (float) 0;
        // The start values sit at the far ends of the range, so any first non-negative sample is
        // both a new minimum and a new maximum.
        rtdMin       = Float.MAX_VALUE; // The minimum, initialized to Float.MAX_VALUE
        rtdMax       = (float) 0;       // The maximum, initialized to 0

        // The message is empty, not null, after a reset.
        message    = "";
    }


    /// Performs a shallow clone of self
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow: the copy shares the state, IP and message references with the original, while
        // primitive fields are copied.
        return super.clone();
    }

    /// Get the state
    public VTSResultStateEnum getState() {
        return state;
    }

    /// Set the state
    public void setState(VTSResultStateEnum state) {
        this.state = state;
    }

    /// Get the IP address of the test server
    public String getLocalIp() {
        return localIp;
    }

    /// Set the IP address of the test server
    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    /// Get the private IP address of the engine
    public String getPrivateIp() {
        return privateIp;
    }

    /// Get the iperf sequence number
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /// Set the iperf sequence number
    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /// Get the average throughput
    public float getThroughputAvg() {
        return throughputAvg;
    }

    /// Set the average throughput
    public void setThroughputAvg(float throughputAvg) {
        this.throughputAvg = throughputAvg;
    }

    /// Get the instantaneous throughput
    public float getThroughputCur() {
        return throughputCur;
    }

    /// Set the instantaneous throughput
    public void setThroughputCur(float throughputCur) {
        this.throughputCur = throughputCur;
    }

    /// Get the peak throughput
    public float getThroughputPeak() {
        return throughputPeak;
    }

    /// Set the peak throughput
    public void setThroughputPeak(float throughputPeak) {
        this.throughputPeak = throughputPeak;
    }

    /// Get the TX byte count for the current sample interval
    public long getCurrentTxBytes() {
        return currentTxBytes;
    }

    /// Set the TX byte count for the current sample interval
    public void setCurrentTxBytes(long currentTxBytes) {
        this.currentTxBytes = currentTxBytes;
    }

    /// Get the total TX byte count for the test case
    public long getTotalTxBytes() {
        return totalTxBytes;
    }

    /// Set the total TX byte count for the test case
    public void setTotalTxBytes(long totalTxBytes) {
        this.totalTxBytes = totalTxBytes;
    }

    /// Get the current (instantaneous) RTD
    public float getRtdCur() {
        return rtdCur;
    }

    /// Set the current RTD
    public void setRtdCur(float rtdCur) {
        this.rtdCur = rtdCur;
    }

    /// Get the average RTD
    public float getRtdAvg() {
        return rtdAvg;
    }

    /// Set the average RTD
    public void setRtdAvg(float rtd_avg) {
        this.rtdAvg = rtd_avg;
    }

    /// Get the min RTD
    public float getRtdMin() {
        return rtdMin;
    }

    /// Set the min RTD
    public void setRtdMin(float rtdMin) {
        this.rtdMin = rtdMin;
    }

    /// Get the max RTD
    public float getRtdMax() {
        return rtdMax;
    }

    /// Set the max RTD
    public void setRtdMax(float rtdMax) {
        this.rtdMax = rtdMax;
    }

    /// Get the RTD algorithm in use
    public RtdAlgorithm getRtdAlgorithm() {
        return rtdAlgorithm;
    }

    /// Set the RTD algorithm
    public void setRtdAlgorithm(RtdAlgorithm rtdAlgorithm) {
        this.rtdAlgorithm = rtdAlgorithm;
    }

    /// Get the message
    public String getMessage() {
        return message;
    }

    /// Set the message
    public void setMessage(String message) {
        this.message = message;
    }
}
