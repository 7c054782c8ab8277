/*
 * Checked exception reporting that a workflow's current state conflicts with the requested action.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

import java.io.Serializable;

import jdsu.vts.shared.transferobjects.WorkflowState;

public class WorkflowStateConflictException extends Exception implements Serializable {
	private static final long serialVersionUID = -15397178971682176L;

	public WorkflowStateConflictException(final String id, final WorkflowState.State state) {
		// The message includes the id and the state's text, and state must not be null because
		// toString is called on it.
		super("Workflow " + id + " is in conflicting state: " + state.toString());
	}
	
}
