/*
 * Runs a test engine through a loopback test for one workflow. start initialises and configures
 * the engine and posts the source and loopback addresses. When loop-up is requested it waits for
 * transmit readiness and loops up the remote device, then clears stats and starts receiving and
 * transmitting. remoteLoopedUp records whether the device is looped, so loop-up runs once and stop
 * or loopDown send loop-down only when needed. The remaining methods delegate to the engine and
 * rethrow its failures as WorkflowAbortedException with the workflow id.
 */
package com.torlanix.ms.sequencer.workflow.rfc2544;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamResults;
import jdsu.vts.shared.transferobjects.RFC2544Parameters;

public class LoopController implements Controller {

	private TestEngine testEngine;
	private String workflowId;
	private String latestMessage;
	private String loopedDevice;
	private boolean doLoopup;
	/**
	 * Set after a successful loopUp and cleared after loopDown. It keeps start from looping up
	 * twice and lets stop and loopDown skip the command when nothing is looped.
	 */
	private boolean remoteLoopedUp;
	/**
	 * This field is only set, to true, in the constructor, so stop sends loop-down only when its
	 * flag asks for it.
	 */
	private boolean enableLoopOptimization;

	private RFC2544Parameters params;
	
	private final String NO_STR = "NO";
	private final String YES_STR = "YES";

	
	
	private static final WorkflowLogger infoLog = WorkflowLogger.getLogger("LoopController");
	
	public LoopController(RFC2544Parameters params, TestEngine testEngine, String workflowId, boolean doLoopup) {
		this.testEngine = testEngine;
		this.workflowId = workflowId;
		this.latestMessage = "";
		this.loopedDevice = "";
		this.doLoopup = doLoopup;
		this.remoteLoopedUp = false;
		this.enableLoopOptimization = true;
		this.params = params;
		infoLog.info("constructor created LoopController\n");
	}

