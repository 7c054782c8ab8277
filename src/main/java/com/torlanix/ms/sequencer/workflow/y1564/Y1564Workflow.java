/*
 * Runs a staged bandwidth test between two traffic engines and reports progress and results to a
 * collector. JSON task parameters are parsed, validated and stored first, and initialize and myRun
 * both rely on them. A primary instance runs an optional configuration test and then an optional
 * performance test. The configuration test covers CIR, an optional ramp, EIR and policing steps
 * for each stream and direction; the performance test runs all streams together. Each step drives
 * the controller through a paced one-second loop that pushes live updates, then gathers results
 * for each originator, judges verdicts, saves and pushes them. A secondary instance only sets up
 * VLANs for non-L2 layers. The shared sequence counter, time-remaining estimate, transmit flag and
 * "configs sent" flags tie these steps together.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.model.TaskCapabilitiesTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.workflow.core.MTSUtils;
import com.torlanix.ms.sequencer.workflow.core.ParameterValidator;
import com.torlanix.ms.sequencer.workflow.core.WorkflowBase;
import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import jdsu.vts.shared.transferobjects.EngineInfo;
import jdsu.vts.shared.transferobjects.EngineStreamResults;
import jdsu.vts.shared.transferobjects.EngineStreamRxResults;
import jdsu.vts.shared.transferobjects.EngineStreamTxResults;
import jdsu.vts.shared.transferobjects.EngineTrafficDirection;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.RegisterResultsServer;
import jdsu.vts.shared.transferobjects.SystemProperties;
import jdsu.vts.shared.transferobjects.TaskParameters;
import jdsu.vts.shared.transferobjects.UnitConvention;
import jdsu.vts.shared.transferobjects.Verdict;
import jdsu.vts.shared.transferobjects.WorkflowState;
import jdsu.vts.shared.transferobjects.Y1564GlobalParameters;
import jdsu.vts.shared.transferobjects.Y1564Group;
import jdsu.vts.shared.transferobjects.Y1564L2StreamConfig;
import jdsu.vts.shared.transferobjects.Y1564LiveUpdate;
import jdsu.vts.shared.transferobjects.Y1564Parameters;
import jdsu.vts.shared.transferobjects.Y1564Results;
import jdsu.vts.shared.transferobjects.Y1564StreamConfig;
import jdsu.vts.shared.transferobjects.Y1564StreamLiveUpdate;
import jdsu.vts.shared.transferobjects.Y1564StreamResults;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Holds one test run's parameters, accumulated results and controller. Parameters must be supplied
 * through parseJsonParameters or setParameters before initialize or myRun, because both
 * dereference params without a null check.
 */
@SuppressWarnings("deprecation")
public class Y1564Workflow extends WorkflowBase {
	/**
	 * While false, an exception from sendLiveUpdate inside a timing loop propagates and ends the
	 * step. While true, it is only logged and the loop keeps running. In doPerfTest the controller
	 * is stopped and cleaned up before this flag is checked.
	 */
	private boolean IGNORE_RESULT_EXCEPTION = false;
	private Y1564Parameters params;
	private Y1564Results results;
	/**
	 * Estimated seconds left in the whole run. It is seeded by Utils.estimateInitialTimeRemaining
	 * and reduced by the whole seconds that pass in each timing loop. It is also cut by the
	 * planned duration of ramp steps that are skipped. It is sent in TIME_REMAINING_ status
	 * messages and with every intermediate push.
	 */
	private int totalTimeRemaining;
	/**
	 * Whole seconds since the current step started its traffic. sendLiveUpdate reads it to leave
	 * the first seconds out of the throughput average.
	 */
	private long elapsedTime;
	/**
	 * Latest phase message; countdown and loop messages never overwrite it (see updateStatus). It
	 * is sent as the status text with every intermediate push.
	 */
	private String lastStatusMessage;

	private Controller controller;
	private CollectorClient collector;
	/**
	 * Shared by intermediate and final pushes, so every push gets the next number in one series.
	 * myRun resets it to -1, so the first push of a run carries 0.
	 */
	private AtomicInteger sequenceCounter;
	/**
	 * The push calls receive the negation of these two flags. Configurations therefore go out only
	 * with the first live-update push and the first final-results push of a run.
	 */
	private boolean sentConfigsLiveUpdate;
	private boolean sentConfigsFinalResults;
	private boolean isSimulated;
	/**
	 * Set once stopTraffic has been called in the current step. It switches sendLiveUpdate from
	 * reporting the current rate to reporting the controller's stored average.
	 */
	private boolean finishedTransmit = false;

	private final static WorkflowLogger infoLog = WorkflowLogger
			.getLogger("Y1564Workflow");

	private final static String taskName = "y1564";
	private final static String taskStr = "task";
	private final static String idStr = "id";
	private final static String rtStr = "rt";
	private final static String finalStr = "final";
	private final static String streamsStr = "streams";
	private final static int oneSecMillis = 1000;

	private final String UNTAGGED_STR = "untagged";

	/**
	 * Static cache shared by every instance. getCapabilities builds it once, and only
	 * setCapabilities changes it afterwards.
	 */
	private static TaskCapabilitiesTemplate capabilities = null;

	/**
	 * Only creates the results holder and the counter. The parameters and the controller come
	 * later, from parseJsonParameters or setParameters and from myRun.
	 */
	public Y1564Workflow(String id, String name) {
		super(id, name);
		results = new Y1564Results();
		sequenceCounter = new AtomicInteger();
		isSimulated = false;
		finishedTransmit = false;
		infoLog.info("constructor created controller" + "\n");

	}

	/**
	 * Needs params to be set already. The collector is keyed by getId(), and only engine A from
	 * the parameters is registered with it.
	 */
	@Override
	public void initialize(String id) throws ResourceInitializationException {
		secondarySequencerCheck(params);
		getAppName(params);
		collector = new CollectorClient(getId(), true);
		RegisterResultsServer rrs = new RegisterResultsServer();
		this.collector.Register(EngineTrafficOriginator.ENGINE_A,
				params.getEngineA(), rrs);
	}

	public void setParameters(Y1564Parameters params) {
		this.params = params;
	}

