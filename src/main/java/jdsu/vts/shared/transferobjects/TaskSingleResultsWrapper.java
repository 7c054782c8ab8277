package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskSingleResultsWrapper {
	
	/**
	 * This starts non-null, so the getter returns an empty TaskResults until replaced.
	 */
	private TaskResults taskResults = new TaskResults();

	
	// get value of taskResults
	public TaskResults gettaskresults() {
		return this.taskResults;
	}

    // set value of taskResults for this object
	public void setTaskResults(TaskResults report) 
	{
		this.taskResults=report;
	}


}
