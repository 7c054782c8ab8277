/*
 * Checked exception that carries an ErrorBase describing failed parameter validation, and logs the
 * rejection and those errors to the GLOBAL workflow logger while it is being constructed.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;

import jdsu.vts.shared.transferobjects.ErrorBase;

public class ParameterValidationException extends Exception {
	
	private ErrorBase errors;
	
	//---------------------------------------------------------------------------------------------
	public ParameterValidationException(final ErrorBase errors) {
		this.errors = errors;
		
		// Log error
		WorkflowLogger.getLogger("GLOBAL").info("Workflow rejected due to validation failure:");
		// The constructor calls toString on errors, so errors must not be null.
		WorkflowLogger.getLogger("GLOBAL").info(errors.toString());
	}
	
	//---------------------------------------------------------------------------------------------
	public ErrorBase getErrors() {
		return errors;
	}
	
}
