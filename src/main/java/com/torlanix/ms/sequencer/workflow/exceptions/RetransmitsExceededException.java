package com.torlanix.ms.sequencer.workflow.exceptions;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;

import java.io.Serializable;

/**
 * This class represents an exception that signifies the the subject workflow has retransmitted packets at a rate
 * 		exceeding the configured threshold.
 */
public class RetransmitsExceededException extends Exception implements Serializable {
	private static final long serialVersionUID = 6674217283561358748L;

	/**
	 * The message is fixed. Only the id varies, and it selects which workflow's logger records the
	 * message.
	 */
	public RetransmitsExceededException(final String id) {
		super("Retransmit threshold exceeded!");
		
		// Log the message
		WorkflowLogger.getLogger(id).info(this.getMessage());
	}
}
