/*
 * Runs one TCP throughput test between two traffic engines and publishes its progress and results
 * through a CollectorClient. Parameters must be set and initialize must have created the collector
 * before myRun runs. myRun then builds engine A as the server side and engine B as the client
 * side, discovers MSS and MTU, measures round-trip time both ways, and walks a series of window
 * sizes upstream and then downstream. For each window, runTraffic polls the sending engine's
 * per-second results and watches retransmits, and doWtwTest records the outcome in currentResults.
 * Every collector push takes the next sequenceCounter value.
 */
package com.torlanix.ms.sequencer.workflow.truespeed;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torlanix.ms.sequencer.model.TaskCapabilitiesTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.workflow.core.EngineRoutingMap;
import com.torlanix.ms.sequencer.workflow.core.MTSUtils;
import com.torlanix.ms.sequencer.workflow.core.ParameterValidator;
import com.torlanix.ms.sequencer.workflow.core.TestClientInfo;
import com.torlanix.ms.sequencer.workflow.core.WorkflowBase;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.RetransmitsExceededException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;
import com.torlanix.ms.sequencer.workflow.generic.L4Engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.client.Client;

import jdsu.vts.shared.constants.VTSConstants;
import jdsu.vts.shared.transferobjects.EngineInfo;
import jdsu.vts.shared.transferobjects.EngineIperfResults;
import jdsu.vts.shared.transferobjects.EngineIperfSetups;
import jdsu.vts.shared.transferobjects.EngineTCPResults;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.RegisterResultsServer;
import jdsu.vts.shared.transferobjects.SystemProperties;
import jdsu.vts.shared.transferobjects.SystemState;
import jdsu.vts.shared.transferobjects.TaskParameters;
import jdsu.vts.shared.transferobjects.TruespeedLiveUpdate;
import jdsu.vts.shared.transferobjects.TruespeedParameters;
import jdsu.vts.shared.transferobjects.TruespeedPrediction;
import jdsu.vts.shared.transferobjects.TruespeedResults;
import jdsu.vts.shared.transferobjects.TruespeedWindowResults;
import jdsu.vts.shared.transferobjects.WorkflowResults;
import jdsu.vts.shared.transferobjects.WorkflowState;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance marked isSecondary only starts the application and routing in myRun, then just
 * reports RUNNING, ABORTED or STOPPED from myRun, myAbort and myClear; all engine work happens in
 * the primary instance.
 */
public class TruespeedWorkflow extends WorkflowBase {

	private boolean IGNORE_RESULT_EXCEPTION = false;

	/**
	 * Derived from the id in the constructor; myRun parses it as an integer to number the engines,
	 * so it must be numeric by then.
	 */
	private String scheduleId = "";
	private String id = "";
	private L4Engine engineA = null;
	private L4Engine engineB = null;
	private TruespeedParameters params;
	private TruespeedResults currentResults;
	private int totalTimeRemaining;
	private long elapsedTime;
	private String lastStatusMessage;
	private CollectorClient collector;
	/**
	 * Sequence number source for every collector push. myRun sets it to -1, so the first push
	 * after that reset carries -1 and each later push gets the next value.
	 */
	private AtomicInteger sequenceCounter;
	/**
	 * False until the first intermediate push after myRun resets it; pushes pass its negation, so
	 * only that first push asks the collector to take the configuration.
	 */
	private boolean sentConfigsLiveUpdate;
	/**
	 * Same role as sentConfigsLiveUpdate, but for the final-results pushes made by saveResults.
	 */
	private boolean sentConfigsFinalResults;
	private boolean isSimulated;
	private boolean finishedTransmit = false;

	/**
	 * Route fields belong to each instance.
	 */
	private boolean isControlPlaneRoutingEnabled = false;
	/**
	 * Filled by setupRouting with the local and remote test addresses; destroy stops the route
	 * only when all three are non-empty.
	 */
	private String routeSourceIp = "";
	private String routeRemoteIp = "";
	private String subnetMask = "";

	private static final String vQT = "vQT";
	private static final String MAP2100 = "MAP-2100";
	private static final Logger infoLog = LoggerFactory.getLogger(TruespeedWorkflow.class);

	private static final String taskName = "truespeed";
	private static final String taskStr = "task";
	private static final String idStr = "id";
	private static final String rtStr = "rt";
	private static final String finalStr = "final";
	private static final int oneSecMillis = 1000;
	private static final String UNTAGGED_STR = "untagged";
	private static final String SPEED_100G = "100G";
	/**
	 * Null during the RTT test; doWtwTest replaces it for each window, and every live update sends
	 * the current one along.
	 */
	private TruespeedPrediction currentPrediction;
	/**
	 * Number of consecutive per-second results whose retransmit ratio was above the threshold;
	 * runTraffic zeroes it at start and whenever a second is at or below the threshold.
	 */
	private int exceededRetransmitSeconds;
	private String engineIpA;							
	private String engineIpB;							
	private int tcpPort;
	/**
	 * Rebuilt for every window with the version getBdpTableVersion picks for that window's RTT.
	 */
	private BDPTable bdpTable;
	/**
	 * Set by buildEngine when an engine is local (null or CLIENT info). The server then gets an
	 * empty peer address instead of engineIpB, and setMss may change the local interface MTU.
	 */
	private boolean isClientToServer;
	private List<SystemState> systemStatesEngineA;
	private List<SystemState> systemStatesEngineB;
	private String clientDeviceType;
	private ResteasyClientBuilder builder;
	private Client client;
	/**
	 * Summed by runTraffic over the second half of a window. doWtwTest zeroes both fields before
	 * each window, because runTraffic only adds to the total and only overwrites the average when
	 * it saw throughput.
	 */
	private float totalThroughput;
	private float averageThroughput;
	private EngineRoutingMap routingMap = null;
	private TruespeedProperties truespeedProperties;
	/**
	 * Debug overrides read once from TruespeedProperties in the constructor; any value above zero
	 * replaces the computed BDP adjustment, VTA bandwidth, table version or connection count.
	 */
	private double debugBdpAdjustment = 0.0;
	private long debugVtaBandwidth = 0;
	private int debugBdpTableVersion = 0;
	private int debugConnections = 0;
	/**
	 * Command that puts the interface MTU back to defaultMtu. It is non-empty only after setMss
	 * changed the MTU, and it is emptied once clearMss runs it successfully.
	 */
	private String clearMssCommand = "";

	/**
	 * Static, so one capability template and its settings are shared by all instances.
	 */
	private static TaskCapabilitiesTemplate capabilities = null;
	private static String maxConcurrenTests;
	private static String maxBandwidth;
	private static String publicAccess;
	private static String tcpPorts;
	private static String publicAccessIp;
	private static String publicAccessPort = "80";
	private static Boolean capabilitiesDone = false;

	/**
	 * Fetches the template lazily, once per class; the flag is set before the lookup, so later
	 * calls return whatever the first lookup produced.
	 */
	public static TaskCapabilitiesTemplate getCapabilities() {
		if (capabilitiesDone == false) {
			capabilitiesDone = true;
			capabilities = getCapabilities(taskName);
		}

		return capabilities;
	}

	/**
	 * Example: id "x:::123-4:::y" splits into three parts, and the middle part "123-4" splits into
	 * "123" and "4", giving scheduleId "123". Any other shape keeps the whole id as scheduleId.
	 * The debug overrides are copied into fields here once.
	 */
	public TruespeedWorkflow(String id, String name) {
		super(id, name);
		String sd = id;
		String[] idS = id.split(":::");
		if (idS != null && idS.length == 3) {
			String schRun = idS[1];
			String[] schRunS = schRun.split("-");
			if (schRunS != null && schRunS.length == 2) {
				sd = schRunS[0];
			}
		}
		scheduleId = sd;
		this.id = id;
		engineA = null;
		engineB = null;
		currentResults = new TruespeedResults();
		currentPrediction = null;
		tcpPort = 0;
		lastStatusMessage = "";
		sequenceCounter = new AtomicInteger();
		isClientToServer = false;
		systemStatesEngineA = new ArrayList<SystemState>();
		systemStatesEngineB = new ArrayList<SystemState>();
		totalThroughput = 0.0f;
		averageThroughput = 0.0f;
		isSimulated = false;
		finishedTransmit = false;
		truespeedProperties = new TruespeedProperties();
		debugBdpAdjustment = truespeedProperties.getBdpAdjustment();
		debugVtaBandwidth = truespeedProperties.getVtaBandwidth();
		debugBdpTableVersion = truespeedProperties.getBdpTableVersion();
		debugConnections = truespeedProperties.getConnections();
		infoLog.info("constructor created controller\n");
	}

	/**
	 * Picks the BDPTable version. A debug version above zero wins; otherwise the parameter is
	 * used, and only a value of 1 is remapped. vQT gets 3, and 100G gets 4 unless the client is
	 * STR_NSC with an RTT above 35.02 ms. Example: 100G with an STR_NSC client at 40 ms keeps
	 * version 1; the same client at 10 ms gets 4.
	 */
	private int getBdpTableVersion(float resultRtt) {
		// debug version over-writes everything else
		if (debugBdpTableVersion > 0) {
			infoLog.info("debugBdpTableVersion=" + debugBdpTableVersion);
			return debugBdpTableVersion;
		}

		int bdpTableVersion = params.getTruespeedParameters().getBdpTableVersion();
		if (bdpTableVersion == 1) {
			if (getModelName().equals(vQT)) {
				bdpTableVersion = 3;
			} else if (getSpeed().equals(SPEED_100G)
					&& !(VTSConstants.STR_NSC.equals(clientDeviceType) && resultRtt > 35.02f)) {
				bdpTableVersion = 4;
			}
		}

		infoLog.info("getBdpTableVersion version=" + bdpTableVersion);
		return bdpTableVersion;
	}

	/**
	 * params must be set, here or by parseJsonParameters, before initialize and myRun, which both
	 * read it without a null check.
	 */
	public void setParameters(TruespeedParameters params) {
		this.params = params;
	}

