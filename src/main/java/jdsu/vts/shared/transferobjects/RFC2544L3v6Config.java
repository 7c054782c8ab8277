/*
 * Holds the IPv6 layer settings for an RFC 2544 run: destination address, traffic class, flow
 * label and hop limit. Each is bound as text to its hyphenated key, and unknown JSON keys are
 * ignored.
 */
package jdsu.vts.shared.transferobjects;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RFC2544L3v6Config {
	
	/**
	 * Unlike the IPv4 destination, this address has no pattern, so any string, including an empty
	 * one, passes validation.
	 */
	@XmlAttribute(name = "destination-ip") @JsonProperty(value = "destination-ip")
	private String destinationIp;
	
	@XmlAttribute(name = "traffic-class") @JsonProperty(value = "traffic-class")
	private String trafficClass;
	
	@XmlAttribute(name = "flow-label") @JsonProperty(value = "flow-label")
	private String flowLabel;
	
	/**
	 * Stored as text; this class does no numeric parsing or range check.
	 */
	@XmlAttribute(name = "hop-limit") @JsonProperty(value = "hop-limit")
	private String hopLimit;

	public RFC2544L3v6Config(){
	}

	public String getDestinationIp() {
		return destinationIp;
	}

	public void setDestinationIp(String destinationIp) {
		this.destinationIp = destinationIp;
	}

	public String getTrafficClass() {
		return trafficClass;
	}

	public void setTrafficClass(String trafficClass) {
		this.trafficClass = trafficClass;
	}

	public String getFlowLabel() {
		return flowLabel;
	}

	public void setFlowLabel(String flowLabel) {
		this.flowLabel = flowLabel;
	}

	public String getHopLimit() {
		return hopLimit;
	}

	public void setHopLimit(String hopLimit) {
		this.hopLimit = hopLimit;
	}
	
}
