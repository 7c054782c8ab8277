/*
 * Runs the shared steps of one L1 BERT test workflow against a BERT engine and a DCS engine. The
 * constructor derives the numeric test id and the tamMode flag from the parameters. initialize
 * takes a DS1 number from the ResourceManager singleton and stores it in the TestConfiguration.
 * config and idleConfig then push DS1 configurations from that TestConfiguration, so initialize
 * must run first. checkSignal verifies SONET status, disconnectDcs stops the DCS circuit, and
 * destroy releases the allocation and both engines. The DCS circuit object inside
 * testConfiguration is shared with subclasses: their connectDcs fills it, and disconnectDcs
 * rewrites it.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineL1BertDs1Configuration;
import jdsu.vts.shared.transferobjects.EngineL1BertResults;
import jdsu.vts.shared.transferobjects.EngineL1BertSonetStats;
import jdsu.vts.shared.transferobjects.L1BertParameters;
import jdsu.vts.shared.transferobjects.L1BertTestConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * connectDcs and execute do nothing here; subclasses supply them, and they may guard them together
 * with destroy under their own lock.
 */
public class ControllerBase implements Controller {
	protected DcsEngine dcsEngine;
	protected BertEngine bertEngine;
	protected L1BertParameters params;
	protected TestConfiguration testConfiguration;
	protected String workflowId;
	protected String testIdStr;
	protected int testId;
	protected String latestMessage;
	protected int ds1No;
	protected String tap;
	protected String connSideAID;
	/**
	 * True only when the configured mode is DCS. The same value goes to both allocate and release,
	 * so the release matches the allocation.
	 */
	private boolean tamMode;
	
	/**
	 * Set to true only when every step of destroy completes. Subclasses read it to skip work on a
	 * controller that is already torn down.
	 */
	protected Boolean destroyed = false;
	private static final Logger log = LoggerFactory.getLogger(ControllerBase.class);


	public ControllerBase(DcsEngine dcsEngine, BertEngine bertEngine, L1BertParameters params) {
		this.dcsEngine = dcsEngine;
		this.bertEngine = bertEngine;
		this.params = params;
		this.testConfiguration = new TestConfiguration(params.getL1BertTestConfig());
		this.workflowId = params.getId();
		this.testIdStr = Utils.getTestIdFromWorkflowId(workflowId);
		// Integer.valueOf throws NumberFormatException if the extracted test id is not numeric, so
		// construction fails before any resource is taken.
		this.testId = Integer.valueOf(testIdStr);
		this.latestMessage = "";
		this.connSideAID = "";
		this.tamMode = params.getL1BertTestConfig().getMode() == L1BertTestConfig.Mode.DCS;
		log.info("constructor created ControllerBase\n");
	}

	public void initialize(String appName) throws WorkflowAbortedException {
		log.info("initialize");

		try {
			ResourceManager resourceManager = ResourceManager.getInstance();
			// A result below 1 means no DS1/TAP could be allocated. For example, 0 aborts the
			// workflow with "TAP is not available".
			ds1No = resourceManager.allocate(testId, tamMode);
			log.info("allocate testIdStr="+testIdStr+", ds1No="+ds1No);
			if (ds1No < 1) {
				throw new WorkflowAbortedException(testIdStr, "TAP is not available");
			}
			// This must precede config and idleConfig, because the DS1 configuration arrays they
			// send are read from testConfiguration.
			testConfiguration.setDs1(ds1No);
			bertEngine.createTest(appName, CreateEngineTest.Layer.L1);
		} catch (TestEngineFailureException e) {
			log.error("testIdStr="+testIdStr, e);
			throw new WorkflowAbortedException(testIdStr, e.getMessage());
		}
	}

	public void config() throws WorkflowAbortedException {
		log.info("config");
		signalConfig(false);
	}

	public void idleConfig() throws WorkflowAbortedException {
		log.info("idleConfig");
		signalConfig(true);
	}

	/**
	 * With idleCondition true the idle DS1 configurations are sent; otherwise the test
	 * configurations are sent. An engine failure becomes a WorkflowAbortedException keyed by the
	 * test id string.
	 */
	private void signalConfig(Boolean idleCondition) throws WorkflowAbortedException {
		log.info("signalConfig");
	    try {
		   EngineL1BertDs1Configuration[] ds1Config = idleCondition ? testConfiguration.getDs1IdleConfigurations()
				                                                    : testConfiguration.getDs1TestConfigurations();
		   bertEngine.allocateDs1(ds1Config);
		} catch (TestEngineFailureException e) {
			log.error("testIdStr="+testIdStr, e);
			throw new WorkflowAbortedException(testIdStr, e.getMessage());
		}
	}