	@Override
	public void initialize(String id) throws ResourceInitializationException {
		getAppName(params);
		collector = new CollectorClient(getId(), scheduleId, true);
		RegisterResultsServer rrs = new RegisterResultsServer(); 
		collector.Register(EngineTrafficOriginator.ENGINE_A,params.getEngineA(),rrs);
	}

	@Override
	public boolean parseJsonParameters(String paramsDoc, String id,
			List<TaskResultsConfigurationTemplate> resultsList) throws ParameterValidationException, JsonParseException, JsonMappingException {

		infoLog.info("parseJsonParameters IN: " + paramsDoc + "\n");
		ObjectMapper mapper = new ObjectMapper();
		// With UNWRAP_ROOT_VALUE, the section text must hold one root property that wraps the
		// TruespeedParameters fields.
		mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
		TruespeedParameters truespeedParams = null;

		try {
			TaskParameters tParams = TaskParameters.convert(paramsDoc);
			String truespeedParamsStr = tParams.getParameter(taskName).toString();
			truespeedParams = mapper.readValue(truespeedParamsStr, TruespeedParameters.class);
		} catch (JsonMappingException e) {
			infoLog.error("*** TruespeedWorkflow.parseJsonParameters EXCEPTION(*1*): ", e);
			throw (e);
		}
		catch (IOException e) {
			infoLog.error("*** TruespeedWorkflow.parseJsonParameters EXCEPTION(*2*): ", e);
			return false;
		}
		catch (Exception e){
			infoLog.error("*** TruespeedWorkflow.parseJsonParameters EXCEPTION(*3*): ", e);                
			return false;
		}

		try {
			// Id and physical id are stamped before validation so both validators see a complete
			// object; the parameters are stored only after both validators pass.
			truespeedParams.setId(id);
			truespeedParams.setPhyId(getPhyId());
			ParameterValidator.validate(truespeedParams, true );
			TruespeedTestParamsValidator.validate(truespeedParams);
			setParameters(truespeedParams);

			// A null results list still counts as success; only the results configuration is
			// skipped.
			if(resultsList == null){
				infoLog.error("*** parseJson Results List = null!");
			} else {
				addResultsConfig(id, taskName, resultsList);
			}
			infoLog.info("ParseJsonParameters OUT");
			return true;

		} catch (ParameterValidationException e) {
			infoLog.error("*** rethrow- TruespeedWorkflow.parseJsonParameters EXCEPTION(*5-*): " + e);
			throw(e);
		} catch (Exception e){
			infoLog.error("*****TruespeedWorkflow.parseJsonParameters Exception(*4*):",e);                
			return false;
		}
	}

	/**
	 * Replaces the cached template's contents in place when the given template is non-empty, so
	 * getCapabilities must have filled the cache first; a null or empty argument changes nothing.
	 */
	public static void setCapabilities(TaskCapabilitiesTemplate cap) {                
		if (cap != null && cap.size() > 0) {
			capabilities.clear();
			capabilities.putAll(cap);
			capabilities.setTask(taskName);
		}
	}

	@Override
	public void destroy() {
		clearMss();
		if (engineA != null) {
			engineA.delete();  
		}
		if (engineB != null) {
			engineB.delete();
		}
		try {
			if (routingMap != null && 
				!routeSourceIp.isEmpty() && 
				!routeRemoteIp.isEmpty() && 
				!subnetMask.isEmpty()) {
					routingMap.stopRoute(routeSourceIp, 
					                     routeRemoteIp, 
					                     subnetMask);
			}  
			routingMap = null;
		} catch (Exception e){
			infoLog.error( "***destroy() EXCEPTION: ", e);
		}
		infoLog.info("TrueSpeed workflow destroyed!");
	}

	@Override
	public void cleanUpDevice(){
	  try{
	  	myAbort();
		destroy();
	  } catch (Exception e){}
	}

	/**
	 * Returns early, without rethrowing, if the thread is interrupted.
	 */
	public void sleepMillis(long milliSeconds) {
		try {
			Thread.sleep(milliSeconds);
		}
		catch (InterruptedException e) {}
	}


	/**
	 * Runs only when both engines are configured. The engine whose test address equals this
	 * device's networkInterfaceSrcIP becomes the route source, and its subnet mask is used. A
	 * failure to start the route is logged and the test continues.
	 */
	private void setupRouting() {
		EngineInfo engineAInfo = params.getEngineA();
		EngineInfo engineBInfo = params.getEngineB();

		if (engineAInfo != null &&
			engineBInfo != null) {

			String engineATestIp = engineAInfo.getTestIp();
			String engineBTestIp = engineBInfo.getTestIp();

				routingMap = new EngineRoutingMap (this);

				// route from whichever engine owns the local test interface
				if (networkInterfaceSrcIP.equals(engineBTestIp)) {
					routeSourceIp = engineBInfo.getTestIp();
					routeRemoteIp = engineAInfo.getTestIp();
					subnetMask = engineBInfo.getTestSubnetMask();
				} else if (networkInterfaceSrcIP.equals(engineATestIp)) {
					routeSourceIp = engineAInfo.getTestIp();
					routeRemoteIp = engineBInfo.getTestIp();
					subnetMask = engineAInfo.getTestSubnetMask();
				}
				try {
					routingMap.startRoute (routeSourceIp,
										   routeRemoteIp,
										   subnetMask);
				} catch (Exception e){
					infoLog.error( "***setupRouting() EXCEPTION: ", e);
				}
		}
	}

	@Override
	protected void myRun() throws InterruptedException, WorkflowAbortedException, ResourceInitializationException {
		infoLog.info("myRun() IN");
		int status = startApplication(params);
		if (status != 0) {
			throw new ResourceInitializationException(params.getId(), "Could not start the MTS application status=" + status);
		}

		setupRouting();

		if (isSecondary) {
			infoLog.info("myRun(), isSecondary=true");
			setState(WorkflowState.State.RUNNING);
			return;
		}

		try {
			// A non-numeric scheduleId throws here and ends in the generic catch as TEST_ABORTED.
			int scheduleid = Integer.parseInt(this.scheduleId);
			isSimulated = params.getTruespeedParameters().isSimulated();
			// as we are using two remote engines for trueSpeed we want to differentiate them by prime and prime+1
			try {
				// Example: scheduleId "123" gives engine A the id "123" and, when engine B is a
				// remote engine, engine B the id "124"; a local CLIENT engine B reuses "123".
				engineA = buildEngine(params.getEngineA(), scheduleid + "");
			}
			catch(Exception e){
				infoLog.error("Exception thrown for engine A:" + e.getMessage());
				// The failure is fatal only when no engine A object exists; the same rule applies
				// to engine B below.
				if (engineA == null) {
					throw new ResourceInitializationException(id,"CONNECTION_PROBLEM_WITH_SERVER");
				}
			}

			try {
				if (params.getEngineB() != null && 
					params.getEngineB().getType() != EngineInfo.EngineType.CLIENT ) {
					scheduleid++;
					infoLog.info("Truespeed Workflow secondary scheduleId=" + scheduleid);
				}
				engineB = buildEngine(params.getEngineB(), scheduleid + "");
			}
			catch (Exception e) {
				infoLog.error("Exception thrown for engine B:" + e.getMessage());
				if ( engineB == null) {
					throw new ResourceInitializationException(id,"CONNECTION_PROBLEM_WITH_CLIENT");
				}
			}

			if (engineA != null) {
				engineIpA = engineA.getHostname();
			}
			if (engineB != null) {
				engineIpB = engineB.getHostname();
			}

			// Per-run push state is reset before the first status update, so the first live push
			// and the first final push of this run carry configurations again.
			sequenceCounter.set(-1);
			lastStatusMessage = "";
			currentPrediction = null;
			sentConfigsLiveUpdate = false;
			sentConfigsFinalResults = false;
			updateStatus("TEST_STARTING_" + engineIpB);

			// engineA is non-null here, because a failed build that left no engine threw above;
			// saveSystemSnapshot depends on that.
			saveSystemSnapshot();

			// A port of 0 means use the "tcp-ports" value from section "truespeed_p<phyId>", for
			// example "truespeed_p1" for phy 1, parsed as one integer. If that value is absent or
			// empty, 8080 is used.
			tcpPort = params.getTruespeedParameters().getTcpPort();
			if (tcpPort == 0) {
				String sectionName = String.format("truespeed_p%d", getPhyId());
				String systemTcpPort = SystemProperties.getPropValue(sectionName, "tcp-ports");
				if (systemTcpPort != null && !systemTcpPort.isEmpty()) {
					tcpPort = Integer.parseInt(systemTcpPort);
				}
				else {
					infoLog.warn("Can't get tcp port info from system properties, use 8080");
					tcpPort = 8080;
				}
			}
			currentResults.setParameters(params);
			currentResults.setTcpPort(tcpPort);
			currentResults.setEngineAIp(engineIpA);

			TestClientInfo testClientInfo = new TestClientInfo(scheduleId, params.getEngineB());
			// Upper-cased so it matches the VTSConstants device strings compared in the BDP
			// adjustment, table version and live-update code.
			clientDeviceType = testClientInfo.getDeviceType().toUpperCase();

			currentResults.setEngineBDevice(clientDeviceType);
			String clientPublicIp = testClientInfo.getClientPublicIp();
			// When no public address is reported, engine B's hostname is shown as its public
			// address.
			if (clientPublicIp.isEmpty()) {
				clientPublicIp = engineIpB;
			}
			currentResults.setEngineBPublicIp(clientPublicIp);
			try 
			{
				Thread.sleep(oneSecMillis);
			} catch (Exception e) {}

			// MSS and MTU come first because the RTT and window tests size every window in MSS
			// units; setMss must follow the discovery because it applies the discovered MTU.
			doPathMtuTest();
			setMss();
			String clientPrivateIp = engineB.getPrivateIp();
			// The private address is recorded only when it differs from the public one.
			if (clientPublicIp.equals(clientPrivateIp) == false) {
				currentResults.setEngineBPrivateIp(clientPrivateIp);
			}
			infoLog.info("DeviceType=" + clientDeviceType + ", PublicIP=" + clientPublicIp + ", PrivateIP=" + clientPrivateIp);

			sleepMillis(oneSecMillis);
			// The RTT test must come before the window walks, which read currentResults.getRtt().
			doRttTest(params.getTruespeedParameters().getUpstreamCir(),
					  params.getTruespeedParameters().getDownstreamCir());

			sleepMillis(oneSecMillis);
			// Upstream runs first; downstream window ids are offset by the window count, so both
			// sets can coexist in currentResults.
			doWtwTest(EngineIperfSetups.Direction.UPSTREAM,
					params.getTruespeedParameters().getUpstreamCir(),
					params.getTruespeedParameters().getUpstreamThreshold(),
					params.getTruespeedParameters().getThresholdUnitMbps());

			sleepMillis(oneSecMillis);
			doWtwTest(EngineIperfSetups.Direction.DOWNSTREAM,
					params.getTruespeedParameters().getDownstreamCir(),
					params.getTruespeedParameters().getDownstreamThreshold(),
					params.getTruespeedParameters().getThresholdUnitMbps());

			// Diagnosis runs over all stored window results before the final save.
			TCPDoctor.diagnoseProblems(currentResults);

			sleepMillis(oneSecMillis);
			saveResults(currentResults);
			updateStatus("TEST_COMPLETE");
		} catch (InterruptedException e) {
			updateStatus("TEST_CANCELLED");
			saveResults(currentResults);
			infoLog.error("Interrupted Exception occured:", e);
			throw e;
		} catch (ResourceInitializationException e) {
			updateStatus("TEST_ABORTED");
			infoLog.error("ResourceInitializationException:", e);
			throw e;
		} catch (WorkflowAbortedException e) {
			updateStatus("TEST_ABORTED");
			saveResults(currentResults);
			infoLog.error("WorkflowAbortedException:", e);
			throw e;
		} catch (Exception e) {
			updateStatus("TEST_ABORTED");
			saveResults(currentResults);
			infoLog.error("TrueSpeed workflow destroyed due to exception", e);
		} finally {
			pushSystemSnapshot();
		}
	}

