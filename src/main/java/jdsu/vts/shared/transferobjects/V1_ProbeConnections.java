/*
 * With no setters, Jackson 2 fills the private fields behind the getters; absent keys leave null
 * and unknown keys are skipped.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One connection of a probe: its type (e.g. "probe") and its uri (e.g. "tcp://10.0.0.2:1234").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class V1_ProbeConnections {

	private String type;
	private String uri;

	public String getType() {
		return type;
	}

	public String getUri() {
		return uri;
	}
}