	/**
	 * Works in two phases. First the task section is parsed: a JsonMappingException is rethrown,
	 * while any other parse error, including a missing task section, returns false. Then the id is
	 * set and the parameters are validated. They are stored only if validation passes, so a failed
	 * validation returns false and leaves any earlier params in place. A null resultsList is only
	 * logged and still returns true.
	 */
	@Override
	public boolean parseJsonParameters(String paramsDoc, String id,	List<TaskResultsConfigurationTemplate> resultsList) throws ParameterValidationException,	JsonParseException, JsonMappingException{
		infoLog.info("parseJsonParameters IN: " + paramsDoc + "\n");
		ObjectMapper mapper = new ObjectMapper();
		// With root unwrapping on, the task section's JSON must be a single-key object whose value
		// holds the Y1564Parameters fields.
		mapper.configure(DeserializationConfig.Feature.UNWRAP_ROOT_VALUE, true);
		Y1564Parameters yParams = null;

		try {
			TaskParameters tParams = TaskParameters.convert(paramsDoc);
			String yParmsStr = tParams.getParameter(taskName).toString();
			infoLog.info("Y1564 params:" + yParmsStr);
			yParams = mapper.readValue(yParmsStr, Y1564Parameters.class);
		} catch (JsonMappingException e) {
			infoLog.error(
					"*** Y1564Workflow.parseJsonParameters EXCEPTION(*1*): ", e);
			throw e;
		} catch (IOException e) {
			infoLog.error(
					"*** Y1564Workflow.parseJsonParameters EXCEPTION(*2*): ", e);
			return false;
		} catch (Exception e) {
			infoLog.error(
					"*** Y1564Workflow.parseJsonParameters EXCEPTION(*3*): ", e);
			return false;
		}

		try {
			yParams.setId(id);
			ParameterValidator.validate(yParams);
			setParameters(yParams);
			// The results configuration is registered only when a list is given; the parsed
			// parameters stay stored either way.
			if (resultsList == null) {
				infoLog.error("*** parseJson Results List = null!");
			} else {
				addResultsConfig(id,taskName,resultsList);
			}
			infoLog.info("parseJsonParameters OUT");
			return true;
		} catch (Exception e) {
			infoLog.error(
					"*** Y1564Workflow.parseJsonParameters EXCEPTION(*4*): ", e);
			return false;
		}
	}

	/**
	 * Returns null when nothing conflicts, otherwise the message for the first conflicting entry.
	 * For example, an entry task=y1564 gives "y1564 already running". Integer values are only
	 * logged; every other value is read as a String.
	 */
	@Override
	public String checkResources(HashMap<String, Object> listTaskRes) {
		if (listTaskRes != null) {
			infoLog.info("listTaskRes:size " + listTaskRes.size() + "\n");
			for (Map.Entry<String, Object> entry : listTaskRes.entrySet()) {
				String name = entry.getKey();
				if (!(entry.getValue() instanceof Integer)) {
					String value = (String) entry.getValue();
					infoLog.info("Entry key " + name + " value " + value + "\n");
					if (name.equals(taskStr) && value.equals(taskName))
						return taskName + " already running";
					// An entry id equal to this workflow's id is reported as a conflict even when
					// the task differs.
					if (name.equals(idStr) && value.equals(getId()))
						return taskName + " ID Conflict";
				} else {
					infoLog.info("Entry key " + name + " value "	+ entry.getValue().toString() + "\n");
				}
			}
		} else {
			infoLog.info("error: listTaskResources is null" + "\n");
		}
		return null;
	}

	/**
	 * Built lazily on first call, then the cached object is returned. On models containing "MAP",
	 * a JSON-like array string is built with one object per port section, y1564_p1. and y1564_p2.,
	 * and stored under "list". Key order follows the property map's key set. If neither section
	 * has properties, "list" is not set. Other models get fixed defaults instead.
	 */
	public static TaskCapabilitiesTemplate getCapabilities() {
		if (capabilities == null) {
			capabilities = new TaskCapabilitiesTemplate();
			capabilities.setTask(taskName);
	
			if (getModel().contains("MAP")) {
				String capabilitiesList = "[";
				// i runs over 1 and 2 only, so at most two port sections are read.
				for (int i = 1; i < 3; i++) {
					String section = "y1564_p" + String.valueOf(i) + ".";
					Map<String, String> props = (Map<String, String>) SystemProperties
							.getAllProperties(section);
	
					if (!props.isEmpty()) {
						// A comma is added only between sections, never before the first one.
						if (!capabilitiesList.equals("[")) {
							capabilitiesList += ",";
						}
						String sectionProperties = "{";
						for (String key : props.keySet()) {
							if (!sectionProperties.equals("{")) {
								sectionProperties += ",";
							}
							// The section prefix is removed from each key. For example,
							// y1564_p1.max-bandwidth=10000 becomes "max-bandwidth":"10000".
							sectionProperties +=  "\"" + key.replace(section, "") + "\":\"" + props.get(key) + "\"";
						}
						if (!sectionProperties.equals("{"))
						{
							sectionProperties += "}";
							capabilitiesList += sectionProperties;
						} else {
							infoLog.error("getCapabilities: No section properties");
						}
					} 
				}
				if (!capabilitiesList.equals("[")) {
					capabilitiesList += "]";
					capabilities.put("list", capabilitiesList);
				} else {
					infoLog.error("getCapabilities: No Phy port is available");
				}
			} else {
				// default values for max concurrent tests, bandwidth, frame size
				String speed = MTSUtils.getSpeed(1);
				capabilities.put("max-concurrent-tests", "1");
				// Port 1 speed decides the bandwidth cap: "100G" gives 100000, "10G" gives 10000,
				// and anything else gives 1000.
				capabilities.put("max-bandwidth", speed.equals("100G") ? "100000" 
							: (speed.equals("10G") ? "10000" : "1000"));
				capabilities.put("max-frame-size", "9000");
			}  
		}
		return capabilities;
	}

	/**
	 * Does nothing until getCapabilities has built the cache, or when cap is null or empty.
	 * Otherwise the cache's contents are replaced by cap's and the task is set back to taskName.
	 */
	public static void setCapabilities(TaskCapabilitiesTemplate cap) {
		if (capabilities != null && cap != null) {
			if (cap.size() > 0) {
				capabilities.clear();
				capabilities.putAll(cap);
				capabilities.setTask(taskName);
			}
		}
	}

	/**
	 * The stream count comes from the first group only. It is reported as "0" before any
	 * parameters are stored.
	 */
	@Override
	public TaskResourcesTemplate getTaskResources() {
		TaskResourcesTemplate trTemp = new TaskResourcesTemplate();
		trTemp.setId(getId());
		trTemp.setTask(taskName);
		if (params != null) {
			int numStreams = params.getGroup().get(0).getStreams().size();
			trTemp.put(streamsStr, Integer.toString(numStreams));
		} else {
			trTemp.put(streamsStr, "0");
		}
		return trTemp;
	}

	/**
	 * Stops the controller, then destroys it. An abort raised during either call is swallowed, so
	 * teardown continues.
	 */
	@Override
	public void destroy() {
		infoLog.info("destroy()....");
		try {
			if (controller != null) {
				controller.stop(true);
				controller.destroy();
			}
		} catch (WorkflowAbortedException e) {
			/* We've already aborted, so continue on */
		}
	}

	@Override
	public void cleanUpDevice() {
		infoLog.info("cleanUpDevice()....");
		// Traffic stops before the controller stops and cleans up. An abort during these calls is
		// ignored. Before myRun builds a controller there is nothing to clean up.
		if (controller != null) try {
			controller.stopTraffic();
			controller.stop(true);
			controller.cleanUp();
		} catch (WorkflowAbortedException e) {/* We've already aborted, so continue on */
		}
	}