	@Override
	protected void myAbort() throws InterruptedException, WorkflowAbortedException {
		infoLog.info("myAbort() IN");
		if (isSecondary) {
			infoLog.info("myAbort(), isSecondary=true");
			setState(WorkflowState.State.ABORTED);
			return;
		}
		if (engineB != null) {
			try {
				engineB.stop();
			} catch (Exception e) {
				infoLog.error("TrueSpeed workflow exception during engineB stop", e);
			}
		}
		if (engineA != null) {
			try {
				engineA.stop();
			} catch (Exception e) {
				infoLog.error("TrueSpeed workflow exception during engineA stop", e);
			}
		}
		try {
			if (client != null) {
				client.close();
			}
		} catch (Exception e) {
			infoLog.error("TrueSpeed workflow exception during client connection close ", e);			
		}
	}

	@Override
	protected void myClear() {
		infoLog.info("myClear() IN");
		if (isSecondary) {
			infoLog.info("myClear(), isSecondary=true");
			setState(WorkflowState.State.STOPPED);
			return;
		}
		currentResults.clear();
	}

	/**
	 * discoverMtu returns the MSS at index 0 and the MTU at index 1, using 5-second trials. The
	 * result is saved at once, which also pushes it to the collector.
	 */
	private void doPathMtuTest() throws InterruptedException, WorkflowAbortedException, Exception {
		final int MTU_TRIAL_DURATION = 5;
		int[] segment = TCPAlgorithms.discoverMtu(getId(), engineA, engineB, MTU_TRIAL_DURATION, tcpPort, params.getTruespeedParameters().getTosDscp().getValue(), 
													engineIpA, engineIpB, 
													engineIpA, engineIpB);
		int mss = segment[0];
		int mtu = segment[1];
		infoLog.info("MSS = " + mss + " bytes, MTU = " + mtu + " bytes");
		currentResults.setMss(mss);
		currentResults.setMtu(mtu);
		saveResults(currentResults);
	}

	/**
	 * Runs two 10-second single-connection tests with a window of four MSS, for example 4 × 1460 =
	 * 5840 bytes. The downstream RTT comes from engine A's results and the upstream RTT from
	 * engine B's, falling back to engine A's when B reports 0. A zero RTT in either direction
	 * aborts the workflow.
	 */
	private void doRttTest(double cirUP, double cirDOWN) throws InterruptedException, WorkflowAbortedException, ResourceInitializationException {
		final int RTT_TEST_TIME = 10;

		updateStatus("RUNNING_RTT_TEST");
		int WINDOW_SIZE = 4 * currentResults.getMss();
		int DELAY_START_TIME = 0;
		int CONNECTIONS = 1;

		infoLog.info("Starting RTT measurement");

		if (engineA != null) {
			infoLog.info("Starting engineA  " + engineA.toString());
			engineA.startServer(new TCPEngineConfiguration(tcpPort,
					EngineIperfSetups.Direction.DOWNSTREAM,
					isClientToServer ? "" : engineIpB,
					WINDOW_SIZE,
					CONNECTIONS,
					currentResults.getMss(),
					DELAY_START_TIME,
					RTT_TEST_TIME,
					params.getTruespeedParameters().getTosDscp().getValue(),
					engineIpA,
					engineIpB));

			// Traffic cannot flow without the server, so the workflow aborts here if engine A did
			// not start it.
			if (engineA.isIperfServerRunning() == false) {
				throw new WorkflowAbortedException(getId(), "Could not start TCP traffic");
			}
		}
		try 
		{
			Thread.sleep(oneSecMillis);
		} catch (Exception e) {}

		if (engineB != null) {
			infoLog.info("Starting engineB  " + engineB.toString());
			engineB.startClient(new TCPEngineConfiguration(tcpPort,
					EngineIperfSetups.Direction.DOWNSTREAM,
					engineIpA,
					WINDOW_SIZE,
					CONNECTIONS,
					currentResults.getMss(),
					DELAY_START_TIME,
					RTT_TEST_TIME,
					params.getTruespeedParameters().getTosDscp().getValue(),
					engineIpA,
					engineIpB));
			engineB.waitForRunning();
		}

		try {
			infoLog.info("Measuring Traffic ");
			// A windowId of -1 marks a non-window run: runTraffic sends plain live updates and
			// applies no retransmit limit or averaging.
			runTraffic(0,10,-1,EngineIperfSetups.Direction.DOWNSTREAM,cirDOWN);
		} catch (RetransmitsExceededException e) {
			infoLog.error("TrueSpeed workflow exception (1) ", e);
			// We won't validate the results here, so we can ignore this exception

		}
		infoLog.info("Stopping engineB");
		if (engineB != null) {
			engineB.stop();
		}
		infoLog.info("Stopping engineA");
		if (engineA != null) {
			engineA.stop();
		}
		// Engine A is the server side, so its average round-trip delay is taken as the downstream
		// RTT.
		EngineTCPResults serverResults = (EngineTCPResults)engineA.getLatestResults();
		float downstreamRtt = serverResults.getRtdAvg();
		infoLog.info("downstreamRtt" + downstreamRtt);

		if (downstreamRtt == 0.0f) {
			throw new WorkflowAbortedException(getId(), "Received invalid RTT measurement from server! Perhaps your TCP stack is misconfigured?");
		}

		sleepMillis(oneSecMillis);
		if (engineA != null) {
			infoLog.info("Starting engineA");
			engineA.startServer(new TCPEngineConfiguration(tcpPort,
					EngineIperfSetups.Direction.UPSTREAM,
					isClientToServer ? "" : engineIpB,
					WINDOW_SIZE,
					CONNECTIONS,
					currentResults.getMss(),
					DELAY_START_TIME,
					RTT_TEST_TIME,
					params.getTruespeedParameters().getTosDscp().getValue(),
					engineIpA,
					engineIpB));

			if (engineA.isIperfServerRunning() == false) {
				throw new WorkflowAbortedException(getId(), "Could not start TCP traffic");
			}

		}
		try 
		{
			Thread.sleep(oneSecMillis);
		} catch (Exception e) {}

		if (engineB != null) {
			infoLog.info("Starting engineB");
			engineB.startClient(new TCPEngineConfiguration(tcpPort,
					EngineIperfSetups.Direction.UPSTREAM,
					engineIpA,
					WINDOW_SIZE,
					CONNECTIONS,
					currentResults.getMss(),
					DELAY_START_TIME,
					RTT_TEST_TIME,
					params.getTruespeedParameters().getTosDscp().getValue(),
					engineIpA,
					engineIpB));
			engineB.waitForRunning();
		}

		try {
			infoLog.info("Measuring Traffic ");
			runTraffic(0,10,-1,EngineIperfSetups.Direction.UPSTREAM,cirUP);
		} catch (RetransmitsExceededException e) {
			infoLog.error("TrueSpeed workflow exception (2) ", e);

			// We won't validate the results here, so we can ignore this exception
		}
		infoLog.info("Stopping engineB");
		if (engineB != null) {
			engineB.stop();
		}
		infoLog.info("Stopping engineA");
		if (engineA != null) {
			engineA.stop();
		}
		EngineTCPResults proxyResults = (EngineTCPResults)engineB.getLatestResults();
		float upstreamRtt = proxyResults.getRtdAvg();
		infoLog.info("upstreamRtt = " + upstreamRtt);
		//use engine A's value if engine B gives 0 value
		if (upstreamRtt == 0.0f) {
			EngineTCPResults serverUpstreamResults = (EngineTCPResults)engineA.getLatestResults();
			upstreamRtt = serverUpstreamResults.getRtdAvg();
			infoLog.warn("upstreamRtt is 0 from secondary, taking engine A's value. " + upstreamRtt );
		}
		if (upstreamRtt == 0.0f) {
			throw new WorkflowAbortedException(getId(), "Received invalid RTT measurement from proxy! Perhaps your TCP stack is misconfigured?");
		}

		// Example: downstream 20 ms and upstream 3 ms gives true (3 < 5 and 3 < 10); upstream 8 ms
		// gives false because it is not under 5 ms.
		boolean possibleProxyDetected = (upstreamRtt < 5 && upstreamRtt < downstreamRtt * 0.5f);
		if (possibleProxyDetected) {
			infoLog.info("Possible proxy detected!");
		}

		// Only the downstream RTT is kept as the test RTT, and the window walks in both directions
		// use it.
		currentResults.setRtt(downstreamRtt);
		currentResults.setPossibleProxyDetected(possibleProxyDetected);
		// High-accuracy metrics are reported when engine B's upstream RTD algorithm is VEGAS.
		currentResults.setUsingHighAccuracyMetrics(proxyResults.getRtdAlgorithm() == EngineIperfResults.RtdAlgorithm.VEGAS);
		saveResults(currentResults);
		infoLog.info("RTT = " + currentResults.getRtt() + " ms");
	}

