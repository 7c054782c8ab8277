package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowFoundException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowExistsException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowStateConflictException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jdsu.vts.shared.transferobjects.WorkflowState;

/**
 * Base workflow manager implementation to manage workflows
 *
 */
public abstract class WorkflowManagerBase implements WorkflowManager 
{
    /**
     * The workflows of this process, shared by every manager so that getWorkflowFormId finds them.
     */
    private static final ConcurrentHashMap<String, Workflow> workflows = new ConcurrentHashMap<String, Workflow>();

    /**
     * Constructor
     */
    public WorkflowManagerBase() 
    {
    }

    /**
     * The workflow registered under id, or null when there is none.
     */
    public static Workflow getWorkflowFormId(String id) 
    {
        return workflows.get(id);
    }

    @Override
    public final void addWorkflow(Workflow workflow, String id)
            throws WorkflowExistsException 
    {
        // A null workflow, the same instance under another id, and a duplicate id are all rejected
        // with WorkflowExistsException.
        if ((workflow == null)
                || workflows.containsValue(workflow)
                || workflows.containsKey(id)) 
        {
            throw new WorkflowExistsException(id);
        } else 
        {
            // The state is set to STOPPED under the workflow's own monitor before the workflow
            // becomes visible in the map.
            synchronized (workflow) 
            {
                workflow.setState(WorkflowState.State.STOPPED);
            }
            workflows.put(id, workflow);
        }
    }

    @Override
    public final Workflow removeWorkflow(String id) 
            throws NoWorkflowFoundException 
    {
        // Throws NoWorkflowFoundException if the id is unknown.
        Workflow workflow = getWorkflow(id);
        try 
        {
            stopWorkflow(workflow);
        } catch (WorkflowStateConflictException e) 
        {
            // Ignore
        }
        return workflows.remove(id);
    }

    @Override
    public final Workflow getWorkflow(String id) 
    throws NoWorkflowFoundException 
    {
        // An unknown id is reported as an exception rather than a null return.
        if (!workflows.containsKey(id)) 
        {
            throw new NoWorkflowFoundException(id);
        }
        return workflows.get(id);
    }

    @Override
    public final void runWorkflow(String id)
            throws NoWorkflowFoundException,
            WorkflowStateConflictException 
    {
        Workflow workflow = getWorkflow(id);
        runWorkflow(workflow);
    }

    @Override
    public final void stopWorkflow(String id) 
            throws NoWorkflowFoundException,
            WorkflowStateConflictException 
    {
        Workflow workflow = getWorkflow(id);
        stopWorkflow(workflow);
    }

    /**
     * Custom implementation for running workflow
     *
     * @param workflow to start
     * @throws WorkflowStateConflictException if workflow is not in a runnable
     * state
     */
    protected abstract void runWorkflow(Workflow workflow)
            throws WorkflowStateConflictException;

    /**
     * Custom implementation for stopping a workflow. If the current workflow
     * state is abnormal and cannot be stopped, a WorkflowStateConflictException
     * will be thrown.
     *
     * @param workflow to stop
     * @throws WorkflowStateConflictException if workflow state is not
     * stoppable.
     */
    protected abstract void stopWorkflow(Workflow workflow)
            throws WorkflowStateConflictException;
    
    @Override
    public List<String> getAllWorkflowIds()
    {
    	// Returns a copy, so callers may change the list without affecting the registry.
    	List<String> workflowIdList = new ArrayList<>(workflows.keySet());
    	return workflowIdList;
    }
}
