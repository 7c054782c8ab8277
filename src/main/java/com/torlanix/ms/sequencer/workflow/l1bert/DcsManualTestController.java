/*
 * Drives a manual DCS test. connectDcs sends a monitor request and then a split request on the
 * shared circuit object. Both run under the controller's lock and are skipped once the controller
 * is destroyed. execute blocks until its thread is interrupted. destroy runs the base teardown at
 * most once successfully.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import jdsu.vts.shared.transferobjects.L1BertParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DcsManualTestController extends ControllerBase {

	private static final Logger log = LoggerFactory.getLogger(DcsManualTestController.class);

	public DcsManualTestController(DcsEngine dcsEngine, BertEngine bertEngine, L1BertParameters params) {
		super(dcsEngine, bertEngine, params);
		log.info("constructor created DcsManualTestController\n");
	}

	/**
	 * Both requests reuse testConfiguration's circuit. The second block nulls most fields the
	 * first one set, so the split carries only test port, split direction E and tap number.
	 */
	public void connectDcs() throws WorkflowAbortedException {
		log.info("connectDcs DcsManualTestController");

		// The same lock guards destroy, so connect and teardown never interleave. A controller
		// already destroyed connects nothing.
		synchronized(this) {
		    if (super.destroyed) {
			    log.info("already destroyed");
			    return;
		    }

		    try {
			    // getTestPortNum is asked again before each request and yields -1 if the
			    // ResourceManager lookup fails.
			    testConfiguration.getDcsCircuit().setTestport(getTestPortNum());
			    testConfiguration.getDcsCircuit().setFad(FadType.FAD_SINGLE.getValue());
			    testConfiguration.getDcsCircuit().setSplitdirection(SplitType.SPLIT_E.getValue());
			    testConfiguration.getDcsCircuit().setDs0circuittype("DDS");
			    testConfiguration.getDcsCircuit().setLinkassociation("0");
			    testConfiguration.getDcsCircuit().setMju("0");
			    testConfiguration.getDcsCircuit().setTestgroupnpc("0");
			    testConfiguration.getDcsCircuit().setChannel(1);
			    testConfiguration.getDcsCircuit().setTapnumber(1);
			    // A successful monitor marks the DCS engine active, which is what lets
			    // disconnectDcs later send a real stop.
			    super.dcsEngine.monitor(testConfiguration.getDcsCircuit());
				Thread.sleep(1000);
		    } catch (Exception e) {
			    log.error("workflowId="+workflowId, e);
			    throw new WorkflowAbortedException(workflowId, e.getMessage());
		    }
		    log.info("connectDcs done DcsManualTestController\n");

		    log.info("connectDcs DcsManualTestController");
		    try {
			    testConfiguration.getDcsCircuit().setTestport(getTestPortNum());
			    testConfiguration.getDcsCircuit().setSplitdirection(SplitType.SPLIT_E.getValue());
			    testConfiguration.getDcsCircuit().setSeldigroup(null);
			    testConfiguration.getDcsCircuit().setTapnumber(1);
			    testConfiguration.getDcsCircuit().setFad(null);
			    testConfiguration.getDcsCircuit().setDs0circuittype(null);
			    testConfiguration.getDcsCircuit().setLinkassociation(null);
			    testConfiguration.getDcsCircuit().setMju(null);
			    testConfiguration.getDcsCircuit().setTestgroupnpc(null);
			    testConfiguration.getDcsCircuit().setChannel(null);
			    // A successful split updates the engine's connside, but this controller does not
			    // copy it into connSideAID.
			    super.dcsEngine.split(testConfiguration.getDcsCircuit());
			    Thread.sleep(1000);
		    } catch (Exception e) {
			    log.error("workflowId="+workflowId, e);
			    throw new WorkflowAbortedException(workflowId, e.getMessage());
		    }
		}
		log.info("connectDcs done DcsManualTestController\n");
	}	

	/**
	 * Never returns normally; only an interrupt ends the loop, and that surfaces as
	 * WorkflowAbortedException. It holds no lock, so destroy can run while it waits.
	 */
	public void execute() throws WorkflowAbortedException {
		log.info("execute");	
		
		try{
			while(true){
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			log.error("workflowId="+workflowId, e);
			throw new WorkflowAbortedException(workflowId, e.getMessage());
		}
	}

	public void destroy() throws WorkflowAbortedException {
		log.info("destroy");

		synchronized(this) {
		    // destroyed turns true only if the base teardown finishes every step, so a teardown
		    // that failed partway runs again on the next call.
		    if (super.destroyed) {
			    log.info("already destroyed");
			    return;
		    }
		    super.destroy();
		}
		log.info("destroy done DcsManualTestController\n");
	}
}