	/**
	 * Runs the window walk for one direction. Each window gets a target rate, a window size and a
	 * connection count derived from the RTT, MSS, MTU and BDP adjustment. It also gets a
	 * prediction and one traffic run through runTraffic, and its TruespeedWindowResults is added
	 * to currentResults.
	 */
	private void doWtwTest(EngineIperfSetups.Direction direction, double cir, double throughputThreshold, boolean thresholdUnitMbps)
			throws InterruptedException, WorkflowAbortedException, ResourceInitializationException {
		// Every window uses the same duration; 0 in the parameters means 30 seconds.
		final int testTime = getTotalWindowDuration();
		float resultRtt = currentResults.getRtt();

		// min value for bdp is at 0.25ms rtt
		if ( resultRtt < 0.25f ) {
			infoLog.info("doWtwTest RTT less than 0.25ms");
			// The floor also keeps the later divisions by resultRtt away from zero.
			resultRtt = 0.25f;
		}

		// This full-CIR BDP is only logged; each window's size comes from stepBdp below.
		long bdp = TCPMath.bdp(cir, resultRtt, currentResults.getMss(), currentResults.getMtu());
		infoLog.info("BDP = " + bdp + " bytes");


		// The saturation window is one extra window after the configured ones.
		int numWindows = params.getTruespeedParameters().getNumberOfWindows();
		boolean runSaturationWindow = params.getTruespeedParameters().getRunSaturationWindow();
		if ( runSaturationWindow ) {
			numWindows += 1;
		}
		String secDeviceType = null;
		// Only a remote engine B reports a secondary device type. With a local or missing engine B
		// it stays null, and every VTA/VSPA branch below is skipped.
		if ( (engineB != null) && (engineB.getEngineType() != EngineInfo.EngineType.CLIENT) ) {
			secDeviceType = engineB.getSecDeviceType();
			infoLog.info("secondary DeviceType received : " + secDeviceType);
		}

		boolean exceededRetransmitThreshold = false;
		double rateUnderTest = 0;
		float measuredThroughput = 0;
		float idealThroughput = 0;
		float configuredThroughput = 0;
		long windowSize = 0;
		long stepBdp = 0;
		float rttAvg = 0;
		float rttVar = 0;
		double fraction = 0;
		double rawSegments;
		long segments;
		long origWindowSize;

		// A window that exceeded the retransmit limit is still recorded, but no further windows
		// run in this direction.
		for (int i=0; i<numWindows && exceededRetransmitThreshold == false; i++) {
			int windowId = i;
			EngineTrafficOriginator originator = EngineTrafficOriginator.ENGINE_B;

			// Example: 4 windows plus saturation make numWindows 5, so upstream ids are 0 to 4 and
			// downstream ids are 5 to 9. The originator is the side that sends the traffic.
			if (direction == EngineIperfSetups.Direction.DOWNSTREAM) {
				windowId += numWindows;
				originator = EngineTrafficOriginator.ENGINE_A;
			}

			// With saturation, the last configured window is the second to last; for example,
			// numWindows 5 gives i = 3 as the last window and i = 4 as the saturation window.
			boolean isLastWindow = (runSaturationWindow && (i == (numWindows - 2))) || (!runSaturationWindow && (i == (numWindows-1)));
			boolean isSaturationWindow = (runSaturationWindow && (i == (numWindows - 1)));

			if (isLastWindow || isSaturationWindow) {
				fraction = 1;
			} else {
				double startRatio = params.getTruespeedParameters().getPercentStartWindowWalk() / 100.;
				// Steps linearly from the start percentage up to 1 over the configured window
				// count, leaving out the saturation window. Example: 25 % with 4 windows gives
				// 0.25, 0.5, 0.75 and 1.0. This branch only runs when at least two windows are
				// configured, so the divisor is never zero.
				fraction = (1.0-startRatio) / (params.getTruespeedParameters().getNumberOfWindows()-1) * i + startRatio;
			}

			// The saturation window tests the full CIR rather than a fraction of it.
			if ( isSaturationWindow == true) {
				rateUnderTest = cir;
				updateStatus("RUNNING_WINDOW_TEST_" + originator.toString() + "_SATURATION");
			} else {
				rateUnderTest = cir * fraction;
				updateStatus("RUNNING_WINDOW_TEST_" + originator.toString() + "_" + Double.toString(rateUnderTest));
			}
			TruespeedWindowResults windowResults = new TruespeedWindowResults();
			windowResults.setWindowId(windowId);
			windowResults.setOriginator(originator);
			// 38 bytes of Ethernet overhead per frame
			double targetTcpRate = rateUnderTest * currentResults.getMss() / (currentResults.getMtu() + 38.0);
			infoLog.info("TCP rate = " + targetTcpRate + " Mbps");

			//decide the threshold unit
			final double maxCirTcpRate = cir * currentResults.getMss() / (currentResults.getMtu() + 38.0);
			double thresholdPercent = throughputThreshold;
			if (thresholdUnitMbps == true) {
				// A threshold given in Mbps becomes a whole percentage of maxCirTcpRate, truncated
				// by the long division. Example: 80 Mbps of 94.93 rounds to 8427, then divides to
				// 84 %. A result of 0 falls back to 90 %.
				thresholdPercent = (long)(Math.round((throughputThreshold/maxCirTcpRate) * 10000))/100;
				if ( thresholdPercent == 0 ) {
					thresholdPercent = 90.0;
				}
			}
			windowResults.setThroughputThreshold((float)thresholdPercent);
			infoLog.info("Throughput Threshold(%) = " + thresholdPercent);

			// getBdpAdjustment scales the BDP by model, speed, client type, secondary type and
			// RTT.
			double bdpAdjustment = getBdpAdjustment(resultRtt, secDeviceType, cir);

			// RTT in ms times rate in Mbps gives kilobits, so multiplying by 1000 / 8 yields
			// bytes. Example: adjustment 2.0, RTT 20 ms and 94.93 Mbps give 2 × 20 × 94.93 × 125 =
			// 474,650 bytes.
			stepBdp = Math.round(bdpAdjustment * resultRtt * targetTcpRate * 1000.0 / 8.0);
			infoLog.info("New BDP = " + stepBdp + " bytes, adjustment=" + bdpAdjustment);
			int maxConnections = getMaxConnections();
			int conn = params.getTruespeedParameters().getConnections();
			if (debugConnections > 0) {
				conn = debugConnections;
			}

			// The table version can depend on the RTT, so the table is rebuilt for each window.
			bdpTable = new BDPTable(getBdpTableVersion(resultRtt));

			// A connection count of 0 means automatic: TCPMath.connections splits stepBdp using
			// the table's window size, and the per-connection window is rounded up. A configured
			// count is used as given and the window is rounded to the nearest byte. Both counts
			// are capped at getMaxConnections. Example: 474,650 bytes over 4 connections gives
			// 118,663 bytes.
			if (conn == 0) {
				conn = TCPMath.connections(stepBdp,bdpTable.findWindowSize(stepBdp));
				if ( conn > maxConnections ) {
					infoLog.warn("Number of connections (" + conn + ") is more than supported, trimming it to " + maxConnections + ".");
					conn = maxConnections;
				}
				origWindowSize = (long)Math.ceil((double)stepBdp / conn);
			} else {
				if ( conn > maxConnections ) {
					infoLog.warn("Number of connections (" + conn + ") is more than supported, trimming it to " + maxConnections + ".");
					conn = maxConnections;
				}
				origWindowSize = (long)(Math.round((double)(stepBdp) / conn));
			}

			// Saturation raises the window and the connection count by their over-saturate
			// percentages, then caps the count again. Example: 118,663 bytes plus 10 % gives
			// 130,529; 4 connections plus 25 % gives 4 + ceil(1.0) = 5.
			if (isSaturationWindow == true) {
				origWindowSize = origWindowSize + ((long)Math.round(origWindowSize * (params.getTruespeedParameters().getPercentOverSaturateWindow() / 100.0f)));
				conn = (int)(conn + (long)(Math.ceil(conn * (params.getTruespeedParameters().getPercentOverSaturateConnections() / 100.0f))));

				if ( conn > maxConnections ) {
					infoLog.warn("Number of connections (" + conn + ") is more than supported, trimming it to " + maxConnections + ".");
					conn = maxConnections;
				}
			}
			infoLog.info("Raw window size (before MSS alignment) = " + origWindowSize + " bytes, Connection=" + conn);

			// The window is rounded up to a whole, even number of MSS segments. Example: 118,663 /
			// 1460 ≈ 81.28, which rounds up to 82 (already even), giving 82 × 1460 = 119,720
			// bytes.
			rawSegments = ((double)origWindowSize / (double)(currentResults.getMss()));
			segments = (long)Math.ceil(rawSegments);
			if ((segments % 2) != 0 ) {
				segments = segments +1;
			}
			windowSize = (long)segments*currentResults.getMss();
			infoLog.info("*******  windowSize  = " + windowSize );
			// Windows of 4096 bytes or less are raised to a floor: 6144 bytes when the secondary
			// is STR_VTA, STR_VSPA_SAT or STR_VSPA_SAT_CAPS, and 4096 otherwise.
			if(windowSize <= 4096l){
				if (secDeviceType != null && ((VTSConstants.STR_VTA.equals(secDeviceType)) || (VTSConstants.STR_VSPA_SAT.equals(secDeviceType))
										|| (VTSConstants.STR_VSPA_SAT_CAPS.equals(secDeviceType)))) {
					infoLog.info("Setting windowSize to 6K as VTA/VSPA is secondary");
					windowSize = 6l * 1024l;
				} else {
					windowSize = 4096l;
				}
			}

			infoLog.info("2*MSS aligned window size = " + windowSize + " bytes");

			int calconn = conn;
			// Half the test time, rounded, when under 30 s, otherwise 15 s; for example 20 s gives
			// 10 s and 30 s gives 15 s.
			int delayStartTime = getDelayStartTime(testTime);
			currentPrediction = new TruespeedPrediction(windowId, windowSize, calconn, originator,
			                                            (float)targetTcpRate, delayStartTime, testTime);
			// saveResults pushes only TruespeedResults to the collector, so the prediction reaches
			// the collector through the live updates that carry currentPrediction.
			saveResults(currentPrediction);
			infoLog.info("Window size = " + windowSize + " connections = " + conn + " originator = " + originator.toString());


			// Bytes per RTT across all connections, in Mbps. Example: 119,720 × 4 × 8 × 1000 / 20
			// / 1e6 ≈ 191.55 Mbps, which is above 94.93, so the ideal throughput below is capped
			// at maxCirTcpRate.
			configuredThroughput = windowSize * conn * 8.0f * 1000.0f / resultRtt / 1E06f;

			if (isSaturationWindow == true || (configuredThroughput > (float)maxCirTcpRate)) {
				idealThroughput = (float)maxCirTcpRate;
			} else {
				idealThroughput = configuredThroughput;
			}

			// The recorded BDP is the aligned window times the connection count, not stepBdp.
			windowResults.setBdp(windowSize * calconn);
			windowResults.setIdealThroughput(idealThroughput);
			windowResults.setRateUnderTest((float)targetTcpRate);
			windowResults.setWindowSize(windowSize);
			windowResults.setConnections(calconn);

			infoLog.info("Configured throughput = " + configuredThroughput + " ideal throughput = " + idealThroughput);

			// Both engines run for testTime plus 2 s, while runTraffic follows testTime only.
			int EXTRA_TEST_TIME = 2;
			engineA.startServer(new TCPEngineConfiguration(tcpPort,
			                                               direction,
			                                               isClientToServer ? "" : engineIpB,
			                                               windowSize,
			                                               calconn,
			                                               currentResults.getMss(),
			                                               delayStartTime,
			                                               testTime + EXTRA_TEST_TIME,
			                                               params.getTruespeedParameters().getTosDscp().getValue(),
														   engineIpA,
														   engineIpB));

			infoLog.info(" iperf-state checking for server ");

			try 
			{
				Thread.sleep(oneSecMillis);
			} catch (Exception e) {}

			// The client is started only after the server is confirmed running, one second after
			// its start.
			if (engineA.isIperfServerRunning() == false) {
				throw new WorkflowAbortedException(getId(), "Could not start TCP traffic server");
			}
	
			TCPEngineConfiguration tcpClientConfig = new TCPEngineConfiguration(tcpPort,
			                                 									direction,
			                                 									 engineIpA,
	                                     										windowSize,
	                                     										calconn,
	                                     										currentResults.getMss(),
	                                     										delayStartTime,
	                                     										testTime + EXTRA_TEST_TIME,
			                                 									params.getTruespeedParameters().getTosDscp().getValue(),
																				 engineIpA,
																				 engineIpB);
			// VTA/VSPA secondaries also get congestion control 2 and a bandwidth equal to the
			// target rate scaled by 0.9955 below a 20.138 ms RTT, or by 0.9961 otherwise, then
			// truncated. Example: 94.93 × 0.9955 ≈ 94.50 gives 94. A debug bandwidth above zero
			// replaces it.
			if (secDeviceType != null && ((VTSConstants.STR_VTA.equals(secDeviceType)) || (VTSConstants.STR_VSPA_SAT.equals(secDeviceType))
										|| (VTSConstants.STR_VSPA_SAT_CAPS.equals(secDeviceType)))) {
				int congestionControl = 2;
				float bandwidthAdjust = (resultRtt < 20.138f) ? 0.9955f : 0.9961f;
				long bandwidth = (long)(targetTcpRate * bandwidthAdjust);
				if (debugVtaBandwidth > 0) {
					bandwidth = debugVtaBandwidth;
				}
				infoLog.info(secDeviceType + " : CongestionControl = " + congestionControl + " bandwidth = " + bandwidth);
				tcpClientConfig.setCongestionControl(congestionControl);
				tcpClientConfig.setBandwidth(bandwidth);
			}
			engineB.startClient(tcpClientConfig);
			infoLog.info(" iperf-state checking for client ");

			engineA.waitForRunning();
			try {
				totalThroughput = 0.0f;
				averageThroughput = 0.0f;
				runTraffic(delayStartTime, testTime, windowId, direction,targetTcpRate);
			} catch (RetransmitsExceededException e) {
				infoLog.info("Too many re-transmits! Aborting " + direction + " window walk");
				exceededRetransmitThreshold = true;
			}
			engineB.stop();
			engineA.stop();

			EngineTCPResults results;

			// Final counters come from the sending engine: engine A for downstream, engine B for
			// upstream.
			if (direction == EngineIperfSetups.Direction.DOWNSTREAM) {
				results = (EngineTCPResults)engineA.getLatestResults();
			} else {
				results = (EngineTCPResults)engineB.getLatestResults();
			}
			// The average is runTraffic's mean over the second half of the window, not a figure
			// reported by an engine.
			measuredThroughput = averageThroughput;

			// Retransmitted bytes are estimated as retransmitted frames times MSS.
			windowResults.setTcpEfficiency(TCPMath.tcpEfficiency(results.getTotalTxBytes(), results.getRetransmitFramesTotal() * currentResults.getMss()));
			windowResults.setBufferDelay(TCPMath.bufferDelay(results.getRtdAvg(), resultRtt));
			windowResults.setAvgThroughput(measuredThroughput);
			windowResults.setExceededRetransmitThreshold(exceededRetransmitThreshold);
			windowResults.setPeakThroughput(results.getThroughputPeak());

			rttAvg = results.getRtdAvg();
			// The clamped RTT is written back into the engine results, so the per-window log line
			// below also shows 0.25.
			if ( rttAvg < 0.25f ) {
				infoLog.warn("Actual RTT is " + rttAvg + "ms. Setting RTT to  minimum value: 0.25ms. Client test not supporting lesser than this value.");
				rttAvg = 0.25f;
				results.setRtdAvg(rttAvg);
			}

			windowResults.setRttAvg(rttAvg);
			// These counts record how many result entries each engine held after this window.
			windowResults.setResultCountEngineA(engineA.getAllResults().size());
			windowResults.setResultCountEngineB(engineB.getAllResults().size());

			currentResults.addWindowResult(windowResults);

			// Each window is pushed as soon as it is recorded, so partial results exist if a later
			// window fails.
			saveResults(currentResults);

			if (measuredThroughput > targetTcpRate) {
				rttVar = (windowSize * 8)/(measuredThroughput * 1000);
			}

			infoLog.info("Measured " + windowResults.getAvgThroughput() + " Mbps");
			infoLog.info("Transmitted " + results.getTotalTxBytes() + " bytes and re-transmitted " + results.getRetransmitFramesTotal() * currentResults.getMss() + " bytes");

			// Comma-separated summary of the window: index, originator, timestamp, RTTs, CIR, MTU,
			// connections, throughputs, efficiency, buffer delay and byte counts.
			infoLog.info( i + "," + originator + "," + Calendar.getInstance().getTimeInMillis() + "," + resultRtt + "," +
				cir + "," + currentResults.getMtu() + "," +
				windowResults.getConnections() + "," + configuredThroughput + "," + measuredThroughput + "," +
				windowResults.getTcpEfficiency() + "," + windowResults.getBufferDelay() + "," +
				results.getRtdAvg() + "," + results.getTotalTxBytes() + "," +  results.getRetransmitFramesTotal()); 
		}
	}