	/**
	 * Stats are cleared after any loop-up. Receiving starts 2 s later, and transmitting starts
	 * after receiving.
	 */
	@Override
	public void start(RFC2544Workflow w, int frameSize, double burstSize, long maxPhysicalLineRate, int localVlanCount, int remoteVlanCount, int xmitUtil) throws WorkflowAbortedException {
		infoLog.info("===>LoopController.start() starting\n");
		try {
			testEngine.initialize(w);
			testEngine.configureTraffic(frameSize, burstSize, maxPhysicalLineRate, localVlanCount, remoteVlanCount, xmitUtil);
			String srcAddr;
			String destAddr;
			
			// Any non-L2 engine is cast to MTSL3TestEngineImpl, so a different engine type throws
			// ClassCastException, which escapes start unwrapped.
			if (testEngine.getLayerSetting() != CreateEngineTest.Layer.L2){
				MTSL3TestEngineImpl l3engine = (MTSL3TestEngineImpl) testEngine;
				srcAddr = l3engine.getIpAddress();
				destAddr = l3engine.getDestinationIp();
			} else {
				L2TestEngineImpl l2engine = (L2TestEngineImpl) testEngine;
				srcAddr = l2engine.getSourceMac();
				destAddr = l2engine.getDestinationMac();
			}
			w.outProgress("Source Address", srcAddr);
			w.outProgress("Loopback Device Address", destAddr);
			w.outProgress("testPort", "Configured");
			
			// Loop-up runs once per controller; a later start after a successful loop-up skips
			// this block and posts no loopback setup message.
			if (doLoopup && !remoteLoopedUp){
				w.outProgress("testMessage", "Handling loopback device setup");
					
				if (testEngine.getLayerSetting() != CreateEngineTest.Layer.L2) {
					infoLog.info("Waiting for an ARP before sending the LoopUp...\n");
					// Polls once a second, up to 30 times (about 30 s), until the engine's
					// transmit-ready value equals YES, ignoring case.
					final int MAX_RETRY_COUNT = 30;
					int numTries=0;
					String txReadyStr = NO_STR;
					EngineStats engStats = null;
	
					while (!txReadyStr.equalsIgnoreCase(YES_STR) && (numTries < MAX_RETRY_COUNT)) {
						Thread.sleep(1000);
						engStats = getStats();
						// This getStats is the controller's own wrapper, so an engine failure
						// arrives as WorkflowAbortedException and bypasses the catch below.
						if (engStats == null) {
							String msg = "Could not query Engine";
							infoLog.error("workflowId="+workflowId+ " ERROR: " + msg);
							w.outProgress("loopbackDevice", "Arp Failed");
							throw new WorkflowAbortedException(workflowId, msg);
						}
						txReadyStr = engStats.getTxReady();
						infoLog.info("txReady "+ engStats.getTxReady() + "\n");
						numTries++;
					}

					if (!txReadyStr.equalsIgnoreCase(YES_STR)) {
						String msg = "Unable to determine destination MAC for address " + destAddr;
						infoLog.error("workflowId=" + workflowId + " ERROR: " + msg);
						w.outProgress("loopbackDevice", "Arp Failed");
						throw new WorkflowAbortedException(workflowId, msg);	
					}
	
					infoLog.info("workflowId="+workflowId+ " Transmit ready in "+numTries+"sec");

				} else {
					// L2 has no readiness poll, so a fixed 5 s wait comes before the loop-up.
					Thread.sleep(5000);
				}

				infoLog.info( "Sending the LoopUp...\n");
				testEngine.loopUp();
				remoteLoopedUp = true;
				
			} else if (!doLoopup) {
				w.outProgress("LoopbackDevice", "Loop Up Not Requested");
			}
				
			testEngine.clearStats();
			
			int sleepTime = 2000;
			Thread.sleep(sleepTime);
			testEngine.startReceivingTraffic();
			
			infoLog.info("Tell TestEngine startTraffic\n");
			testEngine.startTraffic();
							
			// Reached only when every earlier step succeeded; the engine's looped device id is
			// stored and becomes part of latestMessage.
			if (doLoopup) {
				loopedDevice = testEngine.getLoopedDeviceId();
				latestMessage = "SUCCESS_LOOP_UP_" + loopedDevice;
				w.outProgress("LoopbackDevice", "Loop Up Successful");
			}
		} catch (TestEngineFailureException | InterruptedException e) {
			infoLog.error("workflowId="+workflowId, e);
			w.outProgress("loopbackDevice", "Arp or Loop Up Failed");
			throw new WorkflowAbortedException(workflowId, e.getMessage());
		}
		
	}

	/**
	 * Transmission always stops first. Example: after start with loop-up, stop(false) leaves the
	 * device looped and remoteLoopedUp true, so the next start skips loop-up.
	 */
	@Override
	public void stop(boolean loopDownFlag) throws WorkflowAbortedException {
		
		infoLog.info("===>LoopController.stop() loopDownFlag=" + String.valueOf(loopDownFlag));
		try {
			this.testEngine.stopTraffic();
			if (remoteLoopedUp && (!enableLoopOptimization || loopDownFlag) ) {
				testEngine.loopDown();
				latestMessage ="SUCCESS_LOOP_DOWN_" + loopedDevice;
				loopedDevice = "";
				remoteLoopedUp = false;
			}
			Thread.sleep(1000);
		} catch (TestEngineFailureException | InterruptedException e) {
			infoLog.error("workflowId="+workflowId, e);
			throw new WorkflowAbortedException(workflowId, e.getMessage());
		}
		
	}

	/**
	 * Unlike stop, this method reconfigures traffic with zero burst and waits 2 s before
	 * loop-down, and it does not stop transmission. Without a looped device only the final 1 s
	 * sleep runs.
	 */
	public void loopDown(RFC2544Workflow w, int frameSize, long maxPhysicalLineRate, int localVlanCount, int remoteVlanCount, int xmitUtil) throws WorkflowAbortedException{
		infoLog.info("===>LoopController.loopDown()");
		double burstSize=0.0;
		try {
			if (remoteLoopedUp) {
					testEngine.initialize(w);
					testEngine.configureTraffic(frameSize, burstSize, maxPhysicalLineRate, localVlanCount, remoteVlanCount, xmitUtil);
					Thread.sleep(2000);
					testEngine.loopDown();
					latestMessage ="SUCCESS_LOOP_DOWN_" + loopedDevice;
					loopedDevice = "";
					remoteLoopedUp = false;
			}
			Thread.sleep(1000);
		} catch (TestEngineFailureException | InterruptedException e) {
			infoLog.error("workflowId="+workflowId, e);
			throw new WorkflowAbortedException(workflowId, e.getMessage());
		}
	}