	/**
	 * Starts the test application first and fails with its status code if that does not return 0.
	 * It then builds the controller. A secondary instance only prepares VLANs and reports RUNNING.
	 * A primary instance runs the configured tests and finishes with a final status push.
	 */
	@Override
	protected void myRun() throws InterruptedException,	WorkflowAbortedException, ResourceInitializationException {
		infoLog.info("myRun() IN");
		int status = startApplication(params);
		if (status != 0) {
			throw new ResourceInitializationException(params.getId(),
					"Could not start the MTS application status=" + status);
		}
		this.controller = ControllerFactory.build(params);
		if (this.controller == null) {
			infoLog.info("initialized controller NULL!!!" + "\n");
		} else {
			infoLog.info("initialized created controller" + "\n");
		}

		if (isSecondary) {
			infoLog.info("myRun(), isSecondary=true");
			// A pure L2 secondary needs no setup here; only L3 or mixed layers prepare VLANs.
			if ("L2".equals(getTestLayer(params))) {
				//no-op
			} else { //L3 or mixed
				// Only the first stream of the first group is used for the secondary's VLAN setup.
				Y1564StreamConfig y1564Stream = params.getGroup().get(0)
						.getStreams().get(0);
				Y1564L2StreamConfig l2StreamConfig = y1564Stream.getL2Config();
				y1564Stream.getL3Config();
				// A missing L2 section is replaced by an empty one stored on the stream. The
				// tagging log and the config wrapper then have an object to read.
				if (l2StreamConfig == null) {
					l2StreamConfig = new Y1564L2StreamConfig();
					y1564Stream.setL2Config(l2StreamConfig);
				}
				EngineInfo engA = params.getEngineA();
				if (engA != null) {
					infoLog.info("myRun(), isSecondary=true, tagging="
							+ l2StreamConfig.getTagging());
					// The cast holds only when Utils.buildConfigWrapper returns the L3 form for
					// this non-L2 layer.
					L3TestStreamConfiguration streamConfig = (L3TestStreamConfiguration) Utils
							.buildConfigWrapper(params, y1564Stream);
					String destIp = engA.getTestIp();
					destIp = (destIp == null || destIp.isEmpty() || destIp
							.equals("0.0.0.0")) ? engA.getAddress() : destIp;
					streamConfig.setDestinationIp(destIp);
					infoLog.info("myRun(), L3TestStream destIp "
							+ streamConfig.getDestinationIp() + "\n");
					this.controller.secondarySetupVlans(streamConfig, this);
				} else {
					if (l2StreamConfig == null) {
						infoLog.info("myRun(), l2StreamConfig is NULL");
					}
					if (engA == null) {
						infoLog.info("myRun(), engineA is NULL");
					}
				}
			}
			// The secondary reports RUNNING and returns at once; this method drives no traffic on
			// it.
			setState(WorkflowState.State.RUNNING);
			return;
		}
		try {
			// Starting at -1 makes the first incrementAndGet return 0. Both flags are cleared so
			// the first pushes of this run carry the configurations again.
			sequenceCounter.set(-1);
			sentConfigsLiveUpdate = false;
			sentConfigsFinalResults = false;
			isSimulated = this.params.getY1564Parameters().isSimulated();
			this.totalTimeRemaining = Utils.estimateInitialTimeRemaining(params);
			updateStatus("TEST_STARTING");
			// Starts and stops minimal traffic in every direction before any measured step.
			primeThePumps(); 

			// When only the configuration test runs, the controller is stopped here. When a
			// performance test follows, doPerfTest stops it itself.
			if (this.params.getY1564Parameters().shouldRunConfigTest()) {
				doConfigTest();
				if (!this.params.getY1564Parameters().shouldRunPerfTest()) {
					this.controller.stop(true);
				}
			}

			if (this.params.getY1564Parameters().shouldRunPerfTest()) {
				doPerfTest();
			}
			// A last intermediate push with no live updates delivers the TEST_COMPLETE status to
			// the collector.
			updateStatus("TEST_COMPLETE");
			this.collector.pushIntermediateResults(getStartTime(),
					sequenceCounter.incrementAndGet(), totalTimeRemaining,
					lastStatusMessage, null, !sentConfigsLiveUpdate,
					getRunInfo(rtStr), isSimulated);
			sentConfigsLiveUpdate = true;
		} catch (InterruptedException e) {
			// A cancellation is reported as TEST_CANCELLED in one last push, and then the
			// interruption is rethrown to the caller.
			updateStatus("TEST_CANCELLED");
			this.collector.pushIntermediateResults(getStartTime(),
					sequenceCounter.incrementAndGet(), totalTimeRemaining,
					lastStatusMessage, null, !sentConfigsLiveUpdate,
					getRunInfo(rtStr), isSimulated);
			sentConfigsLiveUpdate = true;
			throw e;
		} catch (WorkflowAbortedException | ResourceInitializationException e) {
			// Aborts raised by the abort-on-failure checks carry the ABORT_ON_FAILURE_ prefix.
			// They end the run as a normal completion, and any other abort or resource error
			// propagates.
			if (!e.getMessage().startsWith("ABORT_ON_FAILURE_")) {
				throw e;
			} else {
				updateStatus("TEST_COMPLETE");
				this.collector.pushIntermediateResults(getStartTime(),
						sequenceCounter.incrementAndGet(), totalTimeRemaining,
						lastStatusMessage, null, !sentConfigsLiveUpdate,
						getRunInfo(rtStr), isSimulated);
			}
		}

		infoLog.info("myRun() OUT");
	}

	@Override
	protected void myAbort() throws InterruptedException,
			WorkflowAbortedException {
		infoLog.info("myAbort() IN");
		// A secondary drives no traffic, so aborting it only changes its state.
		if (isSecondary) {
			infoLog.info("myAbort(), isSecondary=true");
			setState(WorkflowState.State.ABORTED);
			return;
		}
		// After stopping, the controller's latest message, if any, is forwarded as the status.
		if (controller != null) {
			this.controller.stop(true);
			sendControllerStatus();
		}
		infoLog.info("myAbort() OUT");
	}

	@Override
	protected void myClear() {
		infoLog.info("myClear() IN");
		// A secondary keeps no results; clearing it only sets STOPPED.
		if (isSecondary) {
			infoLog.info("myClear(), isSecondary=true");
			setState(WorkflowState.State.STOPPED);
			return;
		}
		results.clear();
		infoLog.info("myClear() OUT");
	}

	@Override
	protected void updateStatus(String message) throws WorkflowAbortedException {
		// Countdown and loop messages are still forwarded, but they are not remembered. For
		// example, "TIME_REMAINING_42" goes to the base class while lastStatusMessage keeps the
		// running step's name.
		if (!message.contains("TIME_REMAINING_")
				&& !message.contains("SUCCESS_LOOP_")) {
			this.lastStatusMessage = message;
		}
		super.updateStatus(message);
	}

