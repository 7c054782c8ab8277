/*
 * Jackson creates this through the no-argument constructor and fills the annotated private fields
 * directly; with no setters, the getters return just what the JSON gave.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Back-to-back settings inside "bb-cbs". Every value is text, parsed by the workflow; absent keys
 * stay null and unknown keys are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RFC2544BackToBackConfig {
	/**
	 * Each value is kept exactly as written, so "10" and " 10" stay different until the workflow
	 * parses them.
	 */
	@JsonProperty(value = "trials")
	private String trials;

	@JsonProperty(value = "burst-duration")
	private String burstDuration;

	@JsonProperty(value = "receive-time")
	private String receiveTime;

	@JsonProperty(value = "granularity")
	private String granularity;

	public RFC2544BackToBackConfig() {
	}

	public String getTrials() {
		return trials;
	}

	public String getBurstDuration() {
		return burstDuration;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public String getGranularity() {
		return granularity;
	}
}
