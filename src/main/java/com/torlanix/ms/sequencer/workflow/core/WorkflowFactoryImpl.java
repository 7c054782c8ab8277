/*
 * Maps a workflow type string to a new workflow, passing the caller's id and reusing the type
 * string as the workflow's name. The type strings "y1564", "rfc2544", "truespeed", "l1bert" and
 * "upgrade" each map to one workflow class. Any other type throws NoWorkflowBuilderFoundException.
 */
package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowBuilderFoundException;
import com.torlanix.ms.sequencer.workflow.l1bert.L1BertWorkflow;
import com.torlanix.ms.sequencer.workflow.rfc2544.RFC2544Workflow;
import com.torlanix.ms.sequencer.workflow.truespeed.TruespeedWorkflow;
import com.torlanix.ms.sequencer.workflow.upgrade.UpgradeWorkflow;
import com.torlanix.ms.sequencer.workflow.y1564.Y1564Workflow;

/**
 * Default implementation of WorkflowFactory
 *
 */
public class WorkflowFactoryImpl
    implements WorkflowFactory
{  
    @Override
    public Workflow build(String type, String id)
        throws NoWorkflowBuilderFoundException
    {
         // Matching is exact and case-sensitive, so "Y1564" is rejected; a null type throws
         // NullPointerException here instead of the builder exception.
         if (type.equals("y1564")) 
        {
            return new Y1564Workflow(id, type);
        } else if (type.equals("rfc2544")) 
        {
        	return new RFC2544Workflow(id, type);
        } else if (type.equals("truespeed")) 
        {
        	return new TruespeedWorkflow(id, type);
        } else if (type.equals("l1bert")) 
        {
        	return new L1BertWorkflow(id, type);
        } else if (type.equals("upgrade")) 
        {
        	return new UpgradeWorkflow(id, type);
        } 
        
        throw new NoWorkflowBuilderFoundException(type);   
    }
}