	/**
	 * A debug value above zero wins. vQT interpolates between RTT breakpoints, MAP-2100 defers to
	 * getBdpAdjustmentForMAP2100, and every other model uses 2.0.
	 */
	private double getBdpAdjustment(double resultRtt, String secDeviceType, double cir) {
		// DEBUG version overwrites everything else
		if (debugBdpAdjustment > 0.0) {
			infoLog.info("DEBUG: debugBdpAdjustment=" + debugBdpAdjustment);
			return debugBdpAdjustment;
		}

		double bdpAdjustment = 2.0;
		String modelName = getModelName();

		//vQT - Any RTT
		if (modelName.equals(vQT)) {
			// vQT starts at 2.8 at 0 ms and moves linearly toward 1.8 at 10 ms, 3.0 at 20 ms and
			// 3.3 at 50 ms, staying at 3.3 from 50 ms on. Example: 5 ms gives 2.8 − 1.0 × 5/10 =
			// 2.3, and 15 ms gives 1.8 + 1.2 × 5/10 = 2.4.
			bdpAdjustment = 2.8f;
			double startRtt = 0.0;
			double[] bdpAdjustUpto10 = {10.0,  1.8f};
			double[] bdpAdjustUpto20 = {20.0,  3.0};
			double[] bdpAdjustUpto50 = {50.0,  3.3f};

			List<double[]> bdpAdjustList = Arrays.asList(bdpAdjustUpto10,  bdpAdjustUpto20,  bdpAdjustUpto50);
			for (double[] bdpAdjust : bdpAdjustList) {
				double adjustRtt = bdpAdjust[0];
				double adjustBdp = bdpAdjust[1];
				// Interpolates from the previous breakpoint's value toward this one's and returns
				// at the first breakpoint above the RTT.
				if (resultRtt < adjustRtt) {
					bdpAdjustment -= (bdpAdjustment - adjustBdp) * (resultRtt - startRtt) / (adjustRtt - startRtt);
					return bdpAdjustment;
				}

				startRtt = adjustRtt;
				bdpAdjustment = adjustBdp;
			}
		//MAP-2100
		} else if (modelName.equals(MAP2100)) {
			bdpAdjustment = getBdpAdjustmentForMAP2100(resultRtt, secDeviceType, cir);
		}

		return bdpAdjustment;
	}

