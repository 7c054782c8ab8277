/*
 * Checked exception raised when no workflow builder exists for a class; its message names that
 * class.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

import java.io.Serializable;

public class NoWorkflowBuilderFoundException extends Exception implements Serializable {
	private static final long serialVersionUID = 7376600326586982953L;

	public NoWorkflowBuilderFoundException(final String className) {
		super("No workflow builder found for class: " + className);
	}
}