	/**
	 * Runs one stream for one step in the given direction and returns after the step duration.
	 * Each pass posts the countdown, pushes a live update, waits out the rest of the second and
	 * updates the elapsed and remaining times. Traffic stops at the transmit cutoff, and the
	 * controller is stopped on a later pass at or after the step duration. For example, a 10 s
	 * step stops traffic at elapsed 9 and stops the controller once elapsed reaches 10.
	 */
	private void runSingleStream(TestStreamConfiguration streamConfig,
			EngineTrafficDirection direction) throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {
		infoLog.info("runSingleStream IN");
		List<TestStreamConfiguration> streamConfigs = new ArrayList<TestStreamConfiguration>();
		streamConfigs.add(streamConfig);
		controller.start(direction, streamConfigs, this);
		// Reset after start so sendLiveUpdate treats this step as transmitting from its first
		// pass, with elapsed time counted from zero.
		finishedTransmit = false;
		elapsedTime = 0;
		long prevMillis = System.currentTimeMillis();
		long startTime = prevMillis / 1000;
		long previousTime = startTime;
		long endTime = this.params.getY1564Parameters().getStepDuration();
		long endTransmitTime = endTime - 1;
		// For durations of 1 s or less the cutoff equals the duration. For example, a 1 s step
		// gives 1 - 1 = 0, which is not above 0, so the cutoff stays 1.
		endTransmitTime = endTransmitTime > 0 ? endTransmitTime : endTime;
		while (true) {
			updateStatus("TIME_REMAINING_"
					+ String.valueOf(this.totalTimeRemaining));

			try {
				this.sendLiveUpdate(streamConfigs, direction);
			}
			catch (Exception e){
				infoLog.error("*** runSingleStream(*1*) EXCEPTION",e);
				if(!IGNORE_RESULT_EXCEPTION) throw e;
			}
			long currentMillis = System.currentTimeMillis();

			long deltaMillis = currentMillis - prevMillis;
			// Paces the loop to about one pass per second. For example, a pass that took 300 ms
			// sleeps 700 ms, while a pass that took 1300 ms does not sleep at all.
			if (deltaMillis < oneSecMillis) {
				long sleepMillis = oneSecMillis - deltaMillis;
				Thread.sleep(sleepMillis);
				infoLog.info("*** SingleStep sleep "	+ String.valueOf(sleepMillis));
				currentMillis += sleepMillis;
			}

			// Time is compared in whole epoch seconds, so delta counts the second boundaries
			// crossed since the last pass. It is usually 1 but can be 0 or more than 1.
			long currentTime = currentMillis / 1000;
			long delta = currentTime - previousTime;
			this.totalTimeRemaining -= delta;
			if (this.totalTimeRemaining < 0) {
				this.totalTimeRemaining = 0;
			}

			previousTime = currentTime;
			prevMillis = currentMillis;
			elapsedTime = currentTime - startTime;
			// The first pass at or past the cutoff only stops traffic. Stopping the controller
			// waits for a later pass, so at least one more live update runs after traffic stops,
			// and it reports average throughput.
			if (elapsedTime >= endTransmitTime) {
				if (!finishedTransmit) {
					this.controller.stopTraffic();
					finishedTransmit = true;
				} else if (elapsedTime >= endTime) {
					this.controller.stop(false);
					infoLog.info("runSingleStream OUT");
					return;
				}
			}
		}
	}

	/**
	 * Does nothing unless abort-on-failure is enabled. Any FAIL verdict in the list throws an
	 * abort named ABORT_ON_FAILURE_ followed by stepName, which myRun treats as a normal
	 * completion. An empty list never throws.
	 */
	private void checkAbortOnFailure(List<Y1564StreamResults> streamResults, String stepName)
			throws WorkflowAbortedException {
		if (!this.params.getY1564Parameters().shouldAbortOnFailure()) {
			return;
		}
		boolean failureDetected = false;
		for (Y1564StreamResults streamResult : streamResults) {
			failureDetected |= streamResult.getVerdict() == Verdict.FAIL;
		}
		if (failureDetected) {
			throw new WorkflowAbortedException(this.params.getId(),
					"ABORT_ON_FAILURE_" + stepName);
		}
	}

	/**
	 * Repeats the stream at each configured percentage of its CIR, in list order, and records
	 * every step as configuration results named RAMP_<percent>. Once the direction under test
	 * fails, the remaining steps are skipped and their time is taken off the estimate. If every
	 * step runs and abort-on-failure is enabled, the method throws ABORT_ON_FAILURE_CIR.
	 */
	private void doRampTest(Y1564StreamConfig y1564Stream,
			EngineTrafficDirection direction) throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {
		int totalSteps = this.params.getY1564Parameters().getStepPercents()
				.size();
		for (int stepIndex = 0; stepIndex < totalSteps; stepIndex++) {
			Integer stepPercent = this.params.getY1564Parameters()
					.getStepPercents().get(stepIndex);
			updateStatus("TEST_STATUS_RUNNING_RAMP_TEST_"
					+ String.valueOf(stepPercent) + "_" + direction.toString()
					+ "_" + y1564Stream.getStreamNum());
			TestStreamConfiguration streamConfig = Utils.buildConfigWrapper(
					params, y1564Stream);
			// For example, a CIR of 100 at a 50 % step gives round(100 × 0.5) = 50 for that
			// engine.
			streamConfig.setBandwidthFromEngineA(Math.round(y1564Stream
					.getCirFromEngineA() * (stepPercent / 100.0f)));
			streamConfig.setBandwidthFromEngineB(Math.round(y1564Stream
					.getCirFromEngineB() * (stepPercent / 100.0f)));
			this.runSingleStream(streamConfig, direction);
			// The fixed 2 s pause comes before reading the counters, after traffic has stopped.
			Thread.sleep(2000); // give time to stop traffic.

			boolean failureFromEngineA = false;
			boolean failureFromEngineB = false;
			List<Y1564StreamResults> streamResults = this.gatherStreamResults(
					0, y1564Stream, direction, true);
			for (Y1564StreamResults streamResult : streamResults) {
				streamResult.setStepName("RAMP_"
						+ String.valueOf(stepPercent) );
				if (streamResult.getOriginator() == EngineTrafficOriginator.ENGINE_A) {
					// Each originator's flag is overwritten by every result from that originator,
					// so its last result decides the flag.
					failureFromEngineA = streamResult.getVerdict() == Verdict.FAIL;
				} else {
					failureFromEngineB = streamResult.getVerdict() == Verdict.FAIL;
				}
				infoLog.info(streamResult.getOriginator().toString()
						+ " stream #" + streamResult.getStreamNum() + " "
						+ streamResult.getStepName() + " "
						+ streamResult.getVerdict().toString());
			}
			// Results are saved and the controller cleaned up before the whole accumulated
			// configuration list is pushed. The abort check then runs on this step's results only.
			this.results.addConfigurationResults(streamResults);
			this.saveResults(this.results);
			this.controller.cleanUp();
			this.pushConfigurationStepResults(this.results
					.getConfigurationResults());
			this.checkAbortOnFailure(streamResults,
					"RAMP_" + String.valueOf(stepPercent));

			if ((direction == EngineTrafficDirection.CONCURRENT_BIDIRECTIONAL
					&& failureFromEngineA && failureFromEngineB)
					|| (direction == EngineTrafficDirection.ENGINE_A_TO_ENGINE_B && failureFromEngineA)
					|| (direction == EngineTrafficDirection.ENGINE_B_TO_ENGINE_A && failureFromEngineB)) {
				// For example, with 5 steps of 10 s and a failure at stepIndex 1, (5 - 2) × 10 =
				// 30 s is subtracted.
				this.totalTimeRemaining -= ((totalSteps - (stepIndex + 1)) * this.params
						.getY1564Parameters().getStepDuration());
				return;
			} else {
				// If only one side of a bidirectional ramp fails, the next steps run only in the
				// failing side's direction.
				if (direction == EngineTrafficDirection.CONCURRENT_BIDIRECTIONAL) {
					if (failureFromEngineA && !failureFromEngineB) {
						direction = EngineTrafficDirection.ENGINE_A_TO_ENGINE_B;
					} else if (!failureFromEngineA && failureFromEngineB) {
						direction = EngineTrafficDirection.ENGINE_B_TO_ENGINE_A;
					}
				}
			}
		}

		if (this.params.getY1564Parameters().shouldAbortOnFailure()) {
			throw new WorkflowAbortedException(params.getId(),
					"ABORT_ON_FAILURE_CIR");
		}
	}

