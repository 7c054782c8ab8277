/*
 * A minimal Workflow used as a stand-alone test case: it registers under the name testworkflow and
 * does almost no work. initialize saves two empty status updates, parameter parsing accepts any
 * document, and the resource check returns null. A run just sleeps for about 30 seconds, and every
 * cleanup and abort hook does nothing.
 */
package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.util.HashMap;
import java.util.List;

import jdsu.vts.shared.transferobjects.WorkflowStatusUpdate;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class TestWorkflow extends WorkflowBase {
    public TestWorkflow() {
        super("testworkflow", "test");
    }

    @Override
    public void initialize(String id) throws ResourceInitializationException{
        try {
            // Two empty updates are saved one after another; a WorkflowAbortedException from
            // either is caught, so initialize never throws.
            saveResults(new WorkflowStatusUpdate());
            saveResults(new WorkflowStatusUpdate());
        } catch (WorkflowAbortedException e) {

        }
    }

    @Override
    public boolean parseJsonParameters(String paramsDoc, String workflowName, List<TaskResultsConfigurationTemplate> requestedResultsList) throws ParameterValidationException, JsonParseException, JsonMappingException {
        // Returns true for any document, without reading it or the requested results.
        return true;
    }

    @Override
    public String checkResources(HashMap<String, Object> listTaskRes) {
        return null;
    }

    @Override
    public Object getParameters() {
        return new Object();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void cleanUpDevice() {

    }

    @Override
    protected void myRun() throws InterruptedException, WorkflowAbortedException, ResourceInitializationException {
        for(int i=0; i<60; i++) {
            // 60 sleeps of 500 ms give about 30 seconds; an interrupt ends the run at once with
            // InterruptedException.
            Thread.sleep(500);
        }
    }

    @Override
    protected void myAbort() throws InterruptedException, WorkflowAbortedException {

    }

    @Override
    protected void myClear() {

    }

}
