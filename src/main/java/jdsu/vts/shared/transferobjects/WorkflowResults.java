/*
 * Abstract base for result messages. Jackson writes a "type" property holding the subclass's type
 * name next to the shared timestamp, and reads "type" back to choose among the listed subclasses.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="type")
@JsonSubTypes({
    @JsonSubTypes.Type(value=WorkflowStatusUpdate.class),
    @JsonSubTypes.Type(value=Y1564Results.class),
    @JsonSubTypes.Type(value=Y1564LiveUpdate.class),
    @JsonSubTypes.Type(value=SystemSnapshot.class),
})
public abstract class WorkflowResults implements Cloneable {
	@JsonProperty("timestamp")	
	private long time;

    // Public, so any result can be copied; Object.clone makes a shallow copy of the fields.
    @Override
    public Object clone() throws CloneNotSupportedException {
		return super.clone();
    }
    
    public long getTime() {
    	return time;
    }
    
    public void setTime(long time) {
    	this.time = time;
    }
}
