/*
 * A class-of-service value given as a DSCP code; getValue() returns that code but is hidden from
 * JSON, so the code is written once, as dscp.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("dscp")
public class DSCPParameter extends ClassOfServiceParameter{
	private int dscp;

	public void setDscp(int dscp){
		this.dscp = dscp;
	}
	
	public int getDscp(){
		return this.dscp;
	}
	
    @JsonIgnore
    @Override
    public int getValue() {
        return this.dscp;
    }
}
