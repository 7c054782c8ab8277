/*
 * Describes the expected outcome of one test window: its id, window size, connection count,
 * traffic originator, predicted throughput, start delay and expected duration. Jackson writes it
 * under the type name "truespeed-prediction". Fields are filled either all at once by the full
 * constructor or one by one through the setters.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("truespeed-prediction")
public class TruespeedPrediction extends WorkflowResults {

	@JsonProperty("window-id")
	private int windowId;
	@JsonProperty("window-size")
	private long windowSize;
	private int connections;
	private EngineTrafficOriginator originator;
	@JsonProperty("predicted-thruput")
	private float predictedThroughput;
	
	@JsonProperty("delay-start-time")
	private int delayStartTime;
	@JsonProperty("expected-duration")
	private int expectedDuration;

	/**
	 * Lets Jackson create an instance before calling the setters; numbers stay at zero and
	 * originator stays null until set.
	 */
	public TruespeedPrediction() {
		
	}

	public TruespeedPrediction(int windowId, long windowSize, int connections,
			EngineTrafficOriginator originator, float predictedThroughput,
			int delayStartTime, int expectedDuration) {
		this.windowId = windowId;
		this.windowSize = windowSize;
		this.connections = connections;
		this.originator = originator;
		this.predictedThroughput = predictedThroughput;
		this.delayStartTime = delayStartTime;
		this.expectedDuration = expectedDuration;
	}

	public int getWindowId() {
		return windowId;
	}

	public void setWindowId(int windowId) {
		this.windowId = windowId;
	}

	public void setWindowSize(long windowSize) {
		this.windowSize = windowSize;
	}

	public long getWindowSize() {
		return windowSize;
	}

	public void setConnections(int connections) {
		this.connections = connections;
	}

	public int getConnections() {
		return connections;
	}

	public EngineTrafficOriginator getOriginator() {
		return originator;
	}

	public void setOriginator(EngineTrafficOriginator originator) {
		this.originator = originator;
	}

	public void setPredictedThroughput(float predictedThroughput) {
		this.predictedThroughput = predictedThroughput;
	}

	public float getPredictedThroughput() {
		return predictedThroughput;
	}

	public int getDelayStartTime() {
		return delayStartTime;
	}

	public void setDelayStartTime(int delayStartTime) {
		this.delayStartTime = delayStartTime;
	}

	public int getExpectedDuration() {
		return expectedDuration;
	}

	public void setExpectedDuration(int expectedDuration) {
		this.expectedDuration = expectedDuration;
	}
	
}
