/*
 * Builds one row by appending values in call order; both Jackson versions name the list "value".
 * getValue returns the live list, not a copy.
 */
package jdsu.vts.shared.transferobjects;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One row of a TaskResults table, its values in the order of the table's headers.
 */
public class TaskResultsValueList {

	@JsonProperty("value")
	@com.fasterxml.jackson.annotation.JsonProperty("value")
	private List<String> valueList = new ArrayList<String>();

	public List<String> getValue() {
		return this.valueList;
	}

	public void addValueToList(String value) {
		this.valueList.add(value);
	}
}
