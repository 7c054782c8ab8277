/*
 * One page of test definitions in JSON: start_index gives the page's offset,
 * total_definition_count the size of the whole set, and definitions the page's items. The
 * no-argument constructor leaves definitions null rather than empty.
 */
package jdsu.vts.shared.transferobjects;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class TestDefinitionList {

	public TestDefinitionList()
	{
		this.startIndex = 0;
		this.totalDefinitionCount = 0;
		this.definitions = null;
	}

	public TestDefinitionList(int startIndex, long totalDefinitionCount, List<TestDefinition> definitions)
	{
		this.startIndex = startIndex;
		this.totalDefinitionCount = totalDefinitionCount;
		this.definitions = definitions;
	}

	@JsonProperty("start_index")
	private int startIndex;

	public int getStartIndex() 
	{
		return startIndex;
	}
	public void setStartIndex(int startIndex) 
	{
		this.startIndex = startIndex;
	}

	@JsonProperty("total_definition_count")
	private long totalDefinitionCount;

	public long getTotalDefinitionCount() 
	{
		return totalDefinitionCount;
	}
	/**
	 * Takes an int although the field is a long, so a count set this way is limited to the int
	 * range; the constructor accepts a full long.
	 */
	public void setTotalDefinitionCount(int totalDefinitionCount)
	{
		this.totalDefinitionCount = totalDefinitionCount;
	}

	private List<TestDefinition> definitions;

	public List<TestDefinition> getDefinitions()
	{
		return this.definitions;
	}
	public void setDefinitions(List<TestDefinition> definitions)
	{
		this.definitions = definitions;
	}
}
