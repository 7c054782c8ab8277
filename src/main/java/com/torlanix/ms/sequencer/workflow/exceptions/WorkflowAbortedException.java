package com.torlanix.ms.sequencer.workflow.exceptions;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;

import java.io.Serializable;

/**
 * This class represents an exception thrown when a workflow cannot recover from a failure condition and must permanently abort.
 */
public class WorkflowAbortedException extends Exception implements Serializable {
	private static final long serialVersionUID = -8092393079344348607L;
	
	/**
	 * The reason is logged when this is built. If thrown out of run(), the workflow is marked
	 * ABORTED and keeps this message.
	 */
	public WorkflowAbortedException(final String id, final String message) {
		super(message);
		
		// Log the error
		WorkflowLogger.getLogger(id).info("Workflow aborted. Reason: " + message);
	}
}