	// Note that, for MAP2100, bandwidth field is considered ;so the bdpAdjustment may be different among 1G to 100G test.
	private double getBdpAdjustmentForMAP2100(double resultRtt, String secDeviceType, double cir) {
		double bdpAdjustment = 1.0;
		String speed = getSpeed();

		if (speed.equals(SPEED_100G)) {
			if ( !(VTSConstants.STR_MTS.equals(clientDeviceType)) && !(VTSConstants.STR_PC.equals(clientDeviceType))) {
				if (VTSConstants.STR_NSC.equals(clientDeviceType)) {
					final double[] bdpAdjustUpto5 = {0.0, 1.0};
					final double bdpAdjustUpto6_00246 = 1.005;
					final double bdpAdjustUpto50_0239 = 1.0125;

					// Moves from 1.0 at 0 ms to 1.005 at 5.010 ms and 1.0125 at 50.0239 ms, and
					// stays constant beyond that.
					final List<double[]> bdpAdjustList = Arrays.asList(bdpAdjustUpto5, new double[] {5.010, bdpAdjustUpto6_00246}, new double[] {50.0239, bdpAdjustUpto50_0239});
					bdpAdjustment = getBdpAdjustmentFromList(resultRtt, bdpAdjustList);
				} else if (VTSConstants.STR_ONX.equals(clientDeviceType)) {
					// keeps the default adjustment
				}
			}
		} else {
			//1GigE
			if (!(VTSConstants.STR_MTS.equals(clientDeviceType))) {
				if (VTSConstants.STR_PC.equals(clientDeviceType)) {
					final double[] bdpAdjustUpto1_54 = {0.0, 2.1};
					final double bdpAdjustUpto3_23 = 2.0;
					final double bdpAdjustUpto20_1201 = 1.0;
					// Example: an RTT of 1.0 ms gives 2.1 − 0.1 × 1.0/1.54 ≈ 2.035; 3 ms gives 2.0
					// − 1.0 × 1.46/3.46 ≈ 1.578; 5 ms or more gives 1.0.
					List<double[]> bdpAdjustList = Arrays.asList(bdpAdjustUpto1_54,  new double[] {1.54, bdpAdjustUpto3_23},  new double[] {5.000, bdpAdjustUpto20_1201});
					bdpAdjustment = getBdpAdjustmentFromList(resultRtt, bdpAdjustList);
				} else if (VTSConstants.STR_NSC.equals(clientDeviceType)) {
					// cir up to 1000 => 1G
					if (cir <= 1000) {
						final double[] bdpAdjustUpto2_42 = {0.0, 1.6};
						final double bdpAdjustUpto21_27 = 1.2;
						final double bdpAdjustUpto20_1124 = 1.0;
						// For a CIR up to 1000 Mbps: 1.6 at 0 ms, 1.2 at 2.42 ms, and 1.0 at 21.27
						// ms and beyond.
						List<double[]> bdpAdjustList = Arrays.asList(bdpAdjustUpto2_42,  new double[] {2.420, bdpAdjustUpto21_27},  new double[] {21.270, bdpAdjustUpto20_1124});
						bdpAdjustment  = getBdpAdjustmentFromList(resultRtt, bdpAdjustList);
					} else {
						final double[] bdpAdjustFrom20_13  = {20.13, 1.6};
						// A one-entry list returns 1.6 for any RTT, since interpolation needs a
						// second breakpoint.
						List<double[]> bdpAdjustList = Arrays.asList(bdpAdjustFrom20_13);
						bdpAdjustment  = getBdpAdjustmentFromList(resultRtt, bdpAdjustList);
					}
				} else if (VTSConstants.STR_ONXF.equals(clientDeviceType) || VTSConstants.STR_ONX.equals(clientDeviceType)) {
					// keeps the default adjustment
				} else if ((secDeviceType != null) && ((VTSConstants.STR_VTA.equals(secDeviceType)) || (VTSConstants.STR_VSPA_SAT.equals(secDeviceType))
										|| (VTSConstants.STR_VSPA_SAT_CAPS.equals(secDeviceType)))) {
					final double[] bdpAdjustUpto1_137 = {0.0, 2.668};
					final double bdpAdjustUpto1_115 = 1.3;
					final double bdpAdjustUpto20_1416 = 1.05;
					// 2.668 at 0 ms, 1.3 at 1.137 ms, and 1.05 at 20.14 ms and beyond.
					List<double[]> bdpAdjustList = Arrays.asList(bdpAdjustUpto1_137,  new double[] {1.137, bdpAdjustUpto1_115},  new double[] {20.140, bdpAdjustUpto20_1416});
					bdpAdjustment = getBdpAdjustmentFromList(resultRtt, bdpAdjustList);
				}
			}
		}

		infoLog.info("bdpAdjustment=" + bdpAdjustment + " for model=" + getModelName() + ", speed=" + speed + ", client=" + clientDeviceType);

		return bdpAdjustment;
	}

	/**
	 * vQT allows 128 connections, MAP-2100 64, and other models 32.
	 */
	private int getMaxConnections()
	{
		int maxConnections = 32;
		String modelName = getModelName();
		if (modelName.equals(vQT)) {
			maxConnections = 128;
		} else if (modelName.equals(MAP2100)) {
			maxConnections = 64;
		}

		return maxConnections;
	}

	/**
	 * Each entry is {rtt, value}, and the first entry sets the starting point. For each later
	 * entry, an RTT below that entry's RTT is interpolated between the previous point and this
	 * one, and the search stops; otherwise the entry becomes the new start. An RTT past the last
	 * entry gets the last value. An empty list gives 0.0, and the first-entry test relies on no
	 * table value being 0.0.
	 */
	private double getBdpAdjustmentFromList(double resultRtt, List<double[]> bdpAdjustList) {
		double bdpAdjustment = 0.0;
		double startRtt = 0.0;
		double adjustRtt = 0.0;
		double adjustBdp = 0.0;

		for (double[] bdpAdjust : bdpAdjustList) {
			adjustRtt = bdpAdjust[0];
			adjustBdp = bdpAdjust[1];

			if (bdpAdjustment == 0.0) {
				bdpAdjustment = adjustBdp;
				startRtt = adjustRtt;
				continue;
			}

			if (resultRtt < adjustRtt) {
				bdpAdjustment -= (bdpAdjustment - adjustBdp) * (resultRtt - startRtt) / (adjustRtt - startRtt);
				break;
			}

			startRtt = adjustRtt;
			bdpAdjustment = adjustBdp;
		}

		return bdpAdjustment;
	}

	private int getTotalWindowDuration() {
		if (params.getTruespeedParameters().getWindowDuration() == 0) {

			final int DEFAULT_WINDOW_DURATION = 30; // seconds
			return DEFAULT_WINDOW_DURATION;
		} else {
			return params.getTruespeedParameters().getWindowDuration();
		}
	}

	private int getDelayStartTime(int totalTestTime) {
		final int MAXIMUM_DELAY_START_TIME = 15;

		if (totalTestTime < 30 ) {
			return Math.round(totalTestTime/2.0f);
		} else {
			return MAXIMUM_DELAY_START_TIME;
		}
	}

