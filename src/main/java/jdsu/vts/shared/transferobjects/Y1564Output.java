/*
 * Output wrapper holding one LMAP action status under the name "y1564:output" in JSON and XML; the
 * status stays null until set.
 */
package jdsu.vts.shared.transferobjects;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonProperty;

public class Y1564Output implements Output {
    @XmlAttribute(name = "y1564:output")
    @JsonProperty("y1564:output")
    private LMAPOutputActionStatus actionStatus;
    
    public LMAPOutputActionStatus getActionStatus() {
        return this.actionStatus;
    }

    public void setActionStatus(LMAPOutputActionStatus actionStatus) {
        this.actionStatus = actionStatus;
    }
}
