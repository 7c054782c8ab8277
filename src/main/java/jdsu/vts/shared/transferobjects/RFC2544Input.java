/*
 * Wraps the input action of an RFC 2544 request under the single key "rfc2544:input", exposed
 * through the getAction and setAction methods of the Input interface.
 */
package jdsu.vts.shared.transferobjects;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonProperty;

public class RFC2544Input implements Input {
	@XmlAttribute(name = "rfc2544:input") @JsonProperty(value = "rfc2544:input")
	private LMAPInputAction action;

	public RFC2544Input() {
	}

	@Override
	public LMAPInputAction getAction() {
		return action;
	}

	@Override
	public void setAction(LMAPInputAction action) {
		this.action = action;
	}

}
