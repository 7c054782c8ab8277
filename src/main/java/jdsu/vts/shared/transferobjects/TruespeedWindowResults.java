/*
 * Holds one window's measurements through plain setters and getters that Jackson 1 serialises.
 * Annotated fields use the table's hyphenated keys, while originator, bdp and connections appear
 * under names derived from their getters. Only the implicit no-arg constructor exists, so every
 * number starts at 0 and the boolean at false until set.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Results of one window of a TrueSpeed window walk. The names are those of the final-results
 * table. Throughputs are in Mbps; efficiency, buffer delay and threshold in percent.
 */
public class TruespeedWindowResults {

	@JsonProperty("window-id")
	private int windowId;
	/**
	 * Unannotated, so it is written under the key originator, taken from getOriginator.
	 */
	private EngineTrafficOriginator originator;
	/**
	 * bdp and windowSize are long, so values above Integer.MAX_VALUE fit; connections stays an
	 * int.
	 */
	private long bdp;
	@JsonProperty("window-size")
	private long windowSize;
	private int connections;
	/**
	 * The keys abbreviate throughput as thruput while the Java names spell it out, so search for
	 * both when tracing a value.
	 */
	@JsonProperty("avg-thruput")
	private float avgThroughput;
	@JsonProperty("peak-thruput")
	private float peakThroughput;
	@JsonProperty("ideal-thruput")
	private float idealThroughput;
	@JsonProperty("thruput-threshold")
	private float throughputThreshold;
	@JsonProperty("rate-under-test")
	private float rateUnderTest;
	@JsonProperty("buffer-delay")
	private float bufferDelay;
	@JsonProperty("tcp-efficiency")
	private float tcpEfficiency;
	/**
	 * The key written is exceeded-transmit-threshold, which differs from the field and getter
	 * names; code reading the JSON must use the key.
	 */
	@JsonProperty("exceeded-transmit-threshold")
	private boolean exceededRetransmitThreshold;
	@JsonProperty("rtt-avg")
	private float rttAvg;
	/**
	 * How many results each engine reported in the window; TCPDoctor compares them with the
	 * window duration.
	 */
	@JsonProperty("result-count-engine-a")
	private int resultCountEngineA;
	/**
	 * Both counts start at 0, so an unset count cannot be told from a window with no results.
	 */
	@JsonProperty("result-count-engine-b")
	private int resultCountEngineB;

	public int getWindowId() {
		return windowId;
	}

	public void setWindowId(int windowId) {
		this.windowId = windowId;
	}

	public EngineTrafficOriginator getOriginator() {
		return originator;
	}

	public void setOriginator(EngineTrafficOriginator originator) {
		this.originator = originator;
	}

	public long getBdp() {
		return bdp;
	}

	public void setBdp(long bdp) {
		this.bdp = bdp;
	}

	public long getWindowSize() {
		return windowSize;
	}

	public void setWindowSize(long windowSize) {
		this.windowSize = windowSize;
	}

	public int getConnections() {
		return connections;
	}

	public void setConnections(int connections) {
		this.connections = connections;
	}

	public float getAvgThroughput() {
		return avgThroughput;
	}

	public void setAvgThroughput(float avgThroughput) {
		this.avgThroughput = avgThroughput;
	}

	public float getPeakThroughput() {
		return peakThroughput;
	}

	public void setPeakThroughput(float peakThroughput) {
		this.peakThroughput = peakThroughput;
	}

	public float getIdealThroughput() {
		return idealThroughput;
	}

	public void setIdealThroughput(float idealThroughput) {
		this.idealThroughput = idealThroughput;
	}

	public float getThroughputThreshold() {
		return throughputThreshold;
	}

	public void setThroughputThreshold(float throughputThreshold) {
		this.throughputThreshold = throughputThreshold;
	}

	public float getRateUnderTest() {
		return rateUnderTest;
	}

	public void setRateUnderTest(float rateUnderTest) {
		this.rateUnderTest = rateUnderTest;
	}

	public float getBufferDelay() {
		return bufferDelay;
	}

	public void setBufferDelay(float bufferDelay) {
		this.bufferDelay = bufferDelay;
	}

	public float getTcpEfficiency() {
		return tcpEfficiency;
	}

	public void setTcpEfficiency(float tcpEfficiency) {
		this.tcpEfficiency = tcpEfficiency;
	}

	public boolean getExceededRetransmitThreshold() {
		return exceededRetransmitThreshold;
	}

	public void setExceededRetransmitThreshold(boolean exceededRetransmitThreshold) {
		this.exceededRetransmitThreshold = exceededRetransmitThreshold;
	}

	public float getRttAvg() {
		return rttAvg;
	}

	public void setRttAvg(float rttAvg) {
		this.rttAvg = rttAvg;
	}

	public int getResultCountEngineA() {
		return resultCountEngineA;
	}

	public void setResultCountEngineA(int resultCountEngineA) {
		this.resultCountEngineA = resultCountEngineA;
	}

	public int getResultCountEngineB() {
		return resultCountEngineB;
	}

	public void setResultCountEngineB(int resultCountEngineB) {
		this.resultCountEngineB = resultCountEngineB;
	}
}
