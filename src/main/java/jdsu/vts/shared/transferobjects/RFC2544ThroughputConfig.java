/*
 * Binds the throughput settings with Jackson 1 annotations on private fields. The fields have
 * getters but no setters, so values arrive only by deserialization. Because the settings stay
 * strings, a malformed number is not rejected here; it fails only where a caller parses it.
 * showPassFail is a primitive boolean, so an absent key reads as false rather than null.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Throughput sub-test settings of an RFC 2544 task ("throughput" in the config). Numbers are kept
 * as text and parsed by the workflow; absent keys stay null and unknown keys are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RFC2544ThroughputConfig {
	@JsonProperty(value = "show-pass-fail")
	private boolean showPassFail;

	@JsonProperty(value = "duration")
	private String duration;

	@JsonProperty(value = "max-frame-loss")
	private String maxFrameLoss;

	@JsonProperty(value = "start-utilization")
	private String startUtilization;

	@JsonProperty(value = "bandwidth-accuracy")
	private String bwAccuracy;

	@JsonProperty(value = "success-utilization-low")
	private String successUtilLow;

	@JsonProperty(value = "success-utilization-high")
	private String successUtilHigh;

	public RFC2544ThroughputConfig() {
	}

	public boolean getShowPassFail() {
		return showPassFail;
	}

	public String getDuration() {
		return duration;
	}

	public String getMaxFrameLoss() {
		return maxFrameLoss;
	}

	public String getStartUtilization() {
		return startUtilization;
	}

	public String getBwAccuracy() {
		return bwAccuracy;
	}

	public String getSuccessUtilLow() {
		return successUtilLow;
	}

	public String getSuccessUtilHigh() {
		return successUtilHigh;
	}
}
