/*
 * Jackson fills the three text fields through the no-argument constructor; there are no setters,
 * so the values stay as read.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * CBS (committed burst size) settings inside "bb-cbs". Every value is text, parsed by the
 * workflow; absent keys stay null and unknown keys are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RFC2544CbsConfig {
	@JsonProperty(value = "trials")
	private String trials;

	@JsonProperty(value = "burst-size")
	private String burstSize;

	/**
	 * The multiplier stays text too, so "1.5" is not checked as a number until the workflow parses
	 * it.
	 */
	@JsonProperty(value = "burst-size-multiplier")
	private String burstSizeMultiplier;

	public RFC2544CbsConfig() {
	}

	public String getTrials() {
		return trials;
	}

	public String getBurstSize() {
		return burstSize;
	}

	public String getBurstSizeMultiplier() {
		return burstSizeMultiplier;
	}
}
