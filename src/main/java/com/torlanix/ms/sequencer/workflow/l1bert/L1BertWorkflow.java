/*
 * Runs an L1 BERT test as a sequencer workflow task. parseJsonParameters turns a JSON task
 * document into validated L1BertParameters, and initialize and myRun both read those parameters,
 * so parsing must come first. myRun starts the application, builds a controller and drives it
 * through config, signal check, DCS connect and execute. It then polls hardware results every five
 * seconds for the test duration, pushing live updates and finally a result set with verdicts to a
 * CollectorClient. The pushes share a sequence counter, first-push flags and a status text that
 * updateStatus maintains.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.torlanix.ms.sequencer.model.TaskCapabilitiesTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesActionTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.workflow.core.ParameterValidator;
import com.torlanix.ms.sequencer.workflow.core.WorkflowBase;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jdsu.vts.shared.transferobjects.EngineInfo;
import jdsu.vts.shared.transferobjects.EngineL1BertDs1Stats;
import jdsu.vts.shared.transferobjects.EngineL1BertResults;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.FormErrors;
import jdsu.vts.shared.transferobjects.L1BertLiveUpdate;
import jdsu.vts.shared.transferobjects.L1BertParameters;
import jdsu.vts.shared.transferobjects.L1BertResults;
import jdsu.vts.shared.transferobjects.L1BertTestConfig;
import jdsu.vts.shared.transferobjects.L1BertTestResults;
import jdsu.vts.shared.transferobjects.RegisterResultsServer;
import jdsu.vts.shared.transferobjects.TaskParameters;
import jdsu.vts.shared.transferobjects.Verdict;
import jdsu.vts.shared.transferobjects.WorkflowResults;
import jdsu.vts.shared.transferobjects.WorkflowState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class L1BertWorkflow extends WorkflowBase {
	public static final String FINAL = "final";
	public static final String V_1 = "v1";
	public static final String FLR_WAS_ABOVE_THRESHOLD = " FLR was above threshold";
	/**
	 * Decides in measure whether an exception from a live-update push is rethrown, ending the test
	 * (false), or only logged so polling continues (true).
	 */
	private boolean IGNORE_RESULT_EXCEPTION = false;
	
	private L1BertParameters params;
	private L1BertResults results;
	/**
	 * Seconds left in the test. myRun seeds it from Utils.estimateInitialTimeRemaining, measure
	 * lowers it each pass and clamps it at 0, and every push and result row carries it.
	 */
	private int totalTimeRemaining;
	/**
	 * Whole seconds since measure began; the polling loop runs while this is below the configured
	 * test duration.
	 */
	private long elapsedTime;

	/**
	 * Status text sent with every push and copied into each result row: either the latest message
	 * or a newline-joined list while statusMessagesAccumulate is true.
	 */
	private String lastStatusMessage;
	private L1BertTestConfig.Mode mode;
	private Controller controller;
	private CollectorClient collector;
	/**
	 * myRun sets it to -1, so the first incrementAndGet yields 0; each push to the collector, live
	 * or final, takes the next number.
	 */
	private AtomicInteger sequenceCounter;
	/**
	 * False until the first intermediate push of a run; it is passed negated, so only that first
	 * push carries true.
	 */
	private boolean sendLiveUpdate;
	/**
	 * Same role as sendLiveUpdate, for the final-results push.
	 */
	private boolean sendFinalResults;
	private boolean isSimulated;
	private boolean finishedTransmit = false;
	private static final Logger infoLog = LoggerFactory.getLogger(L1BertWorkflow.class);

	private static final String taskName = "l1bert";
    private static final String taskStr = "task";
    private static final String idStr = "id";
    private static final String rtStr = "rt";
    private static final String finalStr = "final";
		
	private static final String streamsStr = "streams";
	private static final int oneSecMillis = 1000;
	private final String UNTAGGED_STR = "untagged";
	/**
	 * A document containing this root name is rewritten to L1bert_ROOT_NODE before parsing; a
	 * document without it is validated as a v1 config.
	 */
	private static final String TORLANIX_SOLUTIONS_ROOT_NODE = "torlanix-solutions-l1bert:l1bert";
	private static final String L1bert_ROOT_NODE = "l1bert:l1bert";
	
	
	/**
	 * Class-wide cache filled lazily by getCapabilities and updated in place by setCapabilities.
	 */
	private static TaskCapabilitiesTemplate capabilities = null; 


	/**
	 * Leaves params null; parseJsonParameters or setParameters must supply them before initialize,
	 * myRun or getSourceIp is used.
	 */
	public L1BertWorkflow(String id, String name) {
		super(id, name);
		results = new L1BertResults();
		sequenceCounter = new AtomicInteger();
		isSimulated = false;
	 	finishedTransmit = false;
		infoLog.info("constructor created controller\n");
	}

	@Override
	public void initialize(String id) throws ResourceInitializationException {
		String appName = getAppName(params);

		infoLog.info("initialize appName=" + appName);

		ResourceManager resourceManager = ResourceManager.getInstance();
		infoLog.info("initialize resource getInstance()");

		resourceManager.config(appName);

		collector = new CollectorClient(getId(), true);
		
		RegisterResultsServer rrs = new RegisterResultsServer();
		collector.Register(EngineTrafficOriginator.ENGINE_A, params.getEngineA(),rrs);
	}
	
	public void setParameters(L1BertParameters params) {
		this.params = params;
	}

	@Override
	public boolean parseJsonParameters(String jsonDoc, String id, List<TaskResultsConfigurationTemplate> resultsList) throws ParameterValidationException, JsonParseException, JsonMappingException {
		infoLog.info("parseJsonParameters IN: " + jsonDoc + "\n");

		ObjectMapper mapper = new ObjectMapper();
		// With UNWRAP_ROOT_VALUE, the parameter JSON read below must be a single-property object
		// whose key is the root name, with the parameters as its value.
		mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
		// An unrecognised enum string maps to the enum's declared default value instead of failing
		// the parse.
		mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true);

		L1BertParameters yParams = null;
		boolean isV1Config=false;
		try {
			// Checked before the rename below, so the v1 decision reflects the document as
			// received.
			isV1Config = !jsonDoc.contains(TORLANIX_SOLUTIONS_ROOT_NODE);
        	jsonDoc = jsonDoc.replace(TORLANIX_SOLUTIONS_ROOT_NODE, L1bert_ROOT_NODE);
			TaskParameters tParams = TaskParameters.convert(jsonDoc);
			Object yObj = tParams.getParameter("l1bert");
			// If the document has no "l1bert" parameter, the NullPointerException here lands in
			// the generic catch and becomes the generic parse error.
			String yParmsStr = yObj.toString();
			infoLog.info("L1bert params:" + yParmsStr);
			yParams = mapper.readValue(yParmsStr, L1BertParameters.class);
			
		}catch (JsonMappingException e) {
			
			infoLog.error("*** L1bertWorkflow.parseJsonParameters EXCEPTION(*1*): ", e);
			
			FormErrors formErrors = new FormErrors();
			if (e instanceof InvalidFormatException) {
				InvalidFormatException exception = (InvalidFormatException) e;
				String filed =   exception.getPathReference();
				// Keeps only the last dot-separated segment of the path as the field name; for
				// example, "a.b.c" reports field "c".
				String[] paths =    exception.getPathReference().split("\\.");
				if (paths.length > 0) {
					filed =  paths[paths.length -1];
				}
				filed = filed.replace("\\", "");
				String errorMsg = "has invalid value " + exception.getValue();
				formErrors.addErroredField(filed, errorMsg);
				throw new ParameterValidationException(formErrors);
			} 
			
			// parserError always throws, so every failed parse leaves here. Control reaches the
			// second try only with parsed parameters.
			parserError(formErrors);
			
		} catch (IOException e) {
			infoLog.error("*** L1bertWorkflow.parseJsonParameters EXCEPTION(*2*): ", e);
			FormErrors formErrors = new FormErrors();
			parserError(formErrors);
		} catch (Exception e) {
			infoLog.error("*** L1bertWorkflow.parseJsonParameters EXCEPTION(*3*): ", e);
			FormErrors formErrors = new FormErrors();
			parserError(formErrors);			
		} 
		
		try {
			
			yParams.setId(id);

			// Runs before setParameters, so parameters that fail validation are never stored on
			// the workflow.
			ParameterValidator.validate(yParams, isV1Config);

			setParameters(yParams);
			// A null results list is only logged; the parameters stay stored and the method still
			// returns true.
			if (resultsList == null) {
				infoLog.error("*** parseJson Results List = null!");
			} else {
				addResultsConfig(id, taskName, resultsList);
			}
			infoLog.info("parseJsonParameters OUT");
			return true;
		} catch (ParameterValidationException p) {
			infoLog.error("*** rethrow- L1bertWorkflow.parseJsonParameters EXCEPTION(*5-*): ", p);
			throw p;
		} catch (Exception e) {
			infoLog.error("*** L1bertWorkflow.parseJsonParameters EXCEPTION(*4*): ", e);
		}
		return false;

	}
	
	/**
	 * Set before the lookup runs, so getCapabilities(taskName) is called once per class load
	 * whatever it returns, and a null result stays cached.
	 */
	private static Boolean capabilitiesDone = false; 
	
	/**
	 * Returns the cached capability template, loading it on the first call.
	 */
	public static TaskCapabilitiesTemplate getCapabilities() {
		
		
		if (!capabilitiesDone) {
			capabilitiesDone = true;
			capabilities = getCapabilities(taskName);
		}
			
		return capabilities;
	}
	
	public static void setCapabilities(TaskCapabilitiesTemplate cap) {
		// Replaces the cache contents in place and then reapplies the task name. A null or empty
		// cap, or a cache that has not loaded yet, leaves everything unchanged.
		if (capabilities != null && cap != null && cap.size() > 0) {
			capabilities.clear();
			capabilities.putAll(cap);
			capabilities.setTask(taskName);
		}
	}
 
	@Override
	public String checkResources(List<TaskResourcesActionTemplate> usedResources) {
		String error = null;
		infoLog.info("L1bertWorkflow::checkResournces IN");
		error = super.checkResources(usedResources);
		infoLog.info("checkResournces error=" + error);
		if (error != null && !error.isEmpty() || !isMAP2100 || params == null) {
			return error;
		}
		boolean tamMode = (params.getL1BertTestConfig().getMode() == L1BertTestConfig.Mode.DCS);
		int count = ResourceManager.getInstance().getAvailableTapCount(tamMode);
		if (count < 0) {
			return "TAP is not configured. Please check DCS configuration";
		} else if (count == 0) {
			return "TAP is not available. Request will be queued";
		}
		
		return null;
	}
	
    /**
     * Returns the resource info for this task type.
     */
    @Override
	public TaskResourcesTemplate getTaskResources() {
    	infoLog.info("L1bertWorkflow::getTaskResournces IN");
    	TaskResourcesTemplate trTemp = super.getTaskResources();
    	
    	if (params != null) {

			if (isMAP2100) {
			}

		} else {
			trTemp.put(streamsStr, "0");
		}
		return trTemp;
	}
	/**
	 * Test IP of engine A from the stored parameters.
	 */
	private String getSourceIp() {
		EngineInfo engA = params.getEngineA();
		return engA.getTestIp();
	}
	
	@Override
	public void destroy() {
		infoLog.info("destroy()....");
		try {
			if(controller != null){
				controller.destroy();
			}
		}catch (WorkflowAbortedException e) {
			// ignore
		}
	}

	@Override
	public void cleanUpDevice()  {
		if (isSecondary) {
			return;
		}
		infoLog.info("cleanUpDevice()....");
		if (controller != null) try {
			controller.destroy();
		}catch (WorkflowAbortedException e) {
			// ignore
		}
		
	}

	@Override
	protected void myRun() throws InterruptedException, WorkflowAbortedException, ResourceInitializationException {
		infoLog.info("myRun() IN");

		int status = startApplication(params);
		if (status != 0) {
			throw new ResourceInitializationException(params.getId(),"Could not start the MTS application status=" + status);
		}

		mode = params.getL1BertTestConfig().getMode();
		controller = ControllerFactory.build(params, getSecondary());
		if (controller == null) {
		    infoLog.info("initialized controller NULL!!!\n");
			throw new ResourceInitializationException(params.getId(), "initialized controller NULL!!!");
		}
		controller.initialize(getAppName(params));
		infoLog.info("initialized created controller\n");

		try {
			// Resetting here makes each run start its sequence at 0 and flag its first live and
			// final pushes again.
			sequenceCounter.set(-1);
			sendLiveUpdate = false;
			sendFinalResults = false;
			isSimulated = params.getL1BertTestConfig().isSimulated();
			
			totalTimeRemaining = Utils.estimateInitialTimeRemaining(params);
			// Comes after mode is set because updateStatus reads mode to decide whether to push
			// this status to the collector.
			updateStatus("TEST_STARTING");
			try {
				doTest();
			} catch (WorkflowAbortedException e) {
				throw e;
			}
			updateStatus("TEST_COMPLETE");

		} catch (InterruptedException e) {
			updateStatus("TEST_CANCELLED");
			throw e;
		} catch (WorkflowAbortedException | ResourceInitializationException e) {
			// This prefix is the form checkAbortOnFailure builds when a stream's verdict is FAIL.
			if ( e.getMessage().startsWith("ABORT_ON_FAILURE_") ) {
				updateStatus("TEST_COMPLETE");
			} else {
				throw e;
			}
		}

		infoLog.info("myRun() OUT");
	}
	
	
	@Override
	protected void myAbort() throws InterruptedException, WorkflowAbortedException {
		infoLog.info("myAbort() IN");
		
		if (isSecondary) {
			infoLog.info("myAbort(), isSecondary=true");
			setState(WorkflowState.State.ABORTED);
			return;
		}
		
		if(controller != null){// at beginning of workflow not yet created
			controller.destroy();
			 sendControllerStatus();
		}
		
		infoLog.info("myAbort() OUT");
	}

	@Override
	protected void myClear() {
		infoLog.info("myClear() IN");

		infoLog.info("myClear() OUT");
	}

	@Override
	protected void updateStatus(String string) throws WorkflowAbortedException {
		super.updateStatus(string);
			Boolean pushIntermediateResults = true;
		 	if (string.contains("RUNNING_MONITOR")) {
		 		pushIntermediateResults = false;
		 		statusMessagesAccumulate = false;
		 	} else {
		 		if (lastStatusMessage != null && lastStatusMessage.contains("TEST_STARTING")) {
			 		statusMessagesAccumulate = true;
			 		lastStatusMessage = "";
		 		}
		 	}
		 	
		 	if (statusMessagesAccumulate) {
		 		if (!lastStatusMessage.isEmpty()) {
			 		lastStatusMessage += "\n";
		 		} 
		 		lastStatusMessage += string;
		 	} else {
		 		lastStatusMessage = string;
		 	}
		 	
				if (mode != L1BertTestConfig.Mode.DCS && pushIntermediateResults) {
					try {
						collector.pushIntermediateResults(getStartTime(), sequenceCounter.incrementAndGet(), totalTimeRemaining,
								lastStatusMessage, null, !sendLiveUpdate, getRunInfo(rtStr), mode);
						sendLiveUpdate = true;
	
					} catch (Exception e) {
						throw new WorkflowAbortedException(getId(), e.getMessage() );
					}
				}
		// While messages accumulate, each status costs a two-second pause; an interrupt during it
		// is logged and otherwise ignored.
		if (statusMessagesAccumulate) {
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				infoLog.info("updateStatus: Exception="+e.getMessage());
			}
		}
	}

	/**
	 * True between the first message after TEST_STARTING and the next RUNNING_MONITOR status.
	 */
	Boolean statusMessagesAccumulate = false;

	/**
	 * Polling period for measure: each pass is padded with sleep to last at least this long.
	 */
	private final long REPORT_INTERVAL_MS = 5000;
	
	/**
	 * Switches status to RUNNING_MONITOR, then loops: push a live update, sleep out the rest of
	 * the five-second interval, and recompute remaining and elapsed seconds. With a 12-second
	 * duration, elapsed reaches about 5, 10 and 15, giving three live updates before the final
	 * push. It returns the receive flag captured on passes where remaining time fell below zero,
	 * otherwise false.
	 */
	private boolean measure() throws InterruptedException, WorkflowAbortedException, ResourceInitializationException {
		infoLog.info("measure IN");
		elapsedTime= 0;
		long prevMillis = System.currentTimeMillis();
		long startTime = prevMillis/1000;
		long previousTime = startTime;
		long endTime = params.getL1BertTestConfig().getTestDuration(); 
		boolean isReceived = false;
		boolean isLastReceived = false;
		updateStatus("RUNNING_MONITOR");
		while (elapsedTime < endTime) { 
			try {
				isReceived = sendLiveUpdate();
			} catch ( Exception e){
				infoLog.error("*** runTest(*1*) EXCEPTION", e);
				if (!IGNORE_RESULT_EXCEPTION) {
					throw e;
				}
			}
			long currentMillis = System.currentTimeMillis();
			long deltaMillis = currentMillis - prevMillis;
			if (deltaMillis < REPORT_INTERVAL_MS) {
				long sleepMillis = REPORT_INTERVAL_MS - deltaMillis;
				Thread.sleep(sleepMillis);
				infoLog.debug("*** SingleStep sleep " + String.valueOf(sleepMillis));
				// The clock is advanced by the planned sleep instead of being re-read, so each
				// pass counts as exactly the interval when it had to wait.
				currentMillis += sleepMillis;
			}
			long currentTime = currentMillis / 1000;
			long delta = currentTime - previousTime;
			totalTimeRemaining -= delta;
			if (totalTimeRemaining < 0) {
				totalTimeRemaining = 0;
				isLastReceived = isReceived;
			}
			
			previousTime = currentTime;
			prevMillis = currentMillis;
			
			elapsedTime = currentTime - startTime;
		}	
		
		pushFinalResults();
		infoLog.info("measure OUT");
		return isLastReceived;
	}

	/**
	 * Any stream with a FAIL verdict aborts with "ABORT_ON_FAILURE_" plus the step name, which
	 * myRun treats as completion. An empty list never aborts.
	 */
	private void checkAbortOnFailure(List<L1BertTestResults> streamResults, String stepName) throws WorkflowAbortedException {

		boolean failureDetected = false;

		for (Iterator<L1BertTestResults> itStrRes = streamResults.iterator(); itStrRes.hasNext();) {
			L1BertTestResults streamResult = itStrRes.next();
			failureDetected |=  (streamResult.getVerdict() == Verdict.FAIL);
		}
		if (failureDetected) {
			throw new WorkflowAbortedException(params.getId(), "ABORT_ON_FAILURE_" + stepName);
		}

	}
	
	
	/**
	 * The controller steps must run in this order before measure polls results. If any step
	 * throws, the teardown here is skipped and is left to destroy, cleanUpDevice or myAbort.
	 */
	private void doTest() throws InterruptedException, WorkflowAbortedException, ResourceInitializationException {
		infoLog.info("doTest() IN");
		controller.config();
		controller.checkSignal();
		controller.connectDcs();
  		controller.execute();
		measure();
		controller.destroy();
		infoLog.info("doTest() OUT");
	}

	/**
	 * Forwards the controller's latest message as a status only when it is non-empty.
	 */
	private void sendControllerStatus() throws WorkflowAbortedException {
		String message = controller.getLatestMessage();
		if (message != null && !message.isEmpty()) updateStatus(message);
	}
	

	/**
	 * Builds an L1BertResults with verdicts for each stream and pushes it with the "final" run
	 * info; sendFinalResults then clears the first-push flag.
	 */
	private void pushFinalResults() throws WorkflowAbortedException, ResourceInitializationException {
		 L1BertResults update = new L1BertResults();
		 updateResults(update);
    	collector.pushFinalResults(getStartTime(), sequenceCounter.incrementAndGet(), totalTimeRemaining,
				lastStatusMessage, update, !sendFinalResults, getRunInfo(finalStr), mode);
		sendFinalResults = true;
  }

	
	/**
	 * Builds an L1BertLiveUpdate, which carries no verdicts, and pushes it as an intermediate
	 * result with the "rt" run info.
	 */
	private boolean sendLiveUpdate() throws WorkflowAbortedException, ResourceInitializationException {
		infoLog.info("sendLiveUpdate IN");
		boolean isRxReceived = false;
		
		L1BertLiveUpdate update = new L1BertLiveUpdate();
		updateResults(update);
    	collector.pushIntermediateResults(getStartTime(), sequenceCounter.incrementAndGet(), totalTimeRemaining,
				lastStatusMessage, update, !sendLiveUpdate, getRunInfo(rtStr), mode);
		sendLiveUpdate = true; 
		infoLog.info("sendLiveUpdate OUT, retCode=" + isRxReceived);
		return isRxReceived;
	}
	
	
	/**
	 * Reads this workflow's TAP and DS1 numbers, stamps the time and pulls the engine results. A
	 * null or empty DS1 list returns before anything is saved. Otherwise each DS1 entry becomes
	 * one row. Rows after the first use the connection-side AID and TAP and DS1 numbers plus one:
	 * with TAP 3 and DS1 7, row 0 gets 3/7 and rows 1 onward get 4/8.
	 */
	private <T extends WorkflowResults> void updateResults(T update) throws WorkflowAbortedException, ResourceInitializationException {
		ResourceManager resourceManager = ResourceManager.getInstance();
		int testPortNum = resourceManager.getTAPNum(getId());

		int ds1Number = resourceManager.getDs1Number(getId());
		
		long time = System.currentTimeMillis();
		update.setTime(time);
		EngineL1BertResults bertResults = controller.getResults();
		L1BertTestConfig testConfig = params.getL1BertTestConfig();
		EngineL1BertDs1Stats[] results = bertResults.getDs1Stats();
		infoLog.info("updateResults: results.length=" + (results == null ? 0 : results.length));
		//results from hw
		if( results == null || results.length <= 0)	return;
		for (int i = 0; i < results.length; i++) {
			L1BertTestResults testResults = new L1BertTestResults();

			testResults.setCircuitAID(testConfig.getCircuitAID());
			testResults.setTestPort(testPortNum);
			testResults.setDs1Number(ds1Number);
			if(i > 0) {
				infoLog.info("updateResults: connSideAID="+controller.getConnSideAID());
				testResults.setCircuitAID(controller.getConnSideAID());
				testResults.setTestPort(testPortNum+1);
				testResults.setDs1Number(ds1Number+1);
			}
			testResults.setTestName(testConfig.getName());

			// Taken from the shared SONET interface stats, so every row gets the same value.
			testResults.setSignalPresent(bertResults.getSonetStats().getInterfaceStats().getSignal_present() == 1);

			Boolean frameSync = (results[i].getSummary().getFrame_sync() == 1);
			testResults.setFrameSync(frameSync);

			Boolean patternSync =  (results[i].getSummary().getPattern_sync() == 1);
			testResults.setPatternSync(patternSync);
			
			
			testResults.setTxFrame(Utils.getFrameNameForReport(results[i].getSummary().getTx_frame()));
			testResults.setTxPattern(Utils.getPatternNameForReport(results[i].getSummary().getTx_pattern()));

			// Receive frame and pattern names are reported only while the matching sync flag is 1;
			// otherwise the row shows "n/a".
			String rxFrame =  frameSync ? Utils.getFrameNameForReport(results[i].getSummary().getRx_frame()) : "n/a";
			testResults.setRxFrame(rxFrame);

			String rxPattern =  patternSync ? Utils.getPatternNameForReport(results[i].getSummary().getRx_pattern()) : "n/a";
			testResults.setRxPattern(rxPattern);
			
			testResults.setBitErrorRate((float) results[i].getErrors().getLogic().getBit_error_rate());
			testResults.setBitErrors(results[i].getErrors().getLogic().getBit_errors());
			testResults.setPatternLossSec(results[i].getErrors().getLogic().getPattern_loss_sec());
			testResults.setPatternSlips(results[i].getErrors().getLogic().getPattern_slips());

			testResults.setFrameErrorRate((float) results[i].getErrors().getFrame().getError_rate());
			testResults.setFrameErrorSec(results[i].getErrors().getFrame().getError_sec());
			testResults.setFrameErrors(results[i].getErrors().getFrame().getErrors());
			testResults.setFrameLossSec(results[i].getErrors().getFrame().getLoss_sec());
			testResults.setFrameSevErrorSec(results[i].getErrors().getFrame().getSev_err_sec());

			testResults.setCRCErrRate((float) results[i].getErrors().getCrc().getError_rate());
			testResults.setCRCErrSec(results[i].getErrors().getCrc().getError_sec());
			testResults.setCRCErrors(results[i].getErrors().getCrc().getErrors());
			testResults.setCRCSevErrSec(results[i].getErrors().getCrc().getSev_err_sec());


			testResults.setAISPresent(results[i].getStatus().getLine().getAis_present() == 1);
			testResults.setYellowAlm(results[i].getStatus().getLine().getYellow_alarm() == 1);


			testResults.setAISHistory(results[i].getStatus().getHistory().getAis_present() == 1);
			testResults.setYellowAlmHistory(results[i].getStatus().getHistory().getYellow_alarm() == 1);
			testResults.setFrameLostHistory(results[i].getStatus().getHistory().getFrame_loss() == 1);
			testResults.setPatternLossHistory(results[i].getStatus().getHistory().getPattern_loss() == 1);

			testResults.setTimeRemain(String.valueOf(totalTimeRemaining));

			testResults.setDelay(results[i].getSummary().getDelay());
			testResults.setDelayAvg(results[i].getStatus().getLine().getDelay_avg());
			testResults.setDelayMin(results[i].getStatus().getLine().getDelay_min());
			testResults.setDelayMax(results[i].getStatus().getLine().getDelay_max());


			testResults.setStatus(lastStatusMessage);


			// Verdicts are assessed only for final results: MONITOR and TEST each use their own
			// assessment, and any other mode gets NO_VERDICT.
			if (update instanceof L1BertResults) {
				switch (testConfig.getMode()) {
	        	case MONITOR :
	        		testResults.setVerdict(VerdictUtils.assessMonitorTestVerdict(testConfig, testResults));     		
	        		break;
	        	case TEST :
	        		testResults.setVerdict(VerdictUtils.assessSplitTestVerdict(testConfig, testResults));
	        		break;
	        	default :
	        		testResults.setVerdict(Verdict.NO_VERDICT);
	        		break;
	        	}
				((L1BertResults)update).addResult(testResults);
			} else if (update instanceof L1BertLiveUpdate) {
				((L1BertLiveUpdate)update).addResult(testResults);
			} else {
				infoLog.error("updateResults: bad call with unsupported class");
			}	
		}
		// Saved only when at least one DS1 row was built, because of the early return above.
		saveResults(update);    // works for both final and live update results
	}
	
	// Adds a generic parse error and throws it
	private void parserError(FormErrors formErrors) throws ParameterValidationException {
		String filed = "";
		String errorMsg = " Unable to parse input configuration";
		formErrors.addErroredField(filed, errorMsg);
		// Thrown on every call, so code after a call to parserError never runs.
		throw new ParameterValidationException(formErrors);
	}

}
