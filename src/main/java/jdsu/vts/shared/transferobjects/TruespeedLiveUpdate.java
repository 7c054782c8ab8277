/*
 * Holds one live update of a throughput test: current throughput, round-trip time, optional frame
 * counters and a window id. Jackson writes it with hyphenated property names and the type name
 * "truespeed-update". Values the caller does not supply keep the constructors' markers, which are
 * -1 for the two counters and the window id and 0 for throughput and RTT.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonTypeName("truespeed-update")
public class TruespeedLiveUpdate extends WorkflowResults {

	@JsonProperty("current-thruput")
	private float currentThruput;
	@JsonProperty("current-rtt")
	private float currentRtt;
	/**
	 * With NON_DEFAULT, Jackson 1.x leaves this property out when it equals the value in a
	 * default-constructed instance. That value is -1 here, so a counter that was never set does
	 * not appear in the JSON at all.
	 */
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_DEFAULT)
	@JsonProperty("current-retransmitted-frames")
    private long currentRetransmittedFrames;
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_DEFAULT)
	@JsonProperty("current-transmitted-frames")
    private long currentTransmittedFrames;
	/**
	 * Unlike the two counters, window-id is always written, even when it still holds its -1
	 * default.
	 */
	@JsonProperty("window-id")
	private int windowId;

	public TruespeedLiveUpdate() {
		currentThruput = 0;
		currentRtt = 0;
		currentRetransmittedFrames = -1;
		currentTransmittedFrames = -1;
		windowId = -1;
	}

	/**
	 * Used when only throughput and RTT are known. The counters and window id get the same -1
	 * markers as the no-arg constructor, so the counters are dropped from the JSON as unset.
	 */
	public TruespeedLiveUpdate(float currentThruput, float currentRtt) {
		this.currentThruput = currentThruput;
		this.currentRtt = currentRtt;
		currentRetransmittedFrames = -1;
		currentTransmittedFrames = -1;
		windowId = -1;
	}

	public TruespeedLiveUpdate(float currentThruput, float currentRtt, long currentRetransmittedFrames,
			long currentTransmittedFrames, int windowId) {
		this.currentThruput = currentThruput;
		this.currentRtt = currentRtt;
		this.currentRetransmittedFrames = currentRetransmittedFrames;
		this.currentTransmittedFrames = currentTransmittedFrames;
		this.windowId = windowId;
	}

	public float getCurrentThruput() {
		return currentThruput;
	}

	public void setCurrentThruput(float currentThruput) {
		this.currentThruput = currentThruput;
	}

	public float getCurrentRtt() {
		return currentRtt;
	}

	public void setCurrentRtt(float currentRtt) {
		this.currentRtt = currentRtt;
	}

	public long getCurrentRetransmittedFrames() {
		return currentRetransmittedFrames;
	}

	public void setCurrentRetransmittedFrames(long currentRetransmittedFrames) {
		this.currentRetransmittedFrames = currentRetransmittedFrames;
	}

	public long getCurrentTransmittedFrames() {
		return currentTransmittedFrames;
	}

	public void setCurrentTransmittedFrames(long currentTransmittedFrames) {
		this.currentTransmittedFrames = currentTransmittedFrames;
	}

	public int getWindowId() {
		return windowId;
	}

	public void setWindowId(int windowId) {
		this.windowId = windowId;
	}
	
}
