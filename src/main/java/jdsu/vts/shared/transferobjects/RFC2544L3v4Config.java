/*
 * Holds the IPv4 layer settings for an RFC 2544 run: destination address, TOS/DSCP value and a TOS
 * filter switch, each kept as text under its hyphenated key.
 */
package jdsu.vts.shared.transferobjects;

import javax.validation.constraints.Pattern;
import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RFC2544L3v4Config {

	@XmlAttribute(name = "destination-ip") @JsonProperty(value = "destination-ip")
	@Pattern(regexp="(^$|^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$)")
	private String destinationIp;
	
	@XmlAttribute(name = "tos-or-dscp") @JsonProperty(value = "tos-or-dscp")
	private String tosOrDscp;
	
	@XmlAttribute(name = "filter-on-tos") @JsonProperty(value = "filter-on-tos")
	private String filterOnTos;

	public RFC2544L3v4Config(){
		
	}

	public String getDestinationIp() {
		return destinationIp;
	}

	public void setDestinationIp(String destinationIp) {
		this.destinationIp = destinationIp;
	}

	public String getTosOrDscp() {
		return tosOrDscp;
	}

	public void setTosOrDscp(String tosOrDscp) {
		this.tosOrDscp = tosOrDscp;
	}

	public String getFilterOnTos() {
		return filterOnTos;
	}

	public void setFilterOnTos(String filterOnTos) {
		this.filterOnTos = filterOnTos;
	}
	
}
