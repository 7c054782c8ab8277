/*
 * Tabular task result typed "taskresults" in JSON: a preface map of metadata, a list of column
 * headers and a list of result rows. Each collection starts empty, so the add methods work on a
 * fresh instance. The set methods replace the list itself, and the getters return the live
 * collections.
 */
package jdsu.vts.shared.transferobjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("taskresults")
public class TaskResults {

	@JsonProperty("preface")
	private Map<String,Object> prefaceMap = new HashMap<String, Object>();
	@JsonProperty("headers")
	private List<String> headersList = new ArrayList<String>();
	@JsonProperty("results")
	private List<TaskResultsValueList> resultsList = new ArrayList<TaskResultsValueList>();

	public TaskResults() {
	}

	// get preface
	public Map<String, Object> getPreface() {
		return this.prefaceMap;
	}

	// set preface
	public void setPreface(String key, Object value) {		
		// Adds or overwrites one entry rather than replacing the map, so a repeated key keeps only
		// its last value.
		this.prefaceMap.put(key,value);
	}

	// get headers
	public List<String> getHeaders() {
		return this.headersList;
	}

	// set headers
	public void setHeaders(List<String> headers) {
		// Passing null here makes a later addHeaderToList throw a NullPointerException.
		this.headersList = headers;
	}

	// add a single header
	public void addHeaderToList(String hdr) {                
		this.headersList.add(hdr);
	}

	// get results
	public List<TaskResultsValueList> getResults() {
		return this.resultsList;
	}

	// set results
	public void setResults(List<TaskResultsValueList> resultsList) {
		this.resultsList = resultsList;
	}

	// add values
	public void addValueList(TaskResultsValueList valueList) {
		this.resultsList.add(valueList);
	}

}
