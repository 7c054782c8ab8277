/*
 * Wraps the action status of an RFC 2544 reply under the single key "rfc2544:output", read and set
 * through the two methods of the Output interface.
 */
package jdsu.vts.shared.transferobjects;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonProperty;

public class RFC2544Output implements Output {
	@XmlAttribute(name = "rfc2544:output") @JsonProperty(value = "rfc2544:output")
	private LMAPOutputActionStatus actionStatus;
	
	public RFC2544Output(){		
	}

	@Override
	public LMAPOutputActionStatus getActionStatus() {
		return actionStatus;
	}


	@Override
	public void setActionStatus(LMAPOutputActionStatus actionStatus) {
		this.actionStatus = actionStatus;
	}
		
}
