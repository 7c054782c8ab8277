/*
 * Holds the latency and FDV subtest settings for an RFC 2544 run: trial count, duration, the
 * latency and FDV limits, the utilization percent used for latency, and separate pass/fail display
 * switches. These are bound to hyphenated JSON and XML keys, and unknown JSON keys are skipped.
 */
package jdsu.vts.shared.transferobjects;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RFC2544LatencyFdvConfig {

	@XmlAttribute(name = "trials") @JsonProperty(value = "trials")
	private String trials;
	
	@XmlAttribute(name = "latency-show-pass-fail") @JsonProperty(value = "latency-show-pass-fail")
	private boolean latencyShowPassFail;
	
	@XmlAttribute(name = "fdv-show-pass-fail") @JsonProperty(value = "fdv-show-pass-fail")
	private boolean fdvShowPassFail;
	
	@XmlAttribute(name = "duration") @JsonProperty(value = "duration")
	private String duration;
	
	@XmlAttribute(name = "latency-max") @JsonProperty(value = "latency-max")
	private String latencyMax;
	
	/**
	 * The field is named latencyUtilPercent in Java but travels as "latency-utilization-percent";
	 * the annotation, not the field name, sets the key.
	 */
	@XmlAttribute(name = "latency-utilization-percent") @JsonProperty(value = "latency-utilization-percent")
	private String latencyUtilPercent;
	
	@XmlAttribute(name = "fdv-max") @JsonProperty(value = "fdv-max")
	private String fdvMax;
	
	public RFC2544LatencyFdvConfig() {		
	}

	public String getTrials() {
		return trials;
	}

	public void setTrials(String trials) {
		this.trials = trials;
	}

	public boolean getLatencyShowPassFail() {
		return latencyShowPassFail;
	}

	public void setLatencyShowPassFail(boolean latencyShowPassFail) {
		this.latencyShowPassFail = latencyShowPassFail;
	}

	public boolean getFdvShowPassFail() {
		return fdvShowPassFail;
	}

	public void setFdvShowPassFail(boolean fdvShowPassFail) {
		this.fdvShowPassFail = fdvShowPassFail;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getLatencyMax() {
		return latencyMax;
	}

	public void setLatencyMax(String latencyMax) {
		this.latencyMax = latencyMax;
	}

	public String getLatencyUtilPercent() {
		return latencyUtilPercent;
	}

	public void setLatencyUtilPercent(String latencyUtilPercent) {
		this.latencyUtilPercent = latencyUtilPercent;
	}

	public String getFdvMax() {
		return fdvMax;
	}

	public void setFdvMax(String fdvMax) {
		this.fdvMax = fdvMax;
	}
}
