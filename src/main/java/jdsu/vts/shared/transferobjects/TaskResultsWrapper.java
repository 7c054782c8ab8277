package jdsu.vts.shared.transferobjects;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

// this class provides an Object wrapper around a list of TaskResults objects
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskResultsWrapper {
	
	private List<TaskResults> taskResults = new ArrayList<TaskResults>();

	
	// get value of taskResults
    public List<TaskResults> gettaskresults() {
		return this.taskResults;
	}

    // set value of taskResults for this object
	public void setTaskResults(List<TaskResults> report) 
	{
		this.taskResults=report;
	}
	// to add values in the taskresult list
	public void addTaskResultsToList(TaskResults tr) {                
		this.taskResults.add(tr);
	}


}
