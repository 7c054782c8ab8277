/*
 * A class-of-service parameter typed "tos" in JSON; getValue returns the tos field but is
 * JSON-ignored, so the number is written only once, as tos.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("tos")
public class TOSParameter extends ClassOfServiceParameter {
	
	private int tos;

	public void setTos(int tos) 
	{
		this.tos = tos;
	}
	
	public int getTos()
	{
		return tos;
	}

	@JsonIgnore
	@Override
	public int getValue()
	{
		return tos;
	}
}