	/**
	 * Runs the stream at full CIR in the given direction and judges the results with the KPI
	 * checks. When ramp percentages are configured, a failure starts a ramp in the failing
	 * direction, both directions when both sides failed. When nothing fails, the ramp's planned
	 * time is subtracted from the estimate instead. Without ramp percentages, the abort-on-failure
	 * check runs on the CIR results here.
	 */
	private void doCirTest(Y1564StreamConfig y1564Stream,
			EngineTrafficDirection direction) throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {
		infoLog.info("doCirTest() IN");
		updateStatus("TEST_STATUS_RUNNING_CIR_TEST_" + direction.toString()
				+ "_" + y1564Stream.getStreamNum());
		TestStreamConfiguration streamConfig = Utils.buildConfigWrapper(params,
				y1564Stream);
		streamConfig.setBandwidthFromEngineA(y1564Stream.getCirFromEngineA());
		streamConfig.setBandwidthFromEngineB(y1564Stream.getCirFromEngineB());
		this.runSingleStream(streamConfig, direction);
		Thread.sleep(2000); // give time to stop traffic.

		boolean failureFromEngineA = false;
		boolean failureFromEngineB = false;
		List<Y1564StreamResults> streamResults = this.gatherStreamResults(0,
				y1564Stream, direction, true);
		for (Y1564StreamResults streamResult : streamResults) {
			streamResult.setStepName("CIR");
			if (streamResult.getOriginator() == EngineTrafficOriginator.ENGINE_A) {
				failureFromEngineA = streamResult.getVerdict() == Verdict.FAIL;
			} else {
				failureFromEngineB = streamResult.getVerdict() == Verdict.FAIL;
			}
			infoLog.info(streamResult.getOriginator().toString() + " stream #"
					+ streamResult.getStreamNum() + " CIR "
					+ streamResult.getVerdict().toString());
		}
		this.results.addConfigurationResults(streamResults);
		this.saveResults(this.results);
		this.controller.cleanUp();
		this.pushConfigurationStepResults(this.results
				.getConfigurationResults());

		if (this.params.getY1564Parameters().getStepPercents() != null
				&& this.params.getY1564Parameters().getStepPercents().size() > 0) {
			if (failureFromEngineA && failureFromEngineB) { // bidir
				this.doRampTest(y1564Stream,
						EngineTrafficDirection.CONCURRENT_BIDIRECTIONAL);
			} else if (failureFromEngineA) {
				this.doRampTest(y1564Stream,
						EngineTrafficDirection.ENGINE_A_TO_ENGINE_B);
			} else if (failureFromEngineB) {
				this.doRampTest(y1564Stream,
						EngineTrafficDirection.ENGINE_B_TO_ENGINE_A);
			} else {
				// For example, 4 ramp percentages with a 10 s step duration take 40 s off the
				// estimate.
				this.totalTimeRemaining -= (this.params.getY1564Parameters()
						.getStepPercents().size() * this.params
						.getY1564Parameters().getStepDuration());
			}
		} else {
			this.checkAbortOnFailure(streamResults, "CIR");
		}
		infoLog.info("doCirTest() OUT");
	}

	/**
	 * Sends CIR + EIR from each engine and skips the KPI checks. The verdict is set here from
	 * throughput alone: PASS when CIR × (1 − FLR threshold / 100) ≤ throughput ≤ (CIR + EIR) ×
	 * 1.02.
	 */
	private void doEirTest(Y1564StreamConfig y1564Stream,
			EngineTrafficDirection direction) throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {
		infoLog.info("doEirTest() IN");
		updateStatus("TEST_STATUS_RUNNING_EIR_TEST_" + direction.toString()
				+ "_" + y1564Stream.getStreamNum());
		TestStreamConfiguration streamConfig = Utils.buildConfigWrapper(params,
				y1564Stream);
		streamConfig
				.setBandwidthFromEngineA(y1564Stream.getCirFromEngineA()
						+ y1564Stream.getEirFromEngineA());
		streamConfig
				.setBandwidthFromEngineB(y1564Stream.getCirFromEngineB()
						+ y1564Stream.getEirFromEngineB());
		this.runSingleStream(streamConfig, direction);
		Thread.sleep(2000); // give time to stop traffic.

		List<Y1564StreamResults> streamResults = this.gatherStreamResults(0,
				y1564Stream, direction, false);
		for (Y1564StreamResults streamResult : streamResults) {
			streamResult.setStepName("EIR");

			final int cir;
			final int eir;
			if (streamResult.getOriginator() == EngineTrafficOriginator.ENGINE_A) {
				cir = y1564Stream.getCirFromEngineA();
				eir = y1564Stream.getEirFromEngineA();
			} else {
				cir = y1564Stream.getCirFromEngineB();
				eir = y1564Stream.getEirFromEngineB();
			}

			// For example, CIR 100, EIR 50 and a 1 % threshold give the range 99 to 153, so a
			// throughput of 120 passes.
			if ((cir * (1.0f - y1564Stream.getFrameLossRatioThreshold() / 100.0f)) <= streamResult
					.getThroughput()
					&& streamResult.getThroughput() <= ((cir + eir) * 1.02f)) {
				streamResult.setVerdict(Verdict.PASS);
			} else {
				streamResult.setVerdict(Verdict.FAIL);
			}

			infoLog.info(streamResult.getOriginator().toString() + " stream #"
					+ streamResult.getStreamNum() + " EIR "
					+ streamResult.getVerdict().toString());
		}
		this.results.addConfigurationResults(streamResults);
		this.saveResults(this.results);
		this.controller.cleanUp();
		this.pushConfigurationStepResults(this.results
				.getConfigurationResults());
		this.checkAbortOnFailure(streamResults, "EIR");
		infoLog.info("doEirTest() OUT");
	}