	@Override
	public void stopTraffic() throws WorkflowAbortedException {
		infoLog.info("===>LoopController.stopTraffic() - Stop Transmitting\n");
		try {
			this.testEngine.stopTraffic();
		} catch (TestEngineFailureException e) {
			infoLog.error("workflowId="+workflowId, e);
			throw new WorkflowAbortedException(workflowId, e.getMessage());
		}
		
	}

	/**
	 * Receiving stops before the engine is destroyed; if stopReceivingTraffic throws, destroy is
	 * not called.
	 */
	@Override
	public void cleanUp() throws WorkflowAbortedException {
		infoLog.info("===>LoopController.cleanUp() destroying\n");
		try {
			testEngine.stopReceivingTraffic();
			testEngine.destroy();
		} catch (TestEngineFailureException e) {
			infoLog.error("workflowId="+workflowId, e);
			throw new WorkflowAbortedException(workflowId, e.getMessage());
		}
		infoLog.info("<===LoopController.cleanUp() destroyed\n");

	}
	// Nothing to set up for the loopback controller; the call is only logged.
	@Override
	public void secondarySetupVlans(int frameSize, RFC2544Workflow w)
			throws WorkflowAbortedException {

		infoLog.info("===>LoopController.secondarySetupVlans()\n");

	}

	@Override
	public String getLatestMessage() {
		return latestMessage;
	}

	@Override
	public EngineStreamResults getTxResults() throws WorkflowAbortedException {
		try {
			return testEngine.getResults();
		} catch (TestEngineFailureException e) {
			infoLog.error("workflowId="+workflowId, e);
			throw new WorkflowAbortedException(workflowId, e.getMessage());
		} 
	}

	/**
	 * Makes the same getResults call on the engine as getTxResults.
	 */
	@Override
	public EngineStreamResults getRxResults() throws WorkflowAbortedException {
		try {
		return testEngine.getResults();
		} catch (TestEngineFailureException e) {
			infoLog.error("workflowId="+workflowId, e);
			throw new WorkflowAbortedException(workflowId, e.getMessage());
		} 
	}

	@Override
	public EngineStats getStats() throws WorkflowAbortedException {
		try {
			return testEngine.getStats();
		} catch (TestEngineFailureException e) {
			infoLog.error("workflowId="+workflowId, e);
			throw new WorkflowAbortedException(workflowId, e.getMessage());
		}
	}
	

	/**
	 * Exceptions from releaseResources are discarded, so a failed release does not reach the
	 * caller.
	 */
	@Override
	public void destroy() {
		infoLog.info("LoopController.destroy()....");
		
		try {
			this.testEngine.releaseResources();
		}
		catch (Exception e) {
		}
	}

	/**
	 * This method and the two average-data methods below catch any Exception, not only
	 * TestEngineFailureException, and wrap it in WorkflowAbortedException.
	 */
	@Override
	public void addThruputData(double curThruput)
			throws WorkflowAbortedException {
		try {		
			testEngine.addThruputData(curThruput);
		} catch (Exception e) {
			infoLog.error("workflowId="+workflowId, e);
			throw new WorkflowAbortedException(workflowId, e.getMessage());
		}
		
	}

	@Override
	public double getAvgThruput() throws WorkflowAbortedException {
		try {
			return testEngine.getThruputData();
		} catch (Exception e) {
			infoLog.error("workflowId="+workflowId, e);
			throw new WorkflowAbortedException(workflowId, e.getMessage());
		}
		
	}

	@Override
	public void clearAvgData() throws WorkflowAbortedException {
		try {
			testEngine.clearAverageData();
		} catch (Exception e) {
			infoLog.error("workflowId="+workflowId, e);
			throw new WorkflowAbortedException(workflowId, e.getMessage());
		}
		
	}

}
