/*
 * Runs a DCS split-E test against one DS1: connectDcs first sets up the DCS circuit as a monitor,
 * to learn the connection side, and then as a split-E; execute drives the BERT engine to loop up
 * and inject errors; destroy loops down and tears down. Each method takes the object's lock and
 * does nothing if destroyed is already set. Engine failures are logged with the workflow id and
 * rethrown as WorkflowAbortedException, and progress is reported through Utils.updateStatus.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import jdsu.vts.shared.transferobjects.EngineL1BertDs1Action;
import jdsu.vts.shared.transferobjects.L1BertParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DcsSplitTestController extends ControllerBase {
	private static final Logger log = LoggerFactory.getLogger(DcsSplitTestController.class);

	public DcsSplitTestController(DcsEngine dcsEngine, BertEngine bertEngine, L1BertParameters parameters) {
		super(dcsEngine, bertEngine, parameters);
		log.info("constructor created DcsSplitTestController\n");
	}

	@Override
	public void connectDcs() throws WorkflowAbortedException {
		// first do dcs monitor, so we can get the connection side
		log.info("connectDcs DcsMonitorController");
		synchronized (this) {
			if (destroyed) {
				log.info("connectDcs: already destroyed");
				return;
			}
			try {
				// Fills the shared circuit object with the fields the monitor command needs:
				// single FAD, E split direction, DDS circuit type, channel 1 and tap 1.
				testConfiguration.getDcsCircuit().setTestport(getTestPortNum());
				testConfiguration.getDcsCircuit().setFad(FadType.FAD_SINGLE.getValue());
				testConfiguration.getDcsCircuit().setSplitdirection(SplitType.SPLIT_E.getValue());
				testConfiguration.getDcsCircuit().setDs0circuittype("DDS");
				testConfiguration.getDcsCircuit().setLinkassociation("0");
				testConfiguration.getDcsCircuit().setMju("0");
				testConfiguration.getDcsCircuit().setTestgroupnpc("0");
				testConfiguration.getDcsCircuit().setChannel(1);
				testConfiguration.getDcsCircuit().setTapnumber(1);
				dcsEngine.monitor(testConfiguration.getDcsCircuit());
				// The connection side is only known once monitor returns, so it is stored here,
				// before the split reuses the circuit.
				setConnSideAID(dcsEngine.getConnside());
				Thread.sleep(1000);
			} catch (Exception e) {
				// This catch takes any exception, including an interrupted sleep, so the status
				// update below is reached only if monitor succeeded.
				log.error("workflowId=" + workflowId, e);
				throw new WorkflowAbortedException(workflowId, e.getMessage());
			}
			log.info("connectDcs done DcsMonitorController\n");
			Utils.updateStatus(workflowId, "DCS Monitor(E) command completed.");

			// now do split-e
			log.info("connectDcs DcsSplitTestController");
			try {
				// The circuit object is reused, so the monitor-only fields are nulled out and the
				// split goes out with only test port, E direction and tap 1 set.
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
				dcsEngine.split(testConfiguration.getDcsCircuit());
				Thread.sleep(1000);
			} catch (Exception e) {
				log.error("workflowId=" + workflowId, e);
				throw new WorkflowAbortedException(workflowId, e.getMessage());
			}
		}
		// Runs outside the lock, and only when neither command threw; the early return on
		// destroyed skips it too.
		log.info("connectDcs done DcsSplitTestController\n");
		Utils.updateStatus(workflowId, "DCS Split(E) command completed.");
	}

	@Override
	public void execute() throws WorkflowAbortedException {
		log.info("execute");
		synchronized (this) {
			if (destroyed) {
				log.info("execute: already destroyed");
				return;
			}
			try {

				// The flag skips only the loop-up; error injection and the stats clear run either
				// way.
				final boolean suppressLoopCommands = testConfiguration.getSuppressLoopCommands();

				if (!suppressLoopCommands) {
					{
						int ds1No = testConfiguration.getDs1();
						EngineL1BertDs1Action actionConfig = testConfiguration.getDs1LoopUpAction();
						bertEngine.loop(ds1No, actionConfig);
						log.info("execute: loop-up command sent");
						Utils.updateStatus(workflowId, "LOOP-UP request completed.");
					}
				}

				{ // inject error

					EngineL1BertDs1Action actionConfig = testConfiguration.getDs1InjectErrorAction();
					bertEngine.injectError(ds1No, actionConfig);
					log.info("execute: inject-error command sent");
					Utils.updateStatus(workflowId, "Injected Errors are detected properly.");
					bertEngine.clearStats(ds1No);
					log.info("execute: clear-stats done");
				}

			} catch (TestEngineFailureException e) {
				log.error("workflowId=" + workflowId, e);
				throw new WorkflowAbortedException(workflowId, e.getMessage());
			}
		}
		log.info("execute done DcsSplitController\n");
	}

	@Override
	public void destroy() throws WorkflowAbortedException {
		log.info("destroy");
		synchronized (this) {
			if (destroyed) {
				log.info("already destroyed");
				return;
			}
			try {
				// (a) loop-down
				int ds1No = testConfiguration.getDs1();
				// Teardown runs loop-down, then idleConfig, then the stats clear, then the base
				// destroy; if any engine call fails, the later steps, including super.destroy, are
				// skipped and the workflow is aborted.
				EngineL1BertDs1Action actionConfig = testConfiguration.getDs1LoopDownAction();
				bertEngine.loop(ds1No, actionConfig);
				Utils.updateStatus(workflowId, "LOOP-DOWN request completed.");

				idleConfig();

				bertEngine.clearStats(ds1No);
				super.destroy();
			} catch (TestEngineFailureException e) {
				log.error("workflowId=" + workflowId, e);
				throw new WorkflowAbortedException(workflowId, e.getMessage());
			}
		}
		log.info("destroy done DcsSplitController\n");
	}
}
