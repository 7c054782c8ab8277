/*
 * Registers this collector with a results server over HTTP, then posts L1 BERT test results to it
 * as JSON tables. Register resolves the server address and sends a PUT. It sets regFlag and
 * collectorUri, which both push methods depend on, and each push throws unless registration got a
 * 200 response. Each push builds one TaskResults from header and value rows in setupTaskResults,
 * adds a timestamped preface in buildTaskResultsPreface, wraps it and passes it to
 * sendToCollector. sendToCollector posts either the whole wrapper or one request per TaskResults,
 * depending on useBulkResultsAPI, and a failed send aborts the workflow only when the sequence
 * number is 0.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import jdsu.vts.shared.transferobjects.EngineInfo;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.L1BertLiveUpdate;
import jdsu.vts.shared.transferobjects.L1BertResults;
import jdsu.vts.shared.transferobjects.L1BertTestConfig;
import jdsu.vts.shared.transferobjects.L1BertTestResults;
import jdsu.vts.shared.transferobjects.RegisterResultsServer;
import jdsu.vts.shared.transferobjects.RunInfo;
import jdsu.vts.shared.transferobjects.TaskResults;
import jdsu.vts.shared.transferobjects.TaskResultsValueList;
import jdsu.vts.shared.transferobjects.TaskResultsWrapper;
import jdsu.vts.shared.transferobjects.TaskSingleResultsWrapper;
import jdsu.vts.shared.transferobjects.WorkflowResults;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollectorClient {
	private static final Logger infoLog = LoggerFactory.getLogger(CollectorClient.class);
	private static final String EMPTY_STRING = "";
	/**
	 * Keys for the TaskResults preface and its nested meta-data map. sendToCollector reads the
	 * result-type and sequence entries back from that map to build per-result URIs, so these names
	 * must stay in step on both sides.
	 */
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
	/**
	 * Set only by Register, and true only after the registration PUT returned 200 OK. Both push
	 * methods refuse to run while it is false.
	 */
	private boolean regFlag;
	private String resultServerHttpAddr;
	/**
	 * Fixed port used for both the registration URL and the results URI.
	 */
	private final int resultServerHttpPort = 60002;
	private final java.lang.String taskRes = "/taskresults/";
	private final java.lang.String registerRes = "/taskresults/register/v2/";
	/**
	 * Assigned at the end of Register whenever the PUT completed without an exception, even if the
	 * server rejected it. sendToCollector returns quietly while it is null or empty.
	 */
	private String collectorUri;
	/**
	 * Bulk mode posts the whole wrapper to collectorUri; otherwise each TaskResults goes to its
	 * own result-type/sequence sub-URI. The one-argument constructor keeps the bulk default.
	 */
	private boolean useBulkResultsAPI = true;

	/**
	 * Constructor
	 * 
	 * @param id
	 *            -- instance id of collector
	 */
	public CollectorClient(String id) {
		this.id = id;
		regFlag = false;
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 *            -- instance id of collector
	 * @param useBulkResultsAPI
	 *            -- boolean specifying whether to use bulk or paced results
	 *            API's
	 */
	public CollectorClient(String id, boolean useBulkResultsAPI) {
		this(id);
		this.useBulkResultsAPI = useBulkResultsAPI;
	}

	/**
	 * Register with the TestResultsServer.
	 * 
	 * For engine A the results server is reached on localhost, otherwise on
	 * the engine's resolved address.
	 * 
	 * @param engineName
	 * @param eInfo
	 * @param rrs
	 */
	public void Register(EngineTrafficOriginator engineName, EngineInfo eInfo, RegisterResultsServer rrs) 
			throws ResourceInitializationException {
		
		InetAddress engineMgmtAddr = null;
		try {
			// The engine address is resolved before the engine check, so an unresolvable address
			// fails registration even for engine A. A null eInfo surfaces as NullPointerException
			// and is reported the same way as an unknown host.
			engineMgmtAddr = InetAddress.getByName(eInfo.getAddress());
			// Engine A reaches the results server on this same host. Every other engine uses the
			// numeric form of its resolved management address.
			if (EngineTrafficOriginator.ENGINE_A.equals(engineName)) {
				resultServerHttpAddr = "localhost";			
			} else {
				resultServerHttpAddr = engineMgmtAddr.getHostAddress();
			}
		} catch (UnknownHostException| NullPointerException e) {
			throw new ResourceInitializationException(getId(), "Could not resolve host information");
		}
		ResteasyClientBuilder builder = (ResteasyClientBuilder) ClientBuilder.newBuilder();
		infoLog.debug("after Resteasy Test ResultServer located @ " + resultServerHttpAddr + ":"
				+ resultServerHttpPort);
		// Registration allows 15 seconds for connecting and reading, while result posts in
		// sendToCollector allow only 500 ms.
		Client client = builder.establishConnectionTimeout(15, TimeUnit.SECONDS).socketTimeout(15, TimeUnit.SECONDS)
				.build();
		// using jackson to auto-marshall the JSON
		JacksonJaxbJsonProvider jaxbJsonProvider = buildJaxbJsonProvider();
		client.register(jaxbJsonProvider);
		// Do the registration..
		String url = "http://" + resultServerHttpAddr + ":" + resultServerHttpPort + registerRes + getId();
		infoLog.debug("Register URL-->" + url);
		WebTarget webTarget = client.target(url);
		Response response = null;
		try {
			infoLog.info(url + " registering with Results server");
			// The RegisterResultsServer body is marshalled to JSON by the Jackson provider
			// registered on this client.
			response = webTarget.request().put(Entity.entity(rrs, MediaType.APPLICATION_JSON));
		} catch (Exception e) {
			infoLog.info("Exception on Request --> " + e.getMessage());
			if (response != null)
				response.close();
			throw new ResourceInitializationException(getId(), "Could not register with ResultsServer");
		}
		if (response == null) {
			infoLog.info("Registration with Results Server did NOT work");
			regFlag = false;
			collectorUri = null;
		} else if (response.getStatus() != Status.OK.getStatusCode()) {
			infoLog.info(url + " Error response-->" + response.getStatus() + "\nContinuing without ResultsServer");
			regFlag = false;
		} else {
			response.close();
			infoLog.info("Registered with ResultsServer Successfully");
			regFlag = true;
		}
		// store the registered URI
		collectorUri = "http://" + resultServerHttpAddr + ":" + resultServerHttpPort + taskRes + getId();
		infoLog.debug("collectorUri-->" + collectorUri);
	}

	/**
	 * get the ID of this collector
	 * 
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * return the IP address of the core the collector is connected to
	 * 
	 * @return
	 */
	public String getAddress() {
		return resultServerHttpAddr;
	}

	/**
	 * 
	 * @return true if collector is registered, false otherwise
	 */
	public boolean isCollectorRegistered() {
		return regFlag;
	}

	
	/**
	 * Get the collector's URI
	 * 
	 * @return a URI or NULL.
	 */
	public String getCollectorUri() {
		return collectorUri;
	}


	/**
	 * @method pushFinalResults
	 * 
	 * build the JAXB objects representing results for POST to TRS
	 * 
	 * @param testStart
	 * @param sequenceNum
	 * @param timeRemaining
	 * @param status
	 * @param bertResults
	 * @param includeConfig
	 */
	public void pushFinalResults(Date testStart, int sequenceNum, int timeRemaining, String status,
			L1BertResults bertResults, boolean includeConfig, RunInfo runInfo, L1BertTestConfig.Mode mode)
			throws WorkflowAbortedException, ResourceInitializationException {

		// runInfo is dereferenced here and again for the task name, so it must be non-null even
		// though buildTaskResultsPreface tolerates null.
		infoLog.info("Result format ::" + runInfo.getResFormat());
		// return immediately if collector not registered
		if (!isCollectorRegistered()) {
			throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer");
		}
		// format & push final results to the collector
		TaskResults tr = new TaskResults();
		// Final results add the verdict columns, and each result row is built from the
		// L1BertResults list.
		setupTaskResults(tr, bertResults, timeRemaining, status, mode);
		buildTaskResultsPreface(tr, testStart, sequenceNum, runInfo, runInfo.getTaskName(), includeConfig);
		TaskResultsWrapper trw = new TaskResultsWrapper();
		trw.addTaskResultsToList(tr);
		// Only the first push (sequence 0) turns a send failure into WorkflowAbortedException.
		// Later pushes just log the error.
		sendToCollector(trw, sequenceNum == 0);
	}

	/**
	 * @method pushIntermediateResults
	 * 
	 * build the JAXB objects representing results for POST to TRS
	 * 
	 * @param testStart
	 * @param sequenceNum
	 * @param timeRemaining
	 * @param status
	 * @param liveUpdate
	 * @param includeConfig
	 * @throws WorkflowAbortedException
	 * @throws ResourceInitializationException
	 */
	public void pushIntermediateResults(Date testStart, int sequenceNum, int timeRemaining, String status,
			L1BertLiveUpdate liveUpdate, boolean includeConfig, RunInfo runInfo, L1BertTestConfig.Mode mode)
			throws WorkflowAbortedException, ResourceInitializationException {

		// return immediately if collector not registered
		if (!isCollectorRegistered()) {
			throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer");
		}

		// format & push intermediate results to the collector
		TaskResults tr = new TaskResults();
		// A null liveUpdate produces a status-tick row in which only time-remaining and status
		// carry values.
		setupTaskResults(tr, liveUpdate, timeRemaining, status, mode);
		buildTaskResultsPreface(tr, testStart, sequenceNum, runInfo, runInfo.getTaskName(), includeConfig);
		TaskResultsWrapper trw = new TaskResultsWrapper();
		trw.addTaskResultsToList(tr);
		sendToCollector(trw, sequenceNum == 0);
	}

	// ******************* PRIVATE METHODS ***********************
	/**
	 * @method setupTaskResults
	 * 
	 * @param tr
	 * @param bertResults
	 * @param timeRemaining
	 * @param status
	 * 
	 *            if null, then assumption is periodic status tick is needed
	 */
	private <T extends WorkflowResults> void setupTaskResults(TaskResults tr, T bertResults, int timeRemaining,
			String status, L1BertTestConfig.Mode mode) {
		final String SRC_METHOD = "setupTaskResults";

		// instanceof is false for null, so a status tick is never treated as final.
		Boolean isFinalResults = bertResults instanceof L1BertResults;
		Boolean isStatusResults = (null == bertResults);
		Boolean isRoundTripDelayPattern = false;

		List<L1BertTestResults> resultsList = null;
		if (!isStatusResults) {
			// find out if round trip delay pattern
			if (isFinalResults) {
				resultsList = ((L1BertResults) bertResults).getResults();
			} else if (bertResults instanceof L1BertLiveUpdate) {
				resultsList = ((L1BertLiveUpdate) bertResults).getResults();
			} else {
				infoLog.error("updateTaskResults: bad call with unsupported class");
			}
			if (resultsList != null) {
				// Only the first entry's rx pattern decides whether the four delay columns are
				// added for every row. The list must therefore be non-empty when it is present.
				L1BertTestResults results = resultsList.get(0);
				if (results != null) {
					isRoundTripDelayPattern = L1BertTestConfig.PatternType.DELAY.getValue()
							.equals(results.getRxPattern());
				}
			}
		}
		infoLog.debug("updateTaskResults: isRoundTripDelayPattern=" + isRoundTripDelayPattern);

		// Headers and values are positional: each value row below must be appended in exactly this
		// order and under the same conditions, or columns shift.
		tr.addHeaderToList("circuit-aid");
		tr.addHeaderToList("test-port");
		tr.addHeaderToList("ds1-number");
		// Verdict and verdict-reason appear only in final results, never in live updates or status
		// ticks.
		if (isFinalResults) {
			tr.addHeaderToList("verdict");
			tr.addHeaderToList("verdict-reason");
		}
		tr.addHeaderToList("signal-present");
		tr.addHeaderToList("yellow-alm");
		tr.addHeaderToList("yellow-alm-history");
		tr.addHeaderToList("ais-present");
		tr.addHeaderToList("ais-history");
		// TEST mode adds 21 measurement columns, plus 4 delay columns when the received pattern is
		// the round-trip delay pattern.
		if (mode == L1BertTestConfig.Mode.TEST) {
			tr.addHeaderToList("tx-frame");
			tr.addHeaderToList("tx-pattern");
			tr.addHeaderToList("rx-frame");
			tr.addHeaderToList("rx-pattern");
			tr.addHeaderToList("frame-sync");
			tr.addHeaderToList("pattern-sync");
			tr.addHeaderToList("frame-loss-history");
			tr.addHeaderToList("pattern-loss-history");
			tr.addHeaderToList("frame-loss-sec");
			tr.addHeaderToList("bit-errors");
			tr.addHeaderToList("bit-error-rate");
			tr.addHeaderToList("pattern-slips");
			tr.addHeaderToList("pattern-loss-sec");
			tr.addHeaderToList("frame-errors");
			tr.addHeaderToList("frame-error-rate");
			tr.addHeaderToList("frame-error-sec");
			tr.addHeaderToList("frame-sev-error-sec");
			tr.addHeaderToList("crc-errors");
			tr.addHeaderToList("crc-err-sec");
			tr.addHeaderToList("crc-err-rate");
			tr.addHeaderToList("crc-sev-err-sec");
			// handle round trip delay
			if (isRoundTripDelayPattern) {
				tr.addHeaderToList("delay");
				tr.addHeaderToList("delay-avg");
				tr.addHeaderToList("delay-min");
				tr.addHeaderToList("delay-max");
			}
		}
		tr.addHeaderToList("test-name");
		tr.addHeaderToList("time-remaining");
		tr.addHeaderToList("status");

		// Each L1BertTestResults becomes one value row under the shared headers.
		if (null != resultsList) {
			for (L1BertTestResults results : resultsList) {
				TaskResultsValueList trvl = new TaskResultsValueList();
				trvl.addValueToList(results.getCircuitAID());
				trvl.addValueToList(String.valueOf(results.getTestPort()));
				trvl.addValueToList(String.valueOf(results.getDs1Number()));
				if (isFinalResults) {
					// Final results need a non-null verdict on every entry, since its value is
					// read without a check.
					trvl.addValueToList(results.getVerdict().getValue());
					trvl.addValueToList(results.getVerdictReason());
				}
				trvl.addValueToList(String.valueOf(results.getSignalPresent()));
				trvl.addValueToList(String.valueOf(results.getYellowAlm()));
				trvl.addValueToList(String.valueOf(results.getYellowAlmHistory()));
				trvl.addValueToList(String.valueOf(results.getAISPresent()));
				trvl.addValueToList(String.valueOf(results.getAISHistory()));
				if (mode == L1BertTestConfig.Mode.TEST) {
					trvl.addValueToList(results.getTxFrame());
					trvl.addValueToList(results.getTxPattern());
					trvl.addValueToList(results.getRxFrame());
					trvl.addValueToList(results.getRxPattern());
					trvl.addValueToList(String.valueOf(results.getFrameSync()));
					trvl.addValueToList(String.valueOf(results.getPatternSync()));
					trvl.addValueToList(String.valueOf(results.getFrameLostHistory()));
					trvl.addValueToList(String.valueOf(results.getPatternLossHistory()));
					trvl.addValueToList(String.valueOf(results.getFrameLossSec()));
					trvl.addValueToList(String.valueOf(results.getBitErrors()));
					trvl.addValueToList(String.valueOf(results.getBitErrorRate()));
					trvl.addValueToList(String.valueOf(results.getPatternSlips()));
					trvl.addValueToList(String.valueOf(results.getPatternLossSec()));
					trvl.addValueToList(String.valueOf(results.getFrameErrors()));
					trvl.addValueToList(String.valueOf(results.getFrameErrorRate()));
					trvl.addValueToList(String.valueOf(results.getFrameErrorSec()));
					trvl.addValueToList(String.valueOf(results.getFrameSevErrorSec()));
					trvl.addValueToList(String.valueOf(results.getCRCErrors()));
					trvl.addValueToList(String.valueOf(results.getCRCErrSec()));
					trvl.addValueToList(String.valueOf(results.getCRCErrRate()));
					trvl.addValueToList(String.valueOf(results.getCRCSevErrSec()));
					// round trip delay measurements
					if (isRoundTripDelayPattern) {
						trvl.addValueToList(String.valueOf(results.getDelay()));
						trvl.addValueToList(String.valueOf(results.getDelayAvg()));
						trvl.addValueToList(String.valueOf(results.getDelayMin()));
						trvl.addValueToList(String.valueOf(results.getDelayMax()));
					}
				}
				trvl.addValueToList(results.getTestName());
				trvl.addValueToList(String.valueOf(timeRemaining));
				trvl.addValueToList(status);
				// add to value set
				tr.addValueList(trvl);
				// for debugging
				if (L1BertProperties.getInstance().getDebugFlag() == 1) {
					List<String> headerslist = tr.getHeaders();
					List<String> valuelist = trvl.getValue();
					int index = 0;
					for (String header : headerslist) {
						String value = valuelist.get(index);
						infoLog.info(header + "=" + value);
						index++;
					}
				}
			}
		} else if (isStatusResults) {

			TaskResultsValueList trvl = new TaskResultsValueList();
			int dataCount;
			if (mode == L1BertTestConfig.Mode.TEST) {
				// dataCount is the number of headers before time-remaining and status, so the
				// padded row lines up. Outside TEST mode that is 3 identity + 5 alarm + test-name
				// = 9 blanks, then 2 values, for 11 columns. TEST mode adds the 21 measurement
				// columns, giving 30. No verdict columns apply here, because a status tick is
				// never final.
				dataCount = isRoundTripDelayPattern ? 34 : 30;
			} else {
				dataCount = 9;
			}

			for (int i = 0; i < dataCount; i++) {
				trvl.addValueToList(EMPTY_STRING);
			}
			// The row is completed with the two values that change on every tick.
			trvl.addValueToList(Integer.toString(timeRemaining)); // publish
																	// the
																	// new time
																	// remaining
			trvl.addValueToList(status); // publish the new status

			// add to value set
			tr.addValueList(trvl);
		} else {
			infoLog.error(SRC_METHOD + ": Wrong results");
		}
	}

	private void buildTaskResultsPreface(TaskResults tr, Date startTime, int sequenceNum, RunInfo runInfo,
			String tableType, boolean includeConfig) {
		// now is captured once, so report-date and sample-end carry the same instant.
		Date now = new Date();
		tr.setPreface(INCLUDE_CONFIG_STR, "" + includeConfig);
		// The pattern produces ISO-8601 local time with a colon-separated offset, such as +02:00.
		// A new SimpleDateFormat is made each time rather than shared.
		tr.setPreface(REPORT_DATE_STR, (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")).format(now));
		tr.setPreface(SAMPLE_START_STR, (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")).format(startTime));
		tr.setPreface(SAMPLE_END_STR, (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")).format(now));
		// now add the meta-data
		if (runInfo != null) {
			Map<String, Object> metaData = new HashMap<>();
			metaData.put(TABLE_TYPE_STR, tableType);
			metaData.put(RESULT_TYPE_STR, runInfo.getResType());
			metaData.put(INST_START_TIME_STR, (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")).format(startTime));
			// The sequence is stored as a String because sendToCollector casts it back to String
			// when building the URI.
			metaData.put(SEQUENCE_STR, "" + sequenceNum);
			tr.setPreface(META_DATA_STR, metaData);
		}
	}

	private void sendToCollector(TaskResultsWrapper trw, boolean checkConnection) throws WorkflowAbortedException {
		// if there is no collector URI, then just return
		String cUri = getCollectorUri();
		// Without a URI nothing is sent and no error is raised, even for sequence 0.
		if (cUri == null || cUri.isEmpty()) {
			return;
		}
		// there are two possible uri's..a base table results or a paced
		// results
		infoLog.debug("URI-->" + cUri);
		if (isCollectorRegistered()) {
			ResteasyClientBuilder builder = (ResteasyClientBuilder) ClientBuilder.newBuilder();
			// A new client with 500 ms timeouts is created for every send and closed in the
			// finally block below.
			Client client = builder.establishConnectionTimeout(500, TimeUnit.MILLISECONDS)
					.socketTimeout(500, TimeUnit.MILLISECONDS).build();
			// using jackson to auto-marshall the JSON
			JacksonJaxbJsonProvider jaxbJsonProvider = buildJaxbJsonProvider();
			client.register(jaxbJsonProvider);

			WebTarget target = client.target(cUri);
			Response response = null;
			try {
				// first do a base table results POST
				if (useBulkResultsAPI) {
					// note -- trw just wraps the TaskResults...
					String jsonifiedReport = "";
					try {
						ObjectMapper mapper = new ObjectMapper();
						mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX"));
						// If serialization throws, the report stays empty and the empty check
						// below skips the POST without signalling a failure.
						jsonifiedReport = mapper.writeValueAsString(trw);
					} catch (IOException e) {
					}
					infoLog.info("JSONRes-->" + jsonifiedReport);
					if (!"".equals(jsonifiedReport)) {
						// The response status is not examined. Only an exception during the
						// request counts as a failure.
						response = target.request().post(Entity.entity(jsonifiedReport, MediaType.APPLICATION_JSON));
					}
				} else {
					// In paced mode each TaskResults is wrapped on its own and posted to a URI
					// built from its preface meta-data.
					for (TaskResults res : trw.gettaskresults()) {
						TaskSingleResultsWrapper sinTRW = new TaskSingleResultsWrapper();
						sinTRW.setTaskResults(res);
						String jsonifiedReport = "";
						try {
							ObjectMapper mapper = new ObjectMapper();
							mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX"));
							jsonifiedReport = mapper.writeValueAsString(sinTRW);
						} catch (IOException e) {
						}
						if (!"".equals(jsonifiedReport)) {
							Map<String, Object> preface = res.getPreface();
							@SuppressWarnings("unchecked")
							HashMap<String, Object> metaData = (HashMap<String, Object>) preface.get(META_DATA_STR);
							String resType = (String) metaData.get(RESULT_TYPE_STR);
							String seqNum = (String) metaData.get(SEQUENCE_STR);
							String singleUri = cUri + "/" + resType + "/" + seqNum;
							infoLog.debug("sURI-->" + singleUri);
							target = client.target(singleUri);
							response = target.request()
									.post(Entity.entity(jsonifiedReport, MediaType.APPLICATION_JSON));
							infoLog.debug("sJSONRes-->" + jsonifiedReport);
						}
					}
				}
			} catch (Exception e) {
				infoLog.error("*** CollectorClient.sendToCollector(*1*) EXCEPTION", e);
				// checkConnection is true only for sequence 0, so only the first send can abort
				// the workflow. Other failures are logged and swallowed.
				if (checkConnection) {
					throw new WorkflowAbortedException(getId(), "FAILED_TO_CONNECT_COLLECTOR");
				}
			} finally {
				if (null != response) {
					response.close();
				}
				client.close();
			}
		}
	}

	private JacksonJaxbJsonProvider buildJaxbJsonProvider() {
		ObjectMapper mapper = new ObjectMapper(); // for auto-marshalling
		// The mapper is combined with the default annotation set, so both Jackson and JAXB
		// annotations on the transfer objects guide marshalling.
		JacksonJaxbJsonProvider jaxbJsonProvider = new JacksonJaxbJsonProvider(mapper,
				JacksonJaxbJsonProvider.DEFAULT_ANNOTATIONS);
		return jaxbJsonProvider;
	}
}
