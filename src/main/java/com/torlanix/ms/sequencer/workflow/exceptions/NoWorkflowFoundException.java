/*
 * Checked exception raised when no workflow matches an identifier, which its message reports as a
 * URI.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

import java.io.Serializable;

public class NoWorkflowFoundException extends Exception implements Serializable {
	private static final long serialVersionUID = 1877431174589210870L;

	public NoWorkflowFoundException(final String id) {
		super("No workflow found with URI: " + id);
	}
}
