/*
 * Holds the layer 2 addressing for an RFC 2544 run: how the far device is picked, its MAC address
 * or name, and a TOS/DSCP value, all as text bound to hyphenated keys.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.constraints.Pattern;
import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RFC2544L2Config {

	@XmlAttribute(name = "device-selection-method") @JsonProperty(value = "device-selection-method")
	private String deviceSelectionMethod;
	
	@XmlAttribute(name = "destination-mac") @JsonProperty(value = "destination-mac")
	@Pattern(regexp="(^$|^[0-9a-fA-F][02468aceACE](:[0-9a-fA-F]{2}){5}$)")
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private String destinationMac;
	
	@XmlAttribute(name = "destination-name") @JsonProperty(value = "destination-name")
	private String destinationName;
	
	@XmlAttribute(name = "tos-or-dscp") @JsonProperty(value = "tos-or-dscp")
	private String tosOrDscp;
	
	public RFC2544L2Config(){		
	}

	public String getDeviceSelectionMethod() {
		return deviceSelectionMethod;
	}

	public void setDeviceSelectionMethod(String deviceSelectionMethod) {
		this.deviceSelectionMethod = deviceSelectionMethod;
	}

	public String getDestinationMac() {
		return destinationMac;
	}

	public void setDestinationMac(String destinationMac) {
		this.destinationMac = destinationMac;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getTosOrDscp() {
		return tosOrDscp;
	}

	public void setTosOrDscp(String tosOrDscp) {
		this.tosOrDscp = tosOrDscp;
	}
}
