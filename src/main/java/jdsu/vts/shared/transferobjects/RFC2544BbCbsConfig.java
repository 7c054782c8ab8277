/*
 * Jackson builds this through the no-argument constructor and fills the annotated fields, creating
 * the nested back-to-back and CBS objects from their own JSON objects.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Back-to-back and CBS sub-test settings of an RFC 2544 task ("bb-cbs" in the config). Either
 * part may be absent (null), which skips that sub-test. Unknown keys are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RFC2544BbCbsConfig {
	/**
	 * Absent boolean keys leave these false.
	 */
	@JsonProperty(value = "show-pass-fail")
	private boolean showPassFail;

	@JsonProperty(value = "skip-if-throughput-pass")
	private boolean skipIfThroughputPass;

	/**
	 * A JSON null or a missing key leaves this null, so check it before reading the nested values.
	 */
	@JsonProperty(value = "back-to-back")
	private RFC2544BackToBackConfig backToBackConfig;

	@JsonProperty(value = "cbs")
	private RFC2544CbsConfig cbsConfig;

	public RFC2544BbCbsConfig() {
	}

	public boolean getShowPassFail() {
		return showPassFail;
	}

	public boolean getSkipIfThroughputPass() {
		return skipIfThroughputPass;
	}

	public RFC2544BackToBackConfig getBackToBackConfig() {
		return backToBackConfig;
	}

	public RFC2544CbsConfig getCbsConfig() {
		return cbsConfig;
	}
}
