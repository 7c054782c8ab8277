package com.torlanix.ms.sequencer.workflow.core;

import java.util.ArrayList;
import java.util.List;

import jdsu.vts.shared.transferobjects.WorkflowResults;

/**
 * ResultCollection is a simple collection of WorkflowResults objects. It
 * provides both threads stable snapshot operation and add operation
 * 
 */
public class ResultCollection {
	/**
	 * the private data store of results
	 */
	private List<WorkflowResults> savedResults = new ArrayList<WorkflowResults>();

	/**
	 * Get the copy of all results
	 * 
	 * @return
	 */
	public List<WorkflowResults> getAll() {
		// The list itself is the lock, so getAll, tailFrom, save and clear never interleave.
		// Callers get a copy that later saves do not change.
		synchronized (savedResults) {
			// return a copy for the safeness
			return new ArrayList<WorkflowResults>(savedResults);
		}
	}

	/**
	 * Ges a list of results from specific point and till the end of the
	 * collection
	 * 
	 * @param from
	 * @return
	 */
	public List<WorkflowResults> tailFrom(int from) {
		synchronized (savedResults) {
			// A start outside 0..size-1 gives an empty list instead of an exception. With 3
			// results, from=3 or from=-1 both give an empty list.
			if (from < 0 || from >= savedResults.size()) {
				return new ArrayList<WorkflowResults>();
			} else {
				return new ArrayList<WorkflowResults>(savedResults.subList(from,
						savedResults.size()));
			}
		}
	}

	/**
	 * Saves a new results object in the collection
	 * 
	 * @param result
	 */
	public void save(WorkflowResults result) {
		synchronized (savedResults) {
			try {
				// The result's clone() is stored rather than the caller's object. When
				// CloneNotSupportedException is thrown, nothing is added.
				savedResults.add((WorkflowResults) result.clone());
			} catch (CloneNotSupportedException ex) {
				// skip the cloning. very straight forward class;
			}
		}
	}

	/**
	 * Clears the collection
	 */
	public void clear() {
		synchronized (savedResults) {
			savedResults.clear();
		}
	}
}
