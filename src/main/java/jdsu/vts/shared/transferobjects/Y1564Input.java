/*
 * Input wrapper carrying a single LMAP input action under the name "y1564:input" in JSON and XML;
 * the action stays null until set.
 */
package jdsu.vts.shared.transferobjects;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonProperty;

public class Y1564Input implements Input {
    @XmlAttribute(name = "y1564:input")
    @JsonProperty("y1564:input")
    private LMAPInputAction action;
    
    public LMAPInputAction getAction() {
        return this.action;
    }
    
    public void setAction(LMAPInputAction action) {
        this.action = action;
    }
}