	/**
	 * Overdrives each engine beyond CIR + EIR and checks whether throughput stays within limits.
	 * The verdict is PASS when CIR × (1 − FLR threshold / 100) ≤ throughput ≤ CIR + EIR + M, where
	 * M is the engine's max-IR value.
	 */
	private void doMaxIrTest(Y1564StreamConfig y1564Stream,
			EngineTrafficDirection direction) throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {
		infoLog.info("doMaxIrTest() IN");
		updateStatus("TEST_STATUS_RUNNING_POLICING_TEST_"
				+ direction.toString() + "_" + y1564Stream.getStreamNum());
		final int bandwidthFromEngineA;
		// When EIR is below 20 % of CIR, CIR is scaled by 1.25; otherwise EIR is. For example, CIR
		// 100 with EIR 10 gives 125 + 10 = 135, and CIR 100 with EIR 50 gives round(62.5 + 100) =
		// 163.
		if (y1564Stream.getEirFromEngineA() < 0.20f * y1564Stream
				.getCirFromEngineA()) {
			bandwidthFromEngineA = Math.round(y1564Stream.getCirFromEngineA()
					* 1.25f + y1564Stream.getEirFromEngineA());
		} else {
			bandwidthFromEngineA = Math.round(y1564Stream.getEirFromEngineA()
					* 1.25f + y1564Stream.getCirFromEngineA());
		}

		final int bandwidthFromEngineB;
		if (y1564Stream.getEirFromEngineB() < 0.20f * y1564Stream
				.getCirFromEngineB()) {
			bandwidthFromEngineB = Math.round(y1564Stream.getCirFromEngineB()
					* 1.25f + y1564Stream.getEirFromEngineB());
		} else {
			bandwidthFromEngineB = Math.round(y1564Stream.getEirFromEngineB()
					* 1.25f + y1564Stream.getCirFromEngineB());
		}

		TestStreamConfiguration streamConfig = Utils.buildConfigWrapper(params,
				y1564Stream);
		streamConfig.setBandwidthFromEngineA(bandwidthFromEngineA);
		streamConfig.setBandwidthFromEngineB(bandwidthFromEngineB);
		this.runSingleStream(streamConfig, direction);
		Thread.sleep(2000); // give time to stop traffic.

		List<Y1564StreamResults> streamResults = this.gatherStreamResults(0,
				y1564Stream, direction, false);
		for (Y1564StreamResults streamResult : streamResults) {
			streamResult.setStepName("POLICING");

			final int cir;
			final int eir;
			final int m;
			if (streamResult.getOriginator() == EngineTrafficOriginator.ENGINE_A) {
				cir = y1564Stream.getCirFromEngineA();
				eir = y1564Stream.getEirFromEngineA();
				m = y1564Stream.getMaxIrFromEngineA();
			} else {
				cir = y1564Stream.getCirFromEngineB();
				eir = y1564Stream.getEirFromEngineB();
				m = y1564Stream.getMaxIrFromEngineB();
			}

			// For example, CIR 100, EIR 50 and M 10 give an upper limit of 160.
			if (cir
					* (1 - (y1564Stream.getFrameLossRatioThreshold() / 100.0f)) <= streamResult
					.getThroughput()
					&& streamResult.getThroughput() <= (cir + eir + m)) {
				streamResult.setVerdict(Verdict.PASS);
			} else {
				streamResult.setVerdict(Verdict.FAIL);
			}

			infoLog.info(streamResult.getOriginator().toString() + " stream #"
					+ streamResult.getStreamNum() + " policing "
					+ streamResult.getVerdict().toString());
		}
		this.results.addConfigurationResults(streamResults);
		this.saveResults(this.results);
		this.controller.cleanUp();
		this.pushConfigurationStepResults(this.results
				.getConfigurationResults());
		this.checkAbortOnFailure(streamResults, "POLICING");
		infoLog.info("doMaxIrTest() OUT");
	}

	/**
	 * Runs three passes over the first group's streams: every stream's CIR tests, then every
	 * stream's EIR tests, then every stream's policing tests. Each pass picks its directions from
	 * the mode and the per-engine values it passes to Utils.getTestableDirections.
	 */
	private void doConfigTest() throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {
		infoLog.info("doConfigTest() IN");
		for(Y1564StreamConfig y1564Stream : params.getGroup().get(0).getStreams()){
			final List<EngineTrafficDirection> directions = Utils
					.getTestableDirections(this.params.getY1564Parameters()
							.getMode(), y1564Stream.getCirFromEngineA(),
							y1564Stream.getCirFromEngineB());
			for (EngineTrafficDirection direction : directions) {
				doCirTest(y1564Stream, direction);
			}
		}

		for(Y1564StreamConfig y1564Stream : params.getGroup().get(0).getStreams()){
			final List<EngineTrafficDirection> directions = Utils
					.getTestableDirections(this.params.getY1564Parameters()
							.getMode(), y1564Stream.getEirFromEngineA(),
							y1564Stream.getEirFromEngineB());
			for (EngineTrafficDirection direction : directions) {
				doEirTest(y1564Stream, direction);
			}
		}

		// The policing flags are passed as 1 or 0 in place of per-engine rates, so the direction
		// choice can use them the same way.
		for(Y1564StreamConfig y1564Stream : params.getGroup().get(0).getStreams()){
			final List<EngineTrafficDirection> directions = Utils
					.getTestableDirections(this.params.getY1564Parameters()
							.getMode(), y1564Stream.shouldRunPolicingFromEngineA()? 1 : 0,	y1564Stream.shouldRunPolicingFromEngineB()? 1 : 0);
			for (EngineTrafficDirection direction : directions) {
				doMaxIrTest(y1564Stream, direction);
			}
		}
		infoLog.info("doConfigTest() OUT");

	}

