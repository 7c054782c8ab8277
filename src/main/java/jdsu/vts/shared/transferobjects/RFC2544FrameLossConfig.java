/*
 * Carries the frame-loss subtest settings of an RFC 2544 run as a plain bean. Jackson and JAXB
 * fill it from, and write it to, the hyphenated keys on each field, and unknown JSON keys are
 * skipped rather than rejected.
 */
package jdsu.vts.shared.transferobjects;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RFC2544FrameLossConfig {	
	@XmlAttribute(name = "show-pass-fail") @JsonProperty(value = "show-pass-fail")
	private boolean showPassFail;
	
	@XmlAttribute(name = "skip-if-throughput-pass") @JsonProperty(value = "skip-if-throughput-pass")
	private boolean skipIfThroughputPass;
	
	@XmlAttribute(name = "duration") @JsonProperty(value = "duration")
	private String duration;
	
	@XmlAttribute(name = "max-percent") @JsonProperty(value = "max-percent")
	private String maxPercent;
	
	@XmlAttribute(name = "utilization-granularity") @JsonProperty(value = "utilization-granularity")
	private String utilGranularity;
	
	public RFC2544FrameLossConfig(){
		
	}

	public boolean getShowPassFail() {
		return showPassFail;
	}

	public void setShowPassFail(boolean showPassFail) {
		this.showPassFail = showPassFail;
	}

	public boolean getSkipIfThroughputPass() {
		return skipIfThroughputPass;
	}

	public void setSkipIfThroughputPass(boolean skipIfThroughputPass) {
		this.skipIfThroughputPass = skipIfThroughputPass;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	

	public String getMaxPercent() {
		return maxPercent;
	}

	public void setMaxPercent(String maxPercent) {
		this.maxPercent = maxPercent;
	}

	public String getUtilGranularity() {
		return utilGranularity;
	}

	public void setUtilGranularity(String utilGranularity) {
		this.utilGranularity = utilGranularity;
	}
	
}
