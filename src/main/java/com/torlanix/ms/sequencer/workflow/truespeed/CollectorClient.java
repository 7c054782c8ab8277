/*
 * Registers a test engine with a results server over HTTP and then pushes test result tables to it
 * as JSON. Register resolves the server address, PUTs a registration object, records whether the
 * server answered 200 in a flag, and on every path that does not throw builds the collector URI.
 * Each push method builds TaskResults tables whose header list and value rows have matching
 * lengths, and stamps them through buildTaskResultsPreface. It wraps the tables and hands them to
 * sendToCollector, which posts either one bulk JSON body or one request per table. Register must
 * run first: pushes otherwise throw unless the test is simulated, and sendToCollector drops data
 * while unregistered.
 */
package com.torlanix.ms.sequencer.workflow.truespeed;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import jdsu.vts.shared.transferobjects.ClientInterface;
import jdsu.vts.shared.transferobjects.CpuState;
import jdsu.vts.shared.transferobjects.EngineInfo;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.ProcState;
import jdsu.vts.shared.transferobjects.RegisterResultsServer;
import jdsu.vts.shared.transferobjects.RunInfo;
import jdsu.vts.shared.transferobjects.SystemState;
import jdsu.vts.shared.transferobjects.TaskResults;
import jdsu.vts.shared.transferobjects.TaskResultsValueList;
import jdsu.vts.shared.transferobjects.TaskResultsWrapper;
import jdsu.vts.shared.transferobjects.TaskSingleResultsWrapper;
import jdsu.vts.shared.transferobjects.TruespeedLiveUpdate;
import jdsu.vts.shared.transferobjects.TruespeedPrediction;
import jdsu.vts.shared.transferobjects.TruespeedResults;
import jdsu.vts.shared.transferobjects.TruespeedWindowResults;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;

public class CollectorClient {
	static List<String> columnsFinalResult = new ArrayList<String>();
	static List<String> sysInfoColumns = new ArrayList<String>();
	static List<String> columnsIntermediateResults = new ArrayList<String>();
	/**
	 * Filler cell used wherever a row has no value for a header, so that every row keeps the same
	 * column count as the header list.
	 */
	static String EMPTY_VALUE = "";
	static String STR_SECEQUENCE = "sequence:";
	static String STR_RESULT_TYPE_FINAL= "result-type:final";

	/**
	 * The id is used as the last segment of both the registration and collector URIs and as the
	 * source id on thrown exceptions; scheduleId is only stored. Bulk posting stays at its default
	 * of true.
	 */
	public CollectorClient(final String id, final String scheduleId) {
		this.id = id;
		this.scheduleId = scheduleId;
	}

	/**
	 * Passing false makes sendToCollector post each table to its own URI built from the table's
	 * result type and sequence instead of one bulk body.
	 */
	public CollectorClient(final String id, final String scheduleId, boolean useBulkResultsAPI) {
		this(id, scheduleId);
		this.useBulkResultsAPI = useBulkResultsAPI;
	}