	public void checkSignal() throws WorkflowAbortedException {
		log.info("checkSignal");
		
		EngineL1BertSonetStats sonetStats;
		try {
			sonetStats = bertEngine.getSonetStats();
		} catch (TestEngineFailureException e) {
			log.error("testIdStr="+testIdStr, e);
			throw new WorkflowAbortedException(testIdStr, e.getMessage());
		}
		
		// The checks run in order and only the first failure is reported. For example,
		// signal_present 1 with frame_sync 0 aborts with "Sonet frame not sync." whatever the path
		// pointer value is.
		String errorMsg = "";
		if (sonetStats.getInterfaceStats().getSignal_present() != 1) {
			errorMsg = "Signal not present.";
		} else if (sonetStats.getSonet().getFrame_sync() != 1) {
			errorMsg = "Sonet frame not sync.";
		} else if (sonetStats.getSonet().getPath_pointer_present() != 1) {
			errorMsg = "Sonet path pointer not present.";
		}

		if (!errorMsg.isEmpty()) {
			throw new WorkflowAbortedException(testIdStr, errorMsg);
		}
		log.info("checkSignal is OK");
		Utils.updateStatus(workflowId, "SONET signal detected properly.");
	}

	public void connectDcs() throws WorkflowAbortedException {
	}

	public void execute() throws WorkflowAbortedException {
	}

	public EngineL1BertResults getResults() throws WorkflowAbortedException {
		log.info("getResults IN");
		
		EngineL1BertResults results = null;
		try {
			results = bertEngine.getResults();
		} catch (TestEngineFailureException e) {
			log.error("getResults: testIdStr="+testIdStr, e);
			throw new WorkflowAbortedException(testIdStr, e.getMessage());
		}
		
		log.info("getResults OUT");
		return results;
	}

	public String getLatestMessage() {
		return latestMessage;
	}

	public void disconnectDcs() throws WorkflowAbortedException {
		log.info("disconnectDcs");
		
		try {
			// Sets the circuit AID as the selected digroup and nulls the fields the connect
			// methods fill. Only test port, digroup and tap number remain for the stop request.
			String selDigroup = params.getL1BertTestConfig().getCircuitAID();
			testConfiguration.getDcsCircuit().setSeldigroup(selDigroup);
			testConfiguration.getDcsCircuit().setTestport(getTestPortNum());
			testConfiguration.getDcsCircuit().setFad(null);
			testConfiguration.getDcsCircuit().setDs0circuittype(null);
			testConfiguration.getDcsCircuit().setLinkassociation(null);
			testConfiguration.getDcsCircuit().setMju(null);
			testConfiguration.getDcsCircuit().setTestgroupnpc(null);
			testConfiguration.getDcsCircuit().setChannel(null);
			testConfiguration.getDcsCircuit().setTapnumber(1);
			testConfiguration.getDcsCircuit().setSplitdirection(null);
			dcsEngine.stop(testConfiguration.getDcsCircuit());
			Thread.sleep(1000);
		} catch (Exception e) {
			log.error("workflowId="+workflowId, e);
			throw new WorkflowAbortedException(workflowId, e.getMessage());
		}
		log.info("disconnectDcs done\n");
		Utils.updateStatus(workflowId, "DCS Disconnect command completed.");
	}

	/**
	 * If disconnectDcs throws, it is logged and the remaining steps still run. If any later step
	 * throws, the remaining steps are skipped, the exception is swallowed and destroyed stays false.
	 */
	public void destroy() throws WorkflowAbortedException {
		log.info("destroy()....");
	    try {
		    // The inner try keeps a failed DCS disconnect from stopping the resource release and
		    // engine teardown.
		    try {
			    disconnectDcs();
		    } catch (Exception e) {
			    log.error("destroy: disconnectDcs failed, testIdStr="+testIdStr, e);
		    }

		    ResourceManager resourceManager = ResourceManager.getInstance();
	  	    int releasedStreams = resourceManager.release(testId, tamMode);
	  	    log.info("release testIdStr="+testIdStr+", releasedStreams="+releasedStreams);

		    dcsEngine.destroy();
		    bertEngine.destroy();
	
		    destroyed = true;
		} catch (Exception e) {
			//ignore
		}
	}

	/**
	 * Returns -1 when ResourceManager throws; callers pass the value to the circuit unchecked.
	 */
	public int getTestPortNum() {
		int testPortNum = -1;

		try {
			ResourceManager resourceManager = ResourceManager.getInstance();
			testPortNum = resourceManager.getTAPNum(testId);
			log.info("getTestPortNum testId="+testId+", testPortNum="+testPortNum);
		} catch (Exception e) {
			log.error("getTestPortNum EXCEPTION: ", e);
		}

		return testPortNum;
	}


	/**
	 * The string values are what connectDcs writes into the circuit's FAD field.
	 */
	public enum FadType {
		FAD_SINGLE("Single"), // Single Fad
		FAD_DUAL("Dual"), // Dual Fad
		UNKNOWN("UNKNOWN");
		private String value;

		private FadType(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/**
	 * The string values are what the controllers write into the circuit's split direction.
	 */
	public enum SplitType {

		SPLIT_E("E"),
		SPLIT_F("F"),
		SPLIT_EF("EF"),
		UNKNOWN("UNKNOWN");
		private String value;

		private SplitType(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}


	/**
	 * DcsMonitorTestController fills this from the DCS engine's connside after a monitor call.
	 */
	public void setConnSideAID(String connSideAID) {
		this.connSideAID = connSideAID;
	}

	public String getConnSideAID() {
		return connSideAID;
	}
}
