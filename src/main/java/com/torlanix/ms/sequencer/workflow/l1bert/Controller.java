/*
 * Declares the lifecycle an L1 BERT test controller offers, from initialization and configuration
 * through signal checking, DCS connection, execution and result retrieval to disconnection and
 * teardown. Every lifecycle step reports failure as WorkflowAbortedException; only the two string
 * accessors cannot throw it.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import jdsu.vts.shared.transferobjects.EngineL1BertResults;

public interface Controller
{

    public void initialize(String type) throws WorkflowAbortedException;

    public void config() throws WorkflowAbortedException;

    public void checkSignal() throws WorkflowAbortedException;

    public void connectDcs() throws WorkflowAbortedException;

    public void execute() throws WorkflowAbortedException;

    public String getLatestMessage();

    public EngineL1BertResults getResults() throws WorkflowAbortedException;

    public void disconnectDcs() throws WorkflowAbortedException;

    public void destroy() throws WorkflowAbortedException;

    public String getConnSideAID();
}
