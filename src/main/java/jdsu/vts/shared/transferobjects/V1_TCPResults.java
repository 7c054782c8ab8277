/*
 * Holds the results of one TCP measurement for exchange as JSON: state, round-trip delay,
 * throughput, retransmissions, byte counts, MSS/MTU and a message. Unknown properties are ignored
 * when the JSON is read. An instance can be built empty, built from an address, or copied from an
 * engine-side TCP or iperf result object. update() then refreshes it by overwriting every field
 * from another instance.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class V1_TCPResults implements Cloneable {
	/**
	 * Declaration order matters because the engine-result constructor converts by ordinal: index 0
	 * becomes VEGAS and index 1 becomes DEFAULT.
	 */
	public enum RtdAlgorithm {
		VEGAS, DEFAULT
	};	

	private VTSResultStateEnum state;
	
	private String localIp;
	/**
	 * Only copied, by update() and the copy constructors; nothing in this class increments it.
	 */
	private int sequenceNumber;	
	private RtdAlgorithm rtdAlgorithm;
	
	
	private float rtdCur;
	private float rtdAvg;
	private float throughputAvg;
	private float throughputCur;
	private float throughputPeak;	
	private int retransmitFramesTotal;
	private int retransmitFramesCur;
	private long currentTxBytes;
	private long totalTxBytes;
	private int mss;
	private int mtu;
	private String message;
	
	/**
	 * Starts in INITIALIZING with a fixed placeholder local address, VEGAS as the algorithm and
	 * every measurement at zero.
	 */
	public V1_TCPResults() {
		this.state = VTSResultStateEnum.INITIALIZING;
		
		this.localIp = "192.168.1.2";
		this.sequenceNumber = 0;		
		this.rtdAlgorithm = RtdAlgorithm.VEGAS;
		this.rtdCur = 0.0f;
		this.rtdAvg = 0.0f;
		this.throughputAvg = 0.0f;
		this.throughputCur = 0.0f;
		this.throughputPeak = 0.0f;		
		this.retransmitFramesTotal = 0;
		this.retransmitFramesCur = 0;
		this.currentTxBytes = 0;
		this.totalTxBytes = 0;
		this.mss = 0;
		this.mtu = 0;
		this.message = "";
	}

	/**
	 * Has the same zeroed measurements as the no-arg constructor, but starts in READY and records
	 * the given local address.
	 */
	public V1_TCPResults(String ip) {
		this.state = VTSResultStateEnum.READY;
		
		this.localIp = ip;
		this.sequenceNumber = 0;		
		this.rtdAlgorithm = RtdAlgorithm.VEGAS;
		this.rtdCur = 0.0f;
		this.rtdAvg = 0.0f;
		this.throughputAvg = 0.0f;
		this.throughputCur = 0.0f;
		this.throughputPeak = 0.0f;		
		this.retransmitFramesTotal = 0;
		this.retransmitFramesCur = 0;
		this.currentTxBytes = 0;
		this.totalTxBytes = 0;
		this.mss = 0;
		this.mtu = 0;
		this.message = "";
	}

	/**
	 * Copies every field from the engine TCP result. The algorithm is translated by ordinal, so
	 * the engine's enum must list its constants in the same order as RtdAlgorithm. An ordinal of 2
	 * or more would throw ArrayIndexOutOfBoundsException.
	 */
	public V1_TCPResults(EngineTCPResults newResult) {
		this.state = newResult.getState();
		
		this.localIp = newResult.getLocalIp();
		this.sequenceNumber = newResult.getSequenceNumber();		
		this.rtdAlgorithm = RtdAlgorithm.values()[newResult.getRtdAlgorithm().ordinal()];
		this.rtdCur = newResult.getRtdCur();
		this.rtdAvg = newResult.getRtdAvg();
		this.throughputAvg = newResult.getThroughputAvg();
		this.throughputCur = newResult.getThroughputCur();
		this.throughputPeak = newResult.getThroughputPeak();		
		this.retransmitFramesTotal = newResult.getRetransmitFramesTotal();
		this.retransmitFramesCur = newResult.getRetransmitFramesCur();
		this.currentTxBytes = newResult.getCurrentTxBytes();
		this.totalTxBytes = newResult.getTotalTxBytes();
		this.mss = newResult.getMss();
		this.mtu = newResult.getMtu();
		this.message = newResult.getMessage();
	}

	/**
	 * Takes only state, address, sequence number, throughput, byte counts and message from the
	 * iperf result. The RTD values, retransmit counts, MSS and MTU are set to zero, and the
	 * algorithm is fixed to VEGAS.
	 */
	public V1_TCPResults(EngineIperfResults newResult) {
		this.state = newResult.getState();
		
		this.localIp = newResult.getLocalIp();
		this.sequenceNumber = newResult.getSequenceNumber();		
		this.rtdAlgorithm = RtdAlgorithm.VEGAS;
		this.rtdCur = 0.0f;
		this.rtdAvg = 0.0f;
		this.throughputAvg = newResult.getThroughputAvg();
		this.throughputCur = newResult.getThroughputCur();
		this.throughputPeak = newResult.getThroughputPeak();
		this.retransmitFramesTotal = 0;
		this.retransmitFramesCur = 0;
		this.currentTxBytes = newResult.getCurrentTxBytes();
		this.totalTxBytes = newResult.getTotalTxBytes();
		this.mss = 0;
		this.mtu = 0;
		this.message = newResult.getMessage();
	}

	/**
	 * Overwrites all fields with those of results, including state and local address, and always
	 * returns true, so the boolean never reports a failure. A null argument throws
	 * NullPointerException.
	 */
	public boolean update(V1_TCPResults results) {

		this.state = results.getState();
		
		this.localIp = results.getLocalIp();
		this.sequenceNumber = results.getSequenceNumber();		
		this.rtdAlgorithm = results.getRtdAlgorithm();
		this.rtdCur = results.getRtdCur();
		this.rtdAvg = results.getRtdAvg();
		this.throughputAvg = results.getThroughputAvg();
		this.throughputCur = results.getThroughputCur();
		this.throughputPeak = results.getThroughputPeak();
		this.retransmitFramesTotal = results.getRetransmitFramesTotal();
		this.retransmitFramesCur = results.getRetransmitFramesCur();
		this.currentTxBytes = results.getCurrentTxBytes();
		this.totalTxBytes = results.getTotalTxBytes();
		this.mss = results.getMss();
		this.mtu = results.getMtu();
		this.message = results.getMessage();
		
		return true;
	}

	public VTSResultStateEnum getState() {
		return state;
	}

	public void setState(VTSResultStateEnum state) {
		this.state = state;
	}

	public String getLocalIp() {
		return localIp;
	}
	
	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	
	public float getRtdCur() {
		return rtdCur;
	}

	public void setRtdCur(float rtdCur) {
		this.rtdCur = rtdCur;
	}

	public float getRtdAvg() {
		return rtdAvg;
	}

	public void setRtdAvg(float rtdAvg) {
		this.rtdAvg = rtdAvg;
	}

	public RtdAlgorithm getRtdAlgorithm() {
		return rtdAlgorithm;
	}

	public void setRtdAlgorithm(RtdAlgorithm rtdAlgorithm) {
		this.rtdAlgorithm = rtdAlgorithm;
	}

	public float getThroughputAvg() {
		return throughputAvg;
	}

	public void setThroughputAvg(float throughputAvg) {
		this.throughputAvg = throughputAvg;
	}

	public int getRetransmitFramesTotal() {
		return retransmitFramesTotal;
	}

	public void setRetransmitFramesTotal(int retransmitFramesTotal) {
		this.retransmitFramesTotal = retransmitFramesTotal;
	}

	public float getThroughputCur() {
		return throughputCur;
	}

	public void setThroughputCur(float throughputCur) {
		this.throughputCur = throughputCur;
	}

	public float getThroughputPeak() {
		return throughputPeak;
	}

	public void setThroughputPeak(float throughputPeak) {
		this.throughputPeak = throughputPeak;
	}

	public int getRetransmitFramesCur() {
		return retransmitFramesCur;
	}

	public void setRetransmitFramesCur(int retransmitFramesCur) {
		this.retransmitFramesCur = retransmitFramesCur;
	}

	public long getCurrentTxBytes() {
		return currentTxBytes;
	}

	public void setCurrentTxBytes(long currentTxBytes) {
		this.currentTxBytes = currentTxBytes;
	}

	public long getTotalTxBytes() {
		return totalTxBytes;
	}

	public void setTotalTxBytes(long totalTxBytes) {
		this.totalTxBytes = totalTxBytes;
	}

	public int getMss() {
		return mss;
	}

	public void setMss(int mss) {
		this.mss = mss;
	}

	public int getMtu() {
		return mtu;
	}

	public void setMtu(int mtu) {
		this.mtu = mtu;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Object.clone copies the fields one by one. Every field is a primitive, an enum or an
	 * immutable String, so the copy shares no mutable state. The AssertionError cannot be reached
	 * because the class implements Cloneable.
	 */
	@Override
	public V1_TCPResults clone() {
		try {
			return (V1_TCPResults)super.clone();
		}
		catch (CloneNotSupportedException e) {
    		throw new AssertionError();
		}
	}
	
}