	/**
	 * Follows one traffic run for about duration seconds, reading new per-second results from the
	 * sending engine and pushing each as a live update. For window runs (windowId above -1) it
	 * sums throughput over the second half and counts consecutive seconds over the retransmit
	 * limit. If results arrive too slowly, it waits and replays the rest at the end.
	 * RetransmitsExceededException is thrown only after averaging.
	 */
	private void runTraffic(int delayStartTime, int duration, int windowId, EngineIperfSetups.Direction direction, double cir)
			throws InterruptedException, WorkflowAbortedException, RetransmitsExceededException, ResourceInitializationException {
		int lastIndex = 0;
		int resultsAllAtOnce = 0;
		boolean exceededRetransmits = false;
		exceededRetransmitSeconds = 0;
		final int UPDATE_INTERVAL = 1000;
		long start = System.currentTimeMillis();
		long startTime = start/1000;
		long measTime = start + 1000;

		List<EngineTCPResults> allResults;
		if (direction == EngineIperfSetups.Direction.DOWNSTREAM) {
			allResults = engineA.getAllResults();
		} else {
			allResults = engineB.getAllResults();
		}
		// allResults might be null, due to engine
		// might not be up yet
		int durationLeft = duration;
		long time = 0;
		float rtd = 0.0f;
		double currentThroughput = 0.0f;
		float currentThruput = 0.0f;
		long retransmittedFrames = 0;
		long transmittedFrames = 0;
		// Frames per second the CIR allows at MSS payload, for example 94.93 Mbps / (1460 × 8) ≈
		// 8,128; it serves as the spike ceiling for frame counts.
		double expectedTransmittedFrames = cir * (1000 * 1000) / (currentResults.getMss() * 8);
		long currentTxBytes = 0;
		String winLiveUpdateStr = "WindowTest Live update time = ";
		String nonWinLiveUpdateStr = "Non-" + winLiveUpdateStr;
		String crrThroughputStr = " currentThruput = ";
		String reTransStr = " retransmittedFrames = ";
		String transmiFramesStr = " transmittedFrames = ";
		String windowIdStr = " windowId = ";
		String rtdStr = " rtd = ";
		String currentTxBytesStr = " currentTxBytes = ";

		String currentThroughputStr = " Current Thruput ";
		String transmittedFramesStr = " Transmitted Frames ";
		
		StringBuilder logStr = new StringBuilder();
		int resultCount = 0;
		int j = 0;
		int windowWalkDuration = 0;
		int interval=0;
		boolean isWindowTest;
		boolean exceededRetransmitRatio;

		// Loops while the whole seconds elapsed since start are at most durationLeft, so up to
		// about duration + 1 seconds. A null list at the start skips straight to the fallback.
		while (allResults != null && (System.currentTimeMillis() / 1000 - startTime) <= durationLeft) {
			// System states of local CLIENT engines are collected on every pass.
			saveSystemSnapshot();
			boolean sleep = true;
			if (direction == EngineIperfSetups.Direction.DOWNSTREAM) {
				allResults = engineA.getAllResults();
			} else {
				allResults = engineB.getAllResults();
			}

			// again, allResults might be null, using lastIndex to guard reentrace of this code
			if (allResults != null) {
				// Resumes after the last processed entry, which assumes the engine only appends to
				// its results list.
				Iterator<EngineTCPResults> it = allResults.listIterator(lastIndex);
				while(it.hasNext()) {
					resultCount++;
					EngineTCPResults results = it.next();
					// Timestamp in ms: the run's start plus one second per sequence number.
					time = start + results.getSequenceNumber()*1000;
					currentThroughput = results.getThroughputCur();
					currentThruput = (float)processSpikeResults(results.getThroughputCur(), cir,currentThroughputStr);
					rtd = results.getRtdCur();
					isWindowTest = (windowId > -1);
					if(isWindowTest == true) {
						// j numbers the window results, and only those with j above duration / 2
						// and up to duration are averaged, for example 16 to 30 for a 30 s window.
						// Zero-throughput seconds add nothing to the total and are not counted in
						// interval.
						j++;
						//for calculateing average throughput
						if (j>(duration/2) && j<=duration) {
							if (currentThroughput > 0) {
								interval++;
							}
							windowWalkDuration++;
							totalThroughput = totalThroughput + currentThruput;
						}
						retransmittedFrames = results.getRetransmitFramesCur();
						currentTxBytes = results.getCurrentTxBytes();
						transmittedFrames = (long)processSpikeResults((long)(currentTxBytes / currentResults.getMss()),expectedTransmittedFrames,transmittedFramesStr);

						logStr.append(winLiveUpdateStr);
						logStr.append(time);
						logStr.append(crrThroughputStr);
						logStr.append(currentThruput);
						logStr.append(rtdStr);
						logStr.append(rtd);
						logStr.append(reTransStr);
						logStr.append(retransmittedFrames);
						logStr.append(transmiFramesStr);
						logStr.append(transmittedFrames);
						logStr.append(windowIdStr);
						logStr.append(windowId);
						infoLog.info(logStr.toString());
						logStr.setLength(0);

						sendLiveUpdate(time, currentThruput, rtd, retransmittedFrames, transmittedFrames, windowId);
						// A retransmit duration of 0 turns the limit off. Example: 50
						// retransmitted out of 1000 frames is 5 %. With a 3 % threshold and a
						// duration of 3, four such seconds in a row raise the flag, and any second
						// at or below 3 % restarts the count.
						if (params.getTruespeedParameters().getRetransmitDuration() > 0) {
							exceededRetransmitRatio = false;
							if (transmittedFrames > 0) {
								float retransmitRatio = (((float) retransmittedFrames / transmittedFrames) * 100);
								exceededRetransmitRatio = (retransmitRatio > params.getTruespeedParameters().getRetransmitThreshold());
							} else if ((transmittedFrames == 0.0) && (retransmittedFrames>0.0)) {
								exceededRetransmitRatio = true;
							}
							if (exceededRetransmitRatio) {
								exceededRetransmitSeconds++;
								if (exceededRetransmitSeconds > params.getTruespeedParameters().getRetransmitDuration()) {
									exceededRetransmits = true;
								}
							} else {
								exceededRetransmitSeconds = 0;
							}
						}

					} else {
						retransmittedFrames = results.getRetransmitFramesCur();
						currentTxBytes = results.getCurrentTxBytes();
						logStr.append(nonWinLiveUpdateStr);
						logStr.append(time);
						logStr.append(crrThroughputStr);
						logStr.append(currentThruput);
						logStr.append(rtdStr);
						logStr.append(rtd);
						logStr.append(reTransStr);
						logStr.append(retransmittedFrames);
						logStr.append(windowIdStr);
						logStr.append(windowId);
						logStr.append(currentTxBytesStr);
						logStr.append(currentTxBytes);
						infoLog.info(logStr.toString());
						logStr.setLength(0);
						sendLiveUpdate(time, currentThruput, rtd);
					}
					try 
					{
						sleep = false;
						// Each processed result is followed by a sleep to the next one-second mark
						// of measTime, so a backlog is played out at one result per second. sleep
						// is cleared so the outer pause is not added on top.
						long delay = getDelayTimeForMeasurement(measTime);
						measTime = measTime  + 1000;
						Thread.sleep((int)delay);
					} catch (Exception e) {}
				}

				// If the list still has two entries or fewer after 10 s, polling stops and the
				// end-of-run fallback takes over.
				lastIndex = allResults.size();
				if ((System.currentTimeMillis() / 1000 - startTime) > 10 && lastIndex <= 2) {
					// Condition: after 10 seconds we still don't have any results and still
					// not at the end of the test, then the secondary engine poll must be way too slow.
					// So we will dump all the results at once at the end as a back-up.
					resultsAllAtOnce = 1;
					break;
				}
			}
			// With no new results on this pass, wait once for the next one-second mark.
			if(sleep) {
				try 
				{
					long delay = getDelayTimeForMeasurement(measTime);
					measTime = measTime  + 1000;
					Thread.sleep((int)delay);
				} catch (Exception e) {}
			}

		}
		// Processing fewer results than the duration also triggers the fallback.
		if ( resultCount < durationLeft) {
			// Condition: the all the results are not received at the end of the test,
			// the secondary engine poll must be way too slow.  So we will dump all the
			// results at once at the end as a back-up.
			resultsAllAtOnce = 1;
		}
		infoLog.debug("resultCount=" + resultCount + ", durationLeft=" + durationLeft + ", lastIndex=" + lastIndex + ", AllAtOne=" + resultsAllAtOnce);

		int count = 0;
		int resultsSize = 0;
		// Polls once a second until the list holds duration entries or 2 × duration polls have
		// passed, for example at most 60 s for a 30 s window, then processes whatever is there.
		if (resultsAllAtOnce == 1) {
			// Wait for the full duration seconds to get all the results.  If
			// if does not happen how many ever results are present will be
			// processed.

			do {
				try 
				{
					Thread.sleep(oneSecMillis);
				} catch (Exception e) {}

				if (direction == EngineIperfSetups.Direction.DOWNSTREAM) {
					allResults = engineA.getAllResults();
				} else {
					allResults = engineB.getAllResults();
				}
				count++;
				resultsSize = allResults.size();
			} while (resultsSize < duration && count < 2*duration);

			// Only entries after lastIndex are replayed, so results already sent during polling
			// are not sent twice; processing mirrors the polling loop with shorter log lines.
			Iterator<EngineTCPResults> itrt = allResults.listIterator(lastIndex);
			while(itrt.hasNext()) {
				EngineTCPResults results = itrt.next();

				time = start + results.getSequenceNumber()*1000;

				currentThroughput = results.getThroughputCur();
				currentThruput = (float)processSpikeResults(results.getThroughputCur(), cir,currentThroughputStr);
				rtd = results.getRtdCur();

				isWindowTest = (windowId > -1);
				if(isWindowTest == true) {
					j++;
                                        //for calculateing average throughput
                                        if (j>(duration/2) && j<=duration) {
						if (currentThroughput > 0) {
							interval++;
						}
						windowWalkDuration++;
						totalThroughput = totalThroughput + currentThruput;
					}

					retransmittedFrames = results.getRetransmitFramesCur();
					currentTxBytes = results.getCurrentTxBytes();
					transmittedFrames = (long)processSpikeResults((long)(currentTxBytes / currentResults.getMss()),expectedTransmittedFrames,transmittedFramesStr);

					logStr.append(reTransStr);
					logStr.append(retransmittedFrames);
					logStr.append(transmiFramesStr);
					logStr.append(transmittedFrames);
					infoLog.info(logStr.toString());
					logStr.setLength(0);

					sendLiveUpdate(time, currentThruput, rtd, retransmittedFrames, transmittedFrames, windowId);
					if (params.getTruespeedParameters().getRetransmitDuration() > 0) {
						exceededRetransmitRatio = false;
						if (transmittedFrames > 0) {
							float retransmitRatio = (((float) retransmittedFrames / transmittedFrames) * 100);
							exceededRetransmitRatio = (retransmitRatio > params.getTruespeedParameters().getRetransmitThreshold());
						} else if ((transmittedFrames == 0.0) && (retransmittedFrames>0.0)) {
							exceededRetransmitRatio = true;
						}
						if (exceededRetransmitRatio) {
							exceededRetransmitSeconds++;
							if (exceededRetransmitSeconds > params.getTruespeedParameters().getRetransmitDuration()) {
								exceededRetransmits = true;
							}
						} else {
							exceededRetransmitSeconds = 0;
						}
					}

				} else {
					retransmittedFrames = results.getRetransmitFramesCur();
					currentTxBytes = results.getCurrentTxBytes();
					logStr.append(reTransStr);
					logStr.append(retransmittedFrames);
					logStr.append(currentTxBytesStr);
					logStr.append(currentTxBytes);
					infoLog.info(logStr.toString());
					logStr.setLength(0);
					sendLiveUpdate(time, currentThruput, rtd);
				}

				// Replayed updates are spaced one second apart.
				try 
				{
					Thread.sleep(oneSecMillis);
				} catch (Exception e) {}
			}
		}

		//final calculation for the average throughput
		if (windowWalkDuration != 0 && totalThroughput != 0) {
			// Mean over the positive seconds only: for example, second-half values of 90, 0 and 92
			// give 182 / 2 = 91 Mbps.
			averageThroughput = (float)totalThroughput / interval;
			infoLog.info("windowWalk duration: " + String.valueOf(windowWalkDuration));
			infoLog.info("totalThroughput: " + String.valueOf(totalThroughput));
			infoLog.info("averageThroughput: " + String.valueOf(averageThroughput));
		} 
		// Thrown last so the caller can still read averageThroughput for the window.
		if (exceededRetransmits) {
			throw new RetransmitsExceededException(params.getId());
		}
	}

