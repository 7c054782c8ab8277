package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowBuilderFoundException;

/**
 * The ServerEngine has factory methods
 * 
 */
public interface WorkflowFactory {
	/**
	 * Build API that create workflow object from type and user assigned id
	 * 
	 * @param name
	 * @param id
	 * @return
	 * @throws NoWorkflowBuilderFoundException
	 */
	public Workflow build(String name, String id)
			throws NoWorkflowBuilderFoundException;
}