	/**
	 * Runs all streams of the first group together, once for each independent direction of the
	 * mode. The same paced loop as runSingleStream is used, and results are gathered for every
	 * stream at the end of each direction. After the last direction, the accumulated performance
	 * results are pushed as final results.
	 */
	private void doPerfTest() throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {
		infoLog.info("--- Starting PerfTest\n");
		updateStatus("TEST_STATUS_RUNNING_PERF_TEST");
		List<TestStreamConfiguration> streamConfigs = new ArrayList<TestStreamConfiguration>();
		for (Y1564StreamConfig y1564Stream : params.getGroup().get(0)
				.getStreams()) {
			streamConfigs.add(Utils.buildConfigWrapper(params, y1564Stream));
		}

		List<EngineTrafficDirection> directions = Utils
				.determineIndependentTrafficDirections(this.params
						.getY1564Parameters().getMode());
		for (EngineTrafficDirection direction : directions) {
			controller.start(direction, streamConfigs, this);
			sendControllerStatus();
			finishedTransmit = false;
			elapsedTime = 0;
			long prevMillis = System.currentTimeMillis();
			long startTime = prevMillis / 1000;
			long previousTime = startTime;
			// The total duration is split evenly with integer division. For example, 60 s over 2
			// directions gives 30 s each, and 61 s gives 30 s each.
			long endTime = this.params.getY1564Parameters()
					.getPerfTestDuration() / directions.size();
			long endTransmitTime = endTime - 1;
			endTransmitTime = endTransmitTime > 0 ? endTransmitTime : endTime;
			while (true) {
				updateStatus("TIME_REMAINING_"
						+ String.valueOf(this.totalTimeRemaining));
				try {
					this.sendLiveUpdate(streamConfigs, direction);
				}
				catch (Exception e){
					infoLog.error("*** doPerfTest(*1*) EXCEPTION",e);
					// On a live-update failure the controller is stopped and cleaned up before the
					// flag decides whether to rethrow.
					controller.stopTraffic();
					controller.stop(true);	
					controller.cleanUp();
					if(!IGNORE_RESULT_EXCEPTION) throw e;
					
				}
				long currentMillis = System.currentTimeMillis();

				long deltaMillis = currentMillis - prevMillis;
				if (deltaMillis < oneSecMillis) {
					long sleepMillis = oneSecMillis - deltaMillis;
					Thread.sleep(sleepMillis);
					infoLog.info("*** PerfTest sleep " + String.valueOf(sleepMillis));
					currentMillis += sleepMillis;
				}

				long currentTime = currentMillis / 1000;
				long delta = currentTime - previousTime;
				this.totalTimeRemaining -= delta;
				if (this.totalTimeRemaining < 0) {
					this.totalTimeRemaining = 0;
				}

				previousTime = currentTime;
				prevMillis = currentMillis;
				elapsedTime = currentTime - startTime;
				if (elapsedTime >= endTransmitTime) {
					if (!finishedTransmit) {
						infoLog.info("--- Stopping Tx elapsedT "
								+ String.valueOf(elapsedTime) + " EndT "
								+ String.valueOf(endTransmitTime));
						controller.stopTraffic();
						finishedTransmit = true;
					} else if (elapsedTime >= endTime) {
						controller.stop(true);
						// Results are read 2 s after the controller stops.
						Thread.sleep(2000); // give time to stop traffic.
						for (Y1564StreamConfig y1564Stream : params.getGroup()
								.get(0).getStreams()) {
							// Each stream's position in the list is the index used to look up its
							// counters in the controller.
							int index = params.getGroup().get(0).getStreams()
									.indexOf(y1564Stream);
							List<Y1564StreamResults> streamResults = this
									.gatherStreamResults(index, y1564Stream,
											direction, true);
							for (Y1564StreamResults streamResult : streamResults) {
								infoLog.info(streamResult
										.getOriginator()
										.toString()
										+ " stream #"
										+ streamResult.getStreamNum()
										+ " performance "
										+ streamResult.getVerdict().toString());
							}
							this.results.addPerformanceResults(streamResults);
						}
						this.saveResults(this.results);
						controller.cleanUp();
						break;
					}
				}
			}
		}
		// The false flag marks these pushes as performance results; configuration steps pass true.
		this.collector.pushFinalResults(getStartTime(),
				sequenceCounter.incrementAndGet(),
				this.results.getPerformanceResults(), false,
				!sentConfigsFinalResults, getRunInfo(finalStr), isSimulated);
		sentConfigsFinalResults = true;
	}

	/**
	 * Builds one result for each originator of the direction. It takes tx and rx counters by the
	 * stream's position and throughput by its stream number. When assessKpis is false, no verdicts
	 * are set here, and the caller must judge the results.
	 */
	private List<Y1564StreamResults> gatherStreamResults(int index,
			Y1564StreamConfig streamConfig, EngineTrafficDirection direction, boolean assessKpis)
					throws WorkflowAbortedException {
		List<Y1564StreamResults> streamResultsList = new ArrayList<Y1564StreamResults>();

		List<EngineTrafficOriginator> trafficOriginators = Utils.determineTrafficOriginators(direction);
		for (EngineTrafficOriginator trafficOriginator : trafficOriginators) {

			int streamNum = streamConfig.getStreamNum();
			// Refreshes the originator's statistics so the tx and rx lookups that follow read
			// current counters.
			controller.getStats(trafficOriginator);
			EngineStreamResults txSideResults = controller.getTxResults(trafficOriginator, index);
			EngineStreamResults rxSideResults = controller.getRxResults(trafficOriginator, index);

			Y1564StreamResults streamResults = new Y1564StreamResults();
			streamResults.setStreamNum(streamNum);
			streamResults.setOriginator(trafficOriginator);
			streamResults.setName(streamConfig.getName());

			if (txSideResults != null) {
				streamResults.setTxFrameCount(txSideResults.getTxResults().getFrameCount());
				streamResults.setTxErrorsDetected(streamResults.isTxErrorsDetected() || 
						txSideResults.getTxResults().getErrorCount() > 0);
			}

			if (rxSideResults != null) {
				streamResults.setRxFrameCount(rxSideResults.getRxResults().getFrameCount());
				streamResults.setFrameLossCount(rxSideResults.getRxResults().getLostPacketCount());
				// nothing received: count every transmitted frame as lost
				if (streamResults.getRxFrameCount() == 0) {
					// For example, 1000 frames sent and none received gives a loss count of 1000.
					streamResults.setFrameLossCount(streamResults.getTxFrameCount());
				}
				// For example, 5 lost of 1000 sent gives 0.005. The ratio is capped at 1, and it
				// stays 0 when no tx results exist.
				float flr = 0.0f;
				if (txSideResults != null) {
					flr = ((float) streamResults.getFrameLossCount())
							/ txSideResults.getTxResults().getFrameCount();
					if (flr > 1.0) {
						flr = 1.0f; // limit to 100%
					}
				}
				streamResults.setFrameLossRatio(flr);
				streamResults.setOosCount(rxSideResults.getRxResults().getOosPacketCount());
				streamResults.setRtdAvg(rxSideResults.getRxResults().getRtdAverage());
				streamResults.setRtdMin(rxSideResults.getRxResults().getRtdMin());
				streamResults.setRtdMax(rxSideResults.getRxResults().getRtdMax());
				streamResults.setFrameSizeAvg(rxSideResults.getRxResults().getFrameSizeAverage());

				infoLog.info("--- AvgThru="
						+ Double.toString(controller.getAvgThruput(trafficOriginator, streamNum)));
				// Throughput is the controller's average of the samples that sendLiveUpdate
				// collected during transmission.
				streamResults.setThroughput((float) controller.getAvgThruput(trafficOriginator, streamNum));
			}

			if (assessKpis) {
				streamResults.setFrameLossRatioVerdict(VerdictUtils.assessFrameLossRatioVerdict(streamConfig,
						streamResults));
				// Frame delay is judged only in LOOPBACK mode. Otherwise the overall verdict is
				// built from frame loss alone.
				if (params.getY1564Parameters().getMode() == Y1564GlobalParameters.Mode.LOOPBACK) {
					streamResults.setFrameDelayVerdict(VerdictUtils.assessFrameDelayVerdict(streamConfig,
							streamResults));
				}

				streamResults.setVerdict(VerdictUtils.assessOverallVerdict(streamResults));
			}
			streamResultsList.add(streamResults);
		}
		return streamResultsList;
	}

