package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowFoundException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowExistsException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowStateConflictException;

import java.util.List;

/**
 * The WorkflowManager is the main workhouse for the SeqSevrer it manages the
 * workflows
 * 
 */
public interface WorkflowManager {
	/**
	 * Add workflow object to manager runner
	 * 
	 * @param workflow
	 * @param id
	 * @throws WorkflowExistsException
	 */
	public void addWorkflow(Workflow workflow, String id)
			throws WorkflowExistsException;

	/**
	 * remove workflow by id
	 * 
	 * @param id
	 * @throws NoWorkflowFoundException
	 */
	public Workflow removeWorkflow(String id) throws NoWorkflowFoundException;

	/**
	 * get workflow object specific running id
	 * 
	 * @param id
	 * @return
	 */
	public Workflow getWorkflow(String id) throws NoWorkflowFoundException;

	/**
	 * Start workflow
	 * 
	 * @param id
	 * @throws NoWorkflowFoundException
	 * @throws WorkflowStateConflictException
	 */
	public void runWorkflow(String id) throws NoWorkflowFoundException,
			WorkflowStateConflictException;

	/**
	 * stop workflow
	 * 
	 * @param id
	 * @throws NoWorkflowFoundException
	 * @throws WorkflowStateConflictException
	 */
	public void stopWorkflow(String id) throws NoWorkflowFoundException,
			WorkflowStateConflictException;

	/**
	 * Get all workflow id from manager
	 * 
	 * @return
	 */
	public List<String> getAllWorkflowIds();
}