	/**
	 * Returns the wait until one second after measTime, or 0 if that moment has passed. Example:
	 * measTime 5000 and a current time of 5200 give 800 ms, waking at 6000; a current time of 4990
	 * gives 1010 ms, also waking at 6000.
	 */
	private long getDelayTimeForMeasurement(long measTime) {
		long currentTime = System.currentTimeMillis();
		long delay = 1000 - (currentTime - measTime);
		if (delay < 0) {
			delay = 0;
		}
		infoLog.debug("delay=" + delay + ", diff=" + (currentTime-measTime) + ", currentTime=" + currentTime + ", measTime=" + measTime);
		return delay;
	}

	/**
	 * While this stays true, processSpikeResults returns every value unchanged.
	 */
	private boolean DISABLE_SPIKE_PROCESS = true;
	/**
	 * Interface MTU that setMss compares against and clearMss restores.
	 */
	private static final int defaultMtu = 1500;
	private static final String IFCONFIG_CMD = "ifconfig %s mtu %d";

	/**
	 * When enabled, values above expectedMaxValue are replaced by it and negative values by 0; for
	 * example, expected 94.93 and received 120 give 94.93. place only labels the log line.
	 */
	private double processSpikeResults(double receivedValueP, double expectedMaxValue, String place ){
		if( DISABLE_SPIKE_PROCESS ) {
			return receivedValueP;
		}

		try{
			BigDecimal expectedSpikeVal = new BigDecimal(expectedMaxValue);
			BigDecimal receivedValue = new BigDecimal(receivedValueP,MathContext.DECIMAL32);
			if (expectedSpikeVal.compareTo(receivedValue) < 0) {
				StringBuilder logStr = new StringBuilder("Found a peek in ");
				logStr.append(place);
				logStr.append(" value. Resetting ");
				logStr.append(place);
				logStr.append(" = ");
				logStr.append(receivedValue);
				logStr.append(" to near expected value = ");
				logStr.append(expectedSpikeVal);
				infoLog.info(logStr.toString());
				receivedValueP  = expectedMaxValue ;
			} else if ( receivedValueP < 0 ) {
				receivedValueP = 0;
			}
		} catch (Exception e){
			infoLog.info("Could not reset " + place + " value to near expected value  " + e.getMessage());
		}
		return receivedValueP ;
	}		

	/**
	 * Plain update for non-window runs. Clients of type STR_MTS, STR_NSC, STR_ONX or STR_ONXF also
	 * save it locally. Every update is pushed with the latest status message and prediction, and
	 * only the first push of a run asks to send configurations.
	 */
	private void sendLiveUpdate(long time, float thruput, float rtd) throws WorkflowAbortedException, ResourceInitializationException {

		TruespeedLiveUpdate update = new TruespeedLiveUpdate(thruput, rtd);
		update.setTime(time);
		if (VTSConstants.STR_MTS.equals(clientDeviceType) || VTSConstants.STR_NSC.equals(clientDeviceType) || 
			VTSConstants.STR_ONX.equals(clientDeviceType) || VTSConstants.STR_ONXF.equals(clientDeviceType)) {
			saveResults(update);
		}
		collector.pushIntermediateResults(getId(), getStartTime(), sequenceCounter.getAndIncrement(),
				lastStatusMessage, update, currentPrediction, !sentConfigsLiveUpdate, getRunInfo(rtStr),
				params.getTruespeedParameters().isSimulated());
		sentConfigsLiveUpdate = true;
	}

	/**
	 * Window-run version that adds retransmitted and transmitted frame counts and the window id;
	 * local saving and pushing follow the same rules as the plain version.
	 */
	private void sendLiveUpdate(long time, float thruput, float rtd, long retransmittedFrames,
								long transmittedFrames, int windowId) throws WorkflowAbortedException, ResourceInitializationException {

		TruespeedLiveUpdate update = new TruespeedLiveUpdate(thruput, rtd, retransmittedFrames,
				transmittedFrames, windowId);
		update.setTime(time);
		if (VTSConstants.STR_MTS.equals(clientDeviceType) || VTSConstants.STR_NSC.equals(clientDeviceType) || 
			VTSConstants.STR_ONX.equals(clientDeviceType) || VTSConstants.STR_ONXF.equals(clientDeviceType)) {
			saveResults(update);
		}
		collector.pushIntermediateResults(getId(), getStartTime(), sequenceCounter.getAndIncrement(),
				lastStatusMessage, update, currentPrediction, !sentConfigsLiveUpdate, getRunInfo(rtStr),
				params.getTruespeedParameters().isSimulated());
		sentConfigsLiveUpdate = true;
	}

	/**
	 * Appends the system states of engines running locally as CLIENT. engineA must be non-null
	 * here, while engineB is checked.
	 */
	private void saveSystemSnapshot() throws WorkflowAbortedException {
		if (engineA.getEngineType() == EngineInfo.EngineType.CLIENT) {
			systemStatesEngineA.addAll(engineA.getSystemResults());
		}
		if (engineB != null && engineB.getEngineType() == EngineInfo.EngineType.CLIENT) {
			systemStatesEngineB.addAll(engineB.getSystemResults());
		}
	}

	/**
	 * Pushed once, from myRun's finally, with the final run info and a fresh sequence number per
	 * engine.
	 */
	private void pushSystemSnapshot() throws WorkflowAbortedException, ResourceInitializationException {
		if (engineA != null && engineA.getEngineType() == EngineInfo.EngineType.CLIENT) {
			infoLog.info("Pushing engine A system state results! size = " + systemStatesEngineA.size());
			collector.pushSystemStateResults(getId(), getStartTime(), sequenceCounter.getAndIncrement(),
					systemStatesEngineA, getRunInfo(finalStr), params.getTruespeedParameters().isSimulated());
		}
		if (engineB != null && engineB.getEngineType() == EngineInfo.EngineType.CLIENT) {
			infoLog.info("Pushing engine B system state results! size = " + systemStatesEngineB.size());
			collector.pushSystemStateResults(getId(), getStartTime(), sequenceCounter.getAndIncrement(),
					systemStatesEngineB, getRunInfo(finalStr), params.getTruespeedParameters().isSimulated());
		}
	}

	@Override
	protected void updateStatus(String message) throws WorkflowAbortedException {
		lastStatusMessage = message;
		super.updateStatus(message);
		try {
			collector.pushIntermediateResults(getId(), getStartTime(), sequenceCounter.getAndIncrement(),
					lastStatusMessage, null, null, !sentConfigsLiveUpdate, getRunInfo(rtStr),
					params.getTruespeedParameters().isSimulated());
			sentConfigsLiveUpdate = true;
		} catch (Exception e) {
			throw new WorkflowAbortedException(getId(), e.getMessage());
		}
	}

	@Override
	protected void saveResults(WorkflowResults workflowResults) throws WorkflowAbortedException {
		super.saveResults(workflowResults);
		if (workflowResults instanceof TruespeedResults) {
			try {
				TruespeedResults truespeedResults = (TruespeedResults)workflowResults;
				collector.pushFinalResults(getId(), getStartTime(), sequenceCounter.getAndIncrement(),
						truespeedResults, !sentConfigsFinalResults, getRunInfo(finalStr),
						params.getTruespeedParameters().isSimulated());
				sentConfigsFinalResults = true;
			} catch (Exception e) {
				throw new WorkflowAbortedException(getId(), e.getMessage());
			}
		}
	}

	/**
	 * Simulation overrides everything. A remote engine is reached on port 28080 at the
	 * tcpcontroller path. Null or CLIENT info yields the local proxy on localhost port 80 and
	 * marks the run client-to-server, so a missing engine B also becomes local.
	 */
	private L4Engine buildEngine(EngineInfo info, String id) throws ResourceInitializationException
	{
		if (isSimulated) {
			return new SimulatedTCPEngine();
		} else if ( info != null && info.getType() != EngineInfo.EngineType.CLIENT) {
			return new TCPEngine(info, 28080, "truespeed/tcpcontroller/rest/v2", id);
		} else {
			isClientToServer = true;
			String publicAccessIP = "localhost";
			L4Engine  engine = new TCPEngine(publicAccessIP, 80, "truespeed/tcpcontrollerproxy/rest/v2", id, EngineInfo.EngineType.CLIENT);
			return engine;
		}
	}

	/**
	 * Acts only in client-to-server mode and only when the discovered MTU is not 1500. It sets the
	 * local test interface to that MTU with ifconfig and, on success, stores the command that
	 * restores 1500. Example: MTU 1400 runs "ifconfig <interface> mtu 1400".
	 */
	private void setMss() {
		if (isClientToServer) {
			int currentMtu = currentResults.getMtu();
			if (currentMtu != defaultMtu) {
				final String interfaceName = MTSUtils.getInterfaceName(getPhyId());
				String command = String.format(IFCONFIG_CMD, interfaceName, currentMtu);
				boolean status = executeCommand(command);
				if (status) {
					clearMssCommand = String.format(IFCONFIG_CMD, interfaceName, defaultMtu);
				}
			}
		}
	}

	/**
	 * Runs the restore command until it succeeds; on failure the command is kept, so a later
	 * destroy tries again.
	 */
	private void clearMss() {
		if (clearMssCommand.isEmpty() == false) {
			boolean status = executeCommand(clearMssCommand);
			if (status) {
				clearMssCommand = "";
			}
		}
	}

	/**
	 * Splits the command on single spaces, with no quoting, runs it and waits, logging its
	 * standard output lines. The result is false when the process could not be started. It is true
	 * when readLine reached the end of the output, leaving line null.
	 */
	private boolean executeCommand(String command) {
		getLog().info("executeCommand: " + command);
		boolean status = false;
		Process process = null;
        List<String> cmds = Arrays.asList(command.split(" "));
		ProcessBuilder executeBuilder = new ProcessBuilder(cmds);
		try {
			process = executeBuilder.start();
            process.waitFor();
        } catch (Exception e) {
			getLog().error("Cannot run command : " + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
        }

		if (process != null) {
			BufferedReader input =
				 	new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.US_ASCII));
			String line = "";
			try {
				while((line = input.readLine()) != null ) {
					getLog().info(line);
					line = line + line;
				} 
			} catch ( Exception e) {
				getLog().warn("process exited : " + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			}
			
			if (line==null || line.isEmpty() ) {
				status = true;
			} else {
				getLog().error("executeCommand failed: line=" + line);
			}
		}
		return status;
	}
}
