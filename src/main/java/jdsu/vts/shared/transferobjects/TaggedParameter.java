/*
 * An encapsulation parameter typed "tagged" in JSON that carries an id, a priority, a DEI flag and
 * an encapsulation string as plain bean properties, with no validation or defaults.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("tagged")
public class TaggedParameter extends EncapsulationParameter {

	public TaggedParameter()
	{		
	}
	
	/**
	 * Stores all four values as given; encapStr stays an unchecked string, unlike SVlanParameter,
	 * which can parse its TPID into an enum.
	 */
	public TaggedParameter(int id, int priority, boolean isDeiEnabled, String encapStr)
	{
		this.id = id;
		this.priority = priority;
		this.isDeiEnabled = isDeiEnabled;
		this.encapStr = encapStr;
	}
	
	private int id;
	
	public int getId() 
	{
		return id;
	}
	
	public void setId(int id) 
	{
		this.id = id;
	}
	
	private int priority;

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority) 
	{
		this.priority = priority;
	}
	
	private boolean isDeiEnabled;

	public boolean isDeiEnabled() 
	{
		return isDeiEnabled;
	}

	public void setDeiEnabled(boolean isDeiEnabled) 
	{
		this.isDeiEnabled = isDeiEnabled;
	}

	private String encapStr;

	public String getEncapStr() 
	{
		return encapStr;
	}

	public void setEncapStr(String encapStr) 
	{
		this.encapStr = encapStr;
	}
}