	/**
	 * Must be called before any push method, because it sets resultServerHttpAddr, regFlag and
	 * collectorUri, which the push and send paths read. Failure to resolve the host throws. A
	 * failed or non-200 registration only clears the flag.
	 */
	public void Register(EngineTrafficOriginator engineName, EngineInfo eInfo,RegisterResultsServer rrs) throws ResourceInitializationException  {

		String reason= "Could not resolve host information";
		InetAddress engineMgmtAddr;
		try {
			// The lookup runs for every engine, so an unresolvable address fails registration even
			// for engine A, whose resolved address is then ignored. A null eInfo surfaces as the
			// NullPointerException caught below.
			engineMgmtAddr = InetAddress.getByName(eInfo.getAddress());
			// Engine A posts to the results server on its own host, while any other engine posts
			// to the numeric address resolved from its management address.
			if (EngineTrafficOriginator.ENGINE_A.equals(engineName)) {
				this.resultServerHttpAddr = "localhost";
			} else {
				this.resultServerHttpAddr = engineMgmtAddr.getHostAddress();
			}
		} catch (UnknownHostException e) {
			throw new ResourceInitializationException(getId(),reason) ;
		} catch (NullPointerException e) {
			throw new ResourceInitializationException(getId(), reason);
		}

		ResteasyClientBuilder builder = (ResteasyClientBuilder) ClientBuilder.newBuilder();
		infoLog.info("after Resteasy Test ResultServer located @ "+this.resultServerHttpAddr+":"+this.resultServerHttpPort);
		// Registration allows 15 seconds for both connect and read, much longer than the 500 ms
		// used for each result post in sendToCollector.
		Client client = builder.establishConnectionTimeout(15L, TimeUnit.SECONDS).socketTimeout(15L, TimeUnit.SECONDS).build();
		JacksonJaxbJsonProvider jaxbJsonProvider = buildJaxbJsonProvider();
		client.register(jaxbJsonProvider);

		String url = new StringBuilder().append("http://").append(this.resultServerHttpAddr).append(":").append(this.resultServerHttpPort).append(this.registerRes).append(this.getId()).toString();
		infoLog.info("Register URL-->"+url);
		WebTarget webTarget = client.target(url);
		Response response = null;
		try {
			infoLog.info(url+" registering with Results server");
			// Transport failures such as a refused connection or a timeout land in the catch below
			// and become a ResourceInitializationException, so registration aborts instead of
			// continuing unregistered.
			response = webTarget.request().put(Entity.entity(rrs, "application/json"));
		} catch (Exception e) {
			infoLog.info("Exception on Request --> " + e.getMessage());
			if (response != null) {
				response.close();
			}
			throw new ResourceInitializationException(getId(),"Could not register with ResultsServer");
		}

		if (response == null) {
			infoLog.info("Registration with Results Server did NOT work");
			this.regFlag =false;
			this.collectorUri = null;
		} else {
			// A non-200 answer is logged and the engine carries on unregistered. Later pushes then
			// throw unless the test is simulated.
			if (response.getStatus() != Response.Status.OK.getStatusCode()) {
				infoLog.info(url +" Error response-->" + response.getStatus()+"\nContinuing without ResultsServer");
				this.regFlag =false;
			} else {
				response.close();
				infoLog.info("Registered with ResultsServer Successfully");
				this.regFlag = true;
			}

		}
		this.collectorUri = "http://"+this.resultServerHttpAddr+":"+this.resultServerHttpPort+this.taskRes+this.getId();

		infoLog.debug("collectorUri-->"+this.collectorUri);

	}

	public String getId() {
		return this.id;
	}

	public String getAddress() {
		return this.resultServerHttpAddr;
	}

	/**
	 * True only after Register received a 200 response.
	 */
	public boolean isCollectorRegistered()
	{
		return regFlag;
	}

	public String getCollectorUri(){
		return this.collectorUri;
	}