	private void sendControllerStatus() throws WorkflowAbortedException {
		String message = this.controller.getLatestMessage();
		// Null and empty controller messages are dropped, so they never reach the status or
		// lastStatusMessage.
		if (message != null && !message.isEmpty()) {
			updateStatus(message);
		}
	}

	/**
	 * Callers pass the whole accumulated configuration list, so each push resends every earlier
	 * step along with the new one. Configurations go only with the first final push.
	 */
	private void pushConfigurationStepResults(
			List<Y1564StreamResults> stepStreamResults)
					throws WorkflowAbortedException,
					ResourceInitializationException {
		this.collector.pushFinalResults(getStartTime(),
				sequenceCounter.incrementAndGet(), stepStreamResults, true,
				!sentConfigsFinalResults, getRunInfo(finalStr), isSimulated);
		sentConfigsFinalResults = true;
	}

	/**
	 * Builds one timestamped update per originator with a row for each stream whose tx and rx
	 * counters both exist. Each update is saved, and then all updates go out in a single
	 * intermediate push with the current countdown and last status.
	 */
	private void sendLiveUpdate(
			List<TestStreamConfiguration> configuredStreams,
			EngineTrafficDirection testDirection)
			throws WorkflowAbortedException, ResourceInitializationException {
		
		long time = System.currentTimeMillis();

		List<Y1564LiveUpdate> liveUpdates = new ArrayList<Y1564LiveUpdate>();

		List<EngineTrafficOriginator> trafficOriginators = Utils
				.determineTrafficOriginators(testDirection);
		for (EngineTrafficOriginator trafficOriginator : trafficOriginators) {
			Y1564LiveUpdate update = new Y1564LiveUpdate();
			update.setOriginator(trafficOriginator);
			update.setTime(time);
			// Refreshes the statistics once per originator, before reading every stream's
			// counters.
			controller.getStats(trafficOriginator);
			for (TestStreamConfiguration configuredStream : configuredStreams) {
				int index = configuredStreams.indexOf(configuredStream);
				int streamNum = configuredStream.getStreamNum();
				
				EngineStreamResults rxSideResults = controller
						.getRxResults(trafficOriginator, index);
				EngineStreamResults txSideResults = controller
						.getTxResults(trafficOriginator, index);
				
				if(txSideResults != null && rxSideResults != null){
					EngineStreamRxResults rxResults = rxSideResults.getRxResults();
					EngineStreamTxResults txResults = txSideResults.getTxResults();

					Y1564StreamLiveUpdate stream = new Y1564StreamLiveUpdate();
					stream.setStreamNum(streamNum);

					// while transmitting, report the current rate and collect it for the average
					if (finishedTransmit==false) {
						// While traffic runs, the current rate is rounded to two decimals in L1 or
						// L2 Mbps, depending on the unit convention. For example, 123.456 becomes
						// round(12345.6) / 100 = 123.46.
						double curThruput;
						if (this.params.getY1564Parameters().getUnitConvention() == UnitConvention.L1_MBPS) {
							curThruput = Math
								.round(rxResults.getL1MbpsCurrent() * 100) / 100.0f;
						} else {
							curThruput = Math
								.round(rxResults.getL2MbpsCurrent() * 100) / 100.0f;
						}
						stream.setCurrentThruput((float) curThruput);
						stream.setAverageThruput((float) curThruput);
						// Samples are added to the average only once more than 2 s have elapsed,
						// so the start of the step is left out of it.
						if (elapsedTime > 2)
							controller.addThruputData(trafficOriginator, streamNum, curThruput);
					} else {
						// After traffic stops, only the stored average is reported; the current
						// rate is not set.
						stream.setAverageThruput((float) controller.getAvgThruput(trafficOriginator, streamNum));
					}

					stream.setTxFrameCount(txResults.getFrameCount());
					stream.setRxFrameCount(rxResults.getFrameCount());

					// Loss is computed only when both counts are above zero, and the ratio is
					// clamped to the range 0 to 1.
					if (txResults.getFrameCount() > 0 && rxResults.getFrameCount() > 0) {
						float flr = ((float) rxResults.getLostPacketCount()) / txResults.getFrameCount();
						if (flr > 1.0) {
							flr = 1.0f; // limit to 100%
						} else if (flr < 0.0f) {
							flr = 0.0f;
						}
						stream.setFrameLossRatio(flr);
						stream.setFrameLossCount(rxResults.getLostPacketCount());
					} else {
						// -1 marks loss as not computable, when either count is zero.
						stream.setFrameLossRatio(-1.0f);
						stream.setFrameLossCount(-1);
					}

					infoLog.info("Stream " + streamNum + " from "
							+ trafficOriginator.toString() + " Tx frames = "
							+ stream.getTxFrameCount() + ", Rx frames = "
							+ stream.getRxFrameCount());
					update.addStream(stream);
				}
			}
			liveUpdates.add(update);
			// Each originator's update is saved before the combined push.
			this.saveResults(update);
		}

		this.collector.pushIntermediateResults(getStartTime(),
				this.sequenceCounter.incrementAndGet(), this.totalTimeRemaining,
				this.lastStatusMessage, liveUpdates, !this.sentConfigsLiveUpdate,
				getRunInfo(rtStr), this.isSimulated);
		this.sentConfigsLiveUpdate = true;
	}

	/**
	 * Opens and closes each testable direction once at 1 unit of bandwidth, using the first stream
	 * of the first group. No results are gathered or pushed here.
	 */
	private void primeThePumps() throws WorkflowAbortedException,
			InterruptedException {
		infoLog.info("PrimeThePumps() IN");
		Y1564StreamConfig y1564Stream = params.getGroup().get(0).getStreams()
				.get(0);
		// Passing 1 for both engines lets the mode alone decide which directions are primed.
		final List<EngineTrafficDirection> directions = Utils
				.getTestableDirections(this.params.getY1564Parameters()
						.getMode(), 1, 1);

		for (EngineTrafficDirection direction : directions) {
			TestStreamConfiguration streamConfig = Utils.buildConfigWrapper(
					params, y1564Stream);
			streamConfig.setBandwidthFromEngineA(1);
			streamConfig.setBandwidthFromEngineB(1);
			List<TestStreamConfiguration> streamConfigs = new ArrayList<TestStreamConfiguration>();
			streamConfigs.add(streamConfig);
			infoLog.info("PrimeThePumps: starting\n");
			// Traffic is stopped right after the start, and the controller is then stopped without
			// the flag and cleaned up.
			this.controller.start(direction, streamConfigs, this);
			this.controller.stopTraffic();
			this.controller.stop(false);
			this.controller.cleanUp();
			infoLog.info("PrimeThePumps: Cleaning up\n");
			// Each direction is followed by a one-second pause before the next start.
			Thread.sleep(oneSecMillis);
		}
		infoLog.info("PrimeThePumps() OUT");
	}
}
