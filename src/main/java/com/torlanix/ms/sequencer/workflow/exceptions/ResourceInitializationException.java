package com.torlanix.ms.sequencer.workflow.exceptions;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;

import java.io.Serializable;

/**
 * This class represents an exception that signifies the the subject workflow failed to initialize its associated resources.
 */
public class ResourceInitializationException extends Exception implements Serializable {
	private static final long serialVersionUID = 961498583652634893L;

	/**
	 * The message is logged to the given workflow's logger when this is built. The workflow is
	 * then marked ABORTED and keeps this message.
	 */
	public ResourceInitializationException(final String id, final String message) {
		super(message);
		
		// Log the message
		WorkflowLogger.getLogger(id).info(this.getMessage());
	}
}