	/**
	 * Sends the final results table: 26 headers (12 shared test fields, then 14 per-window fields)
	 * and one row per window. The shared fields are repeated in every row.
	 */
	public void pushFinalResults(String collectorId, Date startTime, int sequence, TruespeedResults trResults,
			boolean includeConfig, RunInfo runInfo, boolean isTestSimulated) throws WorkflowAbortedException, ResourceInitializationException {

		// Simulated tests pass this gate while unregistered. sendToCollector then returns without
		// posting because regFlag is false.
		if((!isCollectorRegistered()) && (!isTestSimulated)){
			throw new ResourceInitializationException(getId(),"Collector is not registered with ResultsServer");
		}

		String tableType = "final-results";
		String resultsType = tableType;
		TaskResults tr = new TaskResults();
		// Adding general result headers
		tr.addHeaderToList("engine-a-ip");
		tr.addHeaderToList("engine-b-public-ip");
		tr.addHeaderToList("engine-b-private-ip");
		tr.addHeaderToList("engine-b-type");
		tr.addHeaderToList("tcp-port");
		tr.addHeaderToList("mtu");
		tr.addHeaderToList("mss");
		tr.addHeaderToList("baseline-rtt");
		tr.addHeaderToList("possible-proxy-detected");
		tr.addHeaderToList("using-high-accuracy-metrics");
		tr.addHeaderToList("engine-a-to-b-diagnosis");
		tr.addHeaderToList("engine-b-to-a-diagnosis");

		// Adding window result headers
		tr.addHeaderToList("window-id");
		tr.addHeaderToList("bdp");
		tr.addHeaderToList("window-size");
		tr.addHeaderToList("connections");
		tr.addHeaderToList("avg-thruput");
		tr.addHeaderToList("peak-thruput");
		tr.addHeaderToList("ideal-thruput");
		tr.addHeaderToList("thruput-threshold");
		tr.addHeaderToList("rate-under-test");
		tr.addHeaderToList("buffer-delay");
		tr.addHeaderToList("tcp-efficiency");
		tr.addHeaderToList("originator");
		tr.addHeaderToList("exceeded-transmit-threshold");
		tr.addHeaderToList("rtt-avg");

		// With no window results, a single row is still sent: the 12 shared values plus 14
		// EMPTY_VALUE cells, keeping the row at 26 cells to match the headers.
		if (trResults.getWindowResults().size() > 0){
			for (TruespeedWindowResults windowResults :trResults.getWindowResults()){
				TaskResultsValueList trvList = new TaskResultsValueList();
				//Performance Results Part
				trvList.addValueToList(trResults.getEngineAIp());
				trvList.addValueToList(trResults.getEngineBPublicIp());
				trvList.addValueToList(trResults.getEngineBPrivateIp());
				trvList.addValueToList(trResults.getEngineBDevice());
				trvList.addValueToList(Integer.toString(trResults.getTcpPort()));
				trvList.addValueToList(Integer.toString(trResults.getMtu()));
				trvList.addValueToList(Integer.toString(trResults.getMss()));
				trvList.addValueToList(Float.toString(trResults.getRtt()));
				trvList.addValueToList(Boolean.toString(trResults.isPossibleProxyDetected()));
				trvList.addValueToList(Boolean.toString(trResults.isUsingHighAccuracyMetrics()));
				trvList.addValueToList(trResults.getDownstreamDiagnosis());
				trvList.addValueToList(trResults.getUpstreamDiagnosis());
				//Test Results Part
				trvList.addValueToList(Integer.toString(windowResults.getWindowId()));
				trvList.addValueToList(Long.toString(windowResults.getBdp()));
				trvList.addValueToList(Long.toString(windowResults.getWindowSize()));
				trvList.addValueToList(Integer.toString(windowResults.getConnections()));
				trvList.addValueToList(Float.toString(windowResults.getAvgThroughput()));
				trvList.addValueToList(Float.toString(windowResults.getPeakThroughput()));
				trvList.addValueToList(Float.toString(windowResults.getIdealThroughput()));
				trvList.addValueToList(Float.toString(windowResults.getThroughputThreshold()));
				trvList.addValueToList(Float.toString(windowResults.getRateUnderTest()));
				trvList.addValueToList(Float.toString(windowResults.getBufferDelay()));
				trvList.addValueToList(Float.toString(windowResults.getTcpEfficiency()));
				// The originator enum is sent as its getValue() string rather than its Java name.
				trvList.addValueToList(windowResults.getOriginator().getValue());
				trvList.addValueToList(Boolean.toString(windowResults.getExceededRetransmitThreshold()));
				trvList.addValueToList(Float.toString(windowResults.getRttAvg()));

				tr.addValueList(trvList);
			}
		} else{

			TaskResultsValueList trvList = new TaskResultsValueList();
			trvList.addValueToList(trResults.getEngineAIp());
			trvList.addValueToList(trResults.getEngineBPublicIp());
			trvList.addValueToList(trResults.getEngineBPrivateIp());
			trvList.addValueToList(trResults.getEngineBDevice());
			trvList.addValueToList(Integer.toString(trResults.getTcpPort()));
			trvList.addValueToList(Integer.toString(trResults.getMtu()));
			trvList.addValueToList(Integer.toString(trResults.getMss()));
			trvList.addValueToList(Float.toString(trResults.getRtt()));
			trvList.addValueToList(Boolean.toString(trResults.isPossibleProxyDetected()));
			trvList.addValueToList(Boolean.toString(trResults.isUsingHighAccuracyMetrics()));
			trvList.addValueToList(trResults.getDownstreamDiagnosis());
			trvList.addValueToList(trResults.getUpstreamDiagnosis());
			//Test Results Part
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);

			tr.addValueList(trvList);
		}
		// Passing "final-results" as result type makes buildTaskResultsPreface tag this table's
		// metadata result-type as "final".
		buildTaskResultsPreface(tr, startTime, sequence, runInfo, tableType, includeConfig, resultsType);
		TaskResultsWrapper trw = new TaskResultsWrapper();
		trw.addTaskResultsToList(tr);
		// Connection failures abort the workflow only on the first push (sequence 0) of a real
		// test. Failures on later sequences are logged and ignored by sendToCollector.
		sendToCollector(trw, collectorId, sequence ==0 && !isTestSimulated);
	}

	/**
	 * Sends one intermediate row of 13 cells: window id, six prediction fields, five live
	 * measurements and the status string.
	 */
	public void pushIntermediateResults(String collectorId, Date startTime, int sequence, String status, TruespeedLiveUpdate results,TruespeedPrediction resultsPre,
			boolean includeConfig, RunInfo runInfo, boolean isTestSimulated) throws WorkflowAbortedException, ResourceInitializationException {
		if((!isCollectorRegistered()) && (!isTestSimulated))
			throw new ResourceInitializationException(getId(),"Collector is not registered with ResultsServer");

		String resultsType = "intermediate";
		TaskResults tr = new TaskResults();

		tr.addHeaderToList("window-id");
		tr.addHeaderToList("originator");
		tr.addHeaderToList("current-window-size");
		tr.addHeaderToList("current-connections");
		tr.addHeaderToList("predicted-thruput");
		tr.addHeaderToList("delay-start-time");
		tr.addHeaderToList("expected-duration");
		tr.addHeaderToList("current-thruput");
		tr.addHeaderToList("current-rtt");
		tr.addHeaderToList("current-retransmitted-frames");
		tr.addHeaderToList("current-transmitted-frames");
		tr.addHeaderToList("timestamp");
		tr.addHeaderToList("status");

		if(results != null){
			TaskResultsValueList trvList = new TaskResultsValueList();
			//Performance Results Part
			trvList.addValueToList(Integer.toString(results.getWindowId()));
			// Without a prediction, its six columns (originator through expected-duration) become
			// empty cells so the live values stay under their own headers.
			if(resultsPre == null){
				trvList.addValueToList(EMPTY_VALUE);
				trvList.addValueToList(EMPTY_VALUE);
				trvList.addValueToList(EMPTY_VALUE);
				trvList.addValueToList(EMPTY_VALUE);
				trvList.addValueToList(EMPTY_VALUE);
				trvList.addValueToList(EMPTY_VALUE);
			} else{
				trvList.addValueToList(resultsPre.getOriginator().getValue());
				trvList.addValueToList(Long.toString(resultsPre.getWindowSize()));
				trvList.addValueToList(Integer.toString(resultsPre.getConnections()));
				trvList.addValueToList(Float.toString(resultsPre.getPredictedThroughput()));
				trvList.addValueToList(Integer.toString(resultsPre.getDelayStartTime()));
				trvList.addValueToList(Integer.toString(resultsPre.getExpectedDuration()));
			}
			//Test Results Part
			trvList.addValueToList(Float.toString(results.getCurrentThruput()));
			trvList.addValueToList(Float.toString(results.getCurrentRtt()));
			trvList.addValueToList(Long.toString(results.getCurrentRetransmittedFrames()));
			trvList.addValueToList(Long.toString(results.getCurrentTransmittedFrames()));
			trvList.addValueToList(Long.toString(results.getTime()));
			trvList.addValueToList(status);

			tr.addValueList(trvList);
		} else{
			TaskResultsValueList trvList = new TaskResultsValueList();
			//Performance Results Part
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			//Test Results Part
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(EMPTY_VALUE);
			trvList.addValueToList(status);

			tr.addValueList(trvList);
		}

		// These checks only log. Execution continues past them whatever they find.
		if(tr == null)
			infoLog.error("taskresult is null");
		if(startTime == null)
			infoLog.error("testStart is null");
		if(runInfo == null)
			infoLog.error("runInfo is null");
		if(runInfo.getTaskName() == null)
			infoLog.error("taskname is null");

		// The table type here is the run's task name. Result type "intermediate" makes the
		// metadata result-type come from runInfo.getResType().
		buildTaskResultsPreface(tr, startTime, sequence, runInfo, runInfo.getTaskName(), includeConfig, resultsType);
		TaskResultsWrapper trw = new TaskResultsWrapper();
		trw.addTaskResultsToList(tr);
		sendToCollector(trw, collectorId,
				sequence ==0 && !isTestSimulated);
	}

	/**
	 * Sends up to four tables, each in its own request: CPU and memory samples, then processes,
	 * interfaces and system info taken from the first state when it is a ProcState.
	 */
	public void pushSystemStateResults(String collectorId, Date startTime, int sequence,
			final List<SystemState> systemStates, RunInfo runInfo, boolean isTestSimulated) throws WorkflowAbortedException, ResourceInitializationException {

		if((!isCollectorRegistered()) && (!isTestSimulated))
			throw new ResourceInitializationException(getId(),"Collector is not registered with ResultsServer");

		// The registration check runs before this, so an unregistered real test throws even when
		// there is nothing to send.
		if ((systemStates == null) || (systemStates.isEmpty())) {
			return;
		}

		String tableType = "cpu-usage";
		String resultsType = tableType;
		TaskResults tr = new TaskResults();
		// Adding result headers
		tr.addHeaderToList("cpu-usage");
		tr.addHeaderToList("free-mem");
		// Entries that are not CpuState are skipped. If none qualify, the cpu-usage table is still
		// sent with headers and no rows.
		for (SystemState stuff : systemStates) {
			if (!(stuff instanceof CpuState)) {
				continue;
			}
			CpuState cpuState = (CpuState)stuff;
			TaskResultsValueList trvList = new TaskResultsValueList();
			//Performance Results Part
			trvList.addValueToList(Double.toString(cpuState.getCpuUsage()));
			trvList.addValueToList(Float.toString(cpuState.getMemFree()));
			tr.addValueList(trvList);
		}

		buildTaskResultsPreface(tr, startTime, sequence, runInfo, tableType, false, resultsType);
		TaskResultsWrapper trw = new TaskResultsWrapper();
		trw.addTaskResultsToList(tr);
		sendToCollector(trw, collectorId, sequence ==0 && !isTestSimulated);

		// The remaining three tables come only from the first list element and only when it is a
		// ProcState. Any other element type ends the method after the CPU table.
		if (!(systemStates.get(0) instanceof ProcState)) {
			return ; // nothing else to send
		}
		// process the list with each considered appropriate
		ProcState procState = (ProcState)systemStates.get(0);
		// 1st create the table of processes
		String processType = "processes";
		resultsType = processType;
		TaskResults procTaskResults = new TaskResults();
		procTaskResults.addHeaderToList("process-name");
		// One single-cell row per process description string.
		for (String proc: procState.getProcessDescripts()) {
			TaskResultsValueList trvList = new TaskResultsValueList();
			trvList.addValueToList(proc);
			procTaskResults.addValueList(trvList);
		}
		buildTaskResultsPreface(procTaskResults, startTime, sequence, runInfo, processType, false, resultsType);
		TaskResultsWrapper procsTRW = new TaskResultsWrapper();
		procsTRW.addTaskResultsToList(procTaskResults);
		sendToCollector(procsTRW, collectorId, sequence ==0 && !isTestSimulated);

		// 2nd create the table of interfaces
		String interfType = "interfaces";
		resultsType = interfType;
		TaskResults interfaceTaskResults = new TaskResults();
		interfaceTaskResults.addHeaderToList("interface-name");
		interfaceTaskResults.addHeaderToList("host-ip");
		interfaceTaskResults.addHeaderToList("transmit-buffers");
		interfaceTaskResults.addHeaderToList("receive-buffers");

		// One row per interface, four cells matching the four headers above.
		for (ClientInterface iface : procState.getInterfaces()) {
			TaskResultsValueList trvList = new TaskResultsValueList();
			trvList.addValueToList(iface.getInterfaceName());
			trvList.addValueToList(iface.getHostIp());
			trvList.addValueToList(iface.getTransmitBuffers());
			trvList.addValueToList(iface.getReceiveBuffers());

			interfaceTaskResults.addValueList(trvList);
		}
		buildTaskResultsPreface(interfaceTaskResults, startTime, sequence, runInfo, interfType, false, resultsType);
		TaskResultsWrapper ifcTRW = new TaskResultsWrapper();
		ifcTRW.addTaskResultsToList(interfaceTaskResults);
		sendToCollector(ifcTRW, collectorId, sequence ==0 && !isTestSimulated);

		// Always a single row of nine cells, matching the nine headers.
		TaskResults sysInfoTaskResults = new TaskResults();
		String sysInfo = "system-info";
		resultsType = sysInfo;
		sysInfoTaskResults.addHeaderToList("num-cpus");
		sysInfoTaskResults.addHeaderToList("cpu-model");
		sysInfoTaskResults.addHeaderToList("cpu-vendor");
		sysInfoTaskResults.addHeaderToList("os-name");
		sysInfoTaskResults.addHeaderToList("os-version");
		sysInfoTaskResults.addHeaderToList("os-arch");
		sysInfoTaskResults.addHeaderToList("hostname");
		sysInfoTaskResults.addHeaderToList("total-mem");
		sysInfoTaskResults.addHeaderToList("num-processes");
		TaskResultsValueList sysTrvList = new TaskResultsValueList();
		sysTrvList.addValueToList(Integer.toString(procState.getCpuNum()));
		sysTrvList.addValueToList(procState.getCpuModel());
		sysTrvList.addValueToList(procState.getCpuVendor());
		sysTrvList.addValueToList(procState.getOsName());
		sysTrvList.addValueToList(procState.getOsVersion());
		sysTrvList.addValueToList(procState.getOsArch());
		sysTrvList.addValueToList(procState.getHostName());
		sysTrvList.addValueToList(Long.toString(procState.getRamTotal()));
		sysTrvList.addValueToList(Integer.toString(procState.getProcesses()));

		sysInfoTaskResults.addValueList(sysTrvList);
		buildTaskResultsPreface(sysInfoTaskResults, startTime, sequence, runInfo, sysInfo, false, resultsType);
		TaskResultsWrapper sysInfoWrapper = new TaskResultsWrapper();
		sysInfoWrapper.addTaskResultsToList(sysInfoTaskResults);
		sendToCollector(sysInfoWrapper, collectorId, sequence ==0 && !isTestSimulated);
	}

	/**
	 * Adds include-config, report-date, sample-start and sample-end entries to the table preface.
	 * Report-date and sample-end are both the current time. Timestamps use ISO 8601 with a zone
	 * offset such as +02:00.
	 */
	private void buildTaskResultsPreface(TaskResults tr, Date startTime, int sequence, RunInfo runInfo, String tableType, boolean includeConfig,
			String resultsType) {
		Date now = new java.util.Date();

		tr.setPreface(INCLUDE_CONFIG_STR, "" + includeConfig);
		tr.setPreface(REPORT_DATE_STR, new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssXXX").format(now));
		tr.setPreface(SAMPLE_START_STR, new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssXXX").format(startTime));
		tr.setPreface(SAMPLE_END_STR, new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssXXX").format(now));
		// The meta-data map is added only when runInfo is present. The per-table posting mode in
		// sendToCollector reads result-type and sequence from it.
		if (runInfo != null){
			Map<String, Object> metaData = new HashMap<String, Object>();
			metaData.put(TABLE_TYPE_STR, tableType);
			// Chooses result-type: "intermediate" and any unlisted type (such as "cpu-usage") take
			// runInfo.getResType(), while the processes, interfaces, system-info and final-results
			// tables are always tagged "final". For example, the CPU table follows the run, but
			// the processes table sent in the same call says "final".
			if(resultsType.equals("intermediate"))
				metaData.put(RESULT_TYPE_STR, runInfo.getResType());
			else if((resultsType.equals("system-info"))
					|| (resultsType.equals("processes"))
					|| (resultsType.equals("interfaces"))
					|| (resultsType.equals("system-info"))
					|| (resultsType.equals("final-results")))
				metaData
				.put(RESULT_TYPE_STR, "final");
			else
				metaData.put(RESULT_TYPE_STR, runInfo.getResType());

			metaData.put(INST_START_TIME_STR, new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssXXX").format(startTime));
			// Stored as a string, so per-table posting can append it directly as a URI segment.
			metaData.put(SEQUENCE_STR, "" + sequence);
			tr.setPreface(META_DATA_STR, metaData);
		}
	}

	/**
	 * Posts one wrapper of result tables to the collector. It returns without sending when no URI
	 * is set or the collector is not registered. Only transport exceptions are reported, and HTTP
	 * status codes are not inspected.
	 */
	private void sendToCollector(final TaskResultsWrapper trworg,
			final String id, boolean checkConnection) throws WorkflowAbortedException {

		String cUri = getCollectorUri();
		if ((cUri == null) || (cUri.isEmpty())) {
			return ;
		}
		infoLog.debug("URI-->"+cUri);
		String jsonifiedReport = EMPTY_VALUE;
		Response response = null;
		// This is why simulated tests, which pass the push methods' gate while unregistered, never
		// reach the network.
		if (!isCollectorRegistered()) {
			return;
		}

		ResteasyClientBuilder builder = (ResteasyClientBuilder) ClientBuilder.newBuilder();
		// A fresh client with 500 ms connect and read timeouts is built for every call and closed
		// in the finally block.
		Client client = builder.establishConnectionTimeout(500L, TimeUnit.MILLISECONDS).socketTimeout(500L, TimeUnit.MILLISECONDS).build();
		JacksonJaxbJsonProvider jaxbJsonProvider = buildJaxbJsonProvider();
		client.register(jaxbJsonProvider);
		WebTarget target = client.target(cUri);

		try{
			// Bulk mode serializes the whole wrapper, so every table goes in one POST to the
			// collector URI.
			if (useBulkResultsAPI) {
				try {
					ObjectMapper mapper = new ObjectMapper();
					mapper.setDateFormat(new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ssXXX"));
					// A serialization failure is swallowed and leaves the report as the empty
					// string, which suppresses the POST below.
					jsonifiedReport = mapper.writeValueAsString(trworg);
				} catch (IOException e) {
				}
				infoLog.debug("JSONRes-->" + jsonifiedReport);
				if (!"".equals(jsonifiedReport)) {
					response = target.request().post(
							Entity.entity(
									jsonifiedReport,
									"application/json"));
				}
			} else {
				// Post each result table separately to <collectorUri>/<result-type>/<sequence>
				for (TaskResults res : trworg.gettaskresults()) {
					TaskSingleResultsWrapper sinTRW = new TaskSingleResultsWrapper();
					sinTRW.setTaskResults(res);
					try {
						ObjectMapper mapper = new ObjectMapper();
						mapper.setDateFormat(new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ssXXX"));
						jsonifiedReport = mapper.writeValueAsString(sinTRW);
					} catch (IOException e) {
					}
					if (!"".equals(jsonifiedReport)) {
						// The cast and lookups depend on buildTaskResultsPreface having added the
						// meta-data map, which it only does for a non-null runInfo. Example: a
						// processes table at sequence 3 goes to <collectorUri>/final/3.
						Map<String,Object> preface = res.getPreface();
						@SuppressWarnings("unchecked")
						HashMap<String,Object> metaData = (HashMap<String,Object>) preface.get(META_DATA_STR);
						String resType = (String) metaData.get(RESULT_TYPE_STR);
						String seqNum = (String) metaData.get(SEQUENCE_STR);
						String singleUri = new StringBuilder().append(cUri).append("/").append(resType).append("/").
								append(seqNum).toString();
						infoLog.debug("sURI-->"+singleUri);
						target = client.target(singleUri);
						// Each table is its own POST. Only the last response remains in scope for
						// closing in the finally block.
						response = target.request().post(Entity.entity(jsonifiedReport, "application/json"));
						infoLog.debug("sJSONRes-->"+jsonifiedReport);
					}
				}
			}

		} catch (Exception e) {
			// Any exception, including a timeout, aborts the workflow only when checkConnection is
			// true, meaning sequence 0 of a real test. Otherwise it is logged and the results are
			// lost.
			infoLog.error("*** CollectorClient.sendToCollector(*1*) EXCEPTION", e);
			if (checkConnection)
				throw new WorkflowAbortedException(getId(), "FAILED_TO_CONNECT_COLLECTOR");
		} finally {
			// Runs on success and failure alike, so the client's connections are released even
			// when an exception escapes.
			if (response != null) {
				response.close();
			}
			client.close();

		}
		return;
	}

	/**
	 * Shared by all instances.
	 */
	private static final WorkflowLogger infoLog = WorkflowLogger.getLogger(CollectorClient.class.getSimpleName());

	private static final String EMPTY_STRING = "";
	private static final String INCLUDE_CONFIG_STR = "include-config";
	private static final String REPORT_DATE_STR = "report-date";
	private static final String SAMPLE_START_STR = "sample-start";
	private static final String SAMPLE_END_STR = "sample-end";
	private static final String TABLE_TYPE_STR = "table-type";
	private static final String RESULT_TYPE_STR = "result-type";
	private static final String INST_START_TIME_STR = "instance-start-time";
	private static final String SEQUENCE_STR = "sequence";
	private static final String META_DATA_STR = "meta-data";

	private String id;
	private String scheduleId;
	/**
	 * Set only by Register. False until then, and false after a failed or non-200 registration.
	 */
	private boolean regFlag;
	/**
	 * Either "localhost" for engine A or the resolved numeric address; null before Register.
	 */
	private String resultServerHttpAddr;
	/**
	 * Fixed port used for both registration and result posting.
	 */
	private final int resultServerHttpPort = 60002;
	private final String taskRes = "/taskresults/";
	private final String registerRes = "/taskresults/register/v2/";
	/**
	 * Null until Register reaches its final step. sendToCollector treats null or empty as nothing
	 * to send.
	 */
	private String collectorUri;
	/**
	 * True posts all tables of a wrapper in one request; false posts them one per request.
	 */
	private boolean useBulkResultsAPI = true;

	/**
	 * Builds a provider around a fresh default ObjectMapper using Jackson's default annotation
	 * set. Register and sendToCollector each register one on their own short-lived client.
	 */
	private JacksonJaxbJsonProvider buildJaxbJsonProvider() {
		ObjectMapper mapper = new ObjectMapper();
		JacksonJaxbJsonProvider jaxbJsonProvider = new JacksonJaxbJsonProvider(mapper,JacksonJaxbJsonProvider.DEFAULT_ANNOTATIONS);
		return jaxbJsonProvider;
	}
}
