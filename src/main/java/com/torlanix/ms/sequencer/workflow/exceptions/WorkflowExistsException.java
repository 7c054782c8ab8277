/*
 * Checked exception raised when a workflow id is already in use; the message names that id.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

import java.io.Serializable;

public class WorkflowExistsException extends Exception implements Serializable {
	private static final long serialVersionUID = 725522906836875677L;

	public WorkflowExistsException(final String id) {
		super("Workflow " + id + " already exists");
	}
}
