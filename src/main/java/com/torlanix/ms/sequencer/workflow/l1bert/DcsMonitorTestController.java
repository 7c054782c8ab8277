/*
 * Drives a monitor-mode DCS test. connectDcs sends one monitor request with dual FAD and EF split
 * direction, then copies the engine's connside into connSideAID. execute clears BERT statistics
 * for two consecutive DS1 numbers. connectDcs, execute and destroy share the controller's lock and
 * the destroyed check, so none of them works on a controller that is already torn down.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import jdsu.vts.shared.transferobjects.L1BertParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DcsMonitorTestController extends ControllerBase {

	private static final Logger log = LoggerFactory.getLogger(DcsMonitorTestController.class);

	public DcsMonitorTestController(DcsEngine dcsEngine, BertEngine bertEngine, L1BertParameters params) {
		super(dcsEngine, bertEngine, params);
		log.info("constructor created DcsMonitorController\n");
	}

	public void connectDcs() throws WorkflowAbortedException {
		log.info("connectDcs DcsMonitorController");

		synchronized(this) {
		    if (super.destroyed) {
			    log.info("connectDcs: already destroyed");
			    return;
		    }

		    try {
				    // Unlike the manual controller, no split follows; the circuit keeps these
				    // values until disconnectDcs rewrites them.
				    testConfiguration.getDcsCircuit().setTestport(getTestPortNum());
				    testConfiguration.getDcsCircuit().setFad(FadType.FAD_DUAL.getValue());
				    testConfiguration.getDcsCircuit().setSplitdirection(SplitType.SPLIT_EF.getValue());
				    testConfiguration.getDcsCircuit().setDs0circuittype("DDS");
				    testConfiguration.getDcsCircuit().setLinkassociation("0");
				    testConfiguration.getDcsCircuit().setMju("0");
				    testConfiguration.getDcsCircuit().setTestgroupnpc("0");
				    testConfiguration.getDcsCircuit().setChannel(1);
				    testConfiguration.getDcsCircuit().setTapnumber(1);
				    super.dcsEngine.monitor(testConfiguration.getDcsCircuit());
				  
				    // If monitor returned early because testId is 0, connside keeps its earlier
				    // value, which may be null.
				    setConnSideAID(dcsEngine.getConnside());
				    Thread.sleep(1000);
			  
			} catch (Exception e) {
			    	log.error("workflowId="+workflowId, e);
			    	throw new WorkflowAbortedException(workflowId, e.getMessage());
		    }
		}
		log.info("connectDcs done DcsMonitorController\n");
		Utils.updateStatus(workflowId, "DCS Monitor(EF) command completed.");	
	}

	public void execute() throws WorkflowAbortedException {
		log.info("execute");
	
		synchronized(this) {
		    if (super.destroyed) {
			    log.info("execute: already destroyed");
			    return;
		    }
			
		    try {
		        // Clears the allocated DS1 and the next number. For example, ds1No 5 clears 5 and
		        // 6.
		        super.bertEngine.clearStats(super.ds1No);
		        super.bertEngine.clearStats(super.ds1No+1);
			    log.info("execute: clear-stats done");
			    // An interrupted sleep aborts the workflow just as an engine failure does.
			    Thread.sleep(1000);

		    } catch (InterruptedException | TestEngineFailureException e) {
		    	log.error("workflowId="+workflowId, e);
		    	throw new WorkflowAbortedException(workflowId, e.getMessage());
			}
	    }
		log.info("execute done DcsMonitorTestController\n");
	}

	public void destroy() throws WorkflowAbortedException {
		log.info("destroy");

		// The same lock as connectDcs and execute, so teardown waits for a running connect or
		// clear-stats step to finish.
		synchronized(this) {
		    if (super.destroyed) {
			    log.info("already destroyed");
			    return;
		    }
		    super.destroy();
		}
		log.info("destroy done DcsMonitorTestController\n");
	}
}
