/*
 * Turns RFC2544LiveUpdate stream data into TaskResults tables and sends them as JSON over HTTP to
 * a results server. The constructor works out the server address and port from SystemProperties,
 * and Register must run next: it registers over HTTP, sets the registration flag and builds
 * collectorUri. Each push method throws ResourceInitializationException unless that flag is set.
 * Each one fills one header list and one value row per update, then calls buildTaskResultsPreface
 * to add timestamps and metadata. It then wraps the table and calls sendToCollector, which posts
 * it with short timeouts and logs failures instead of throwing them.
 */
package com.torlanix.ms.sequencer.workflow.rfc2544;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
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

import jdsu.vts.shared.transferobjects.RFC2544LiveUpdate;
import jdsu.vts.shared.transferobjects.RFC2544StreamLiveUpdate;
import jdsu.vts.shared.transferobjects.RegisterResultsServer;
import jdsu.vts.shared.transferobjects.RunInfo;
import jdsu.vts.shared.transferobjects.SystemProperties;
import jdsu.vts.shared.transferobjects.TaskResults;
import jdsu.vts.shared.transferobjects.TaskResultsValueList;
import jdsu.vts.shared.transferobjects.TaskResultsWrapper;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;

/**
 * Instance state set by the constructor and Register (address, port, flag, URI) is read by every
 * push call, so Register must complete before any results can be sent.
 */
public class CollectorClient {
	private static final WorkflowLogger infoLog = WorkflowLogger.getLogger("CollectorClient");
	/**
	 * Used as a blank cell by the throughput methods when there is no update, and as the "not
	 * serialized" marker in sendToCollector.
	 */
	private static final String EMPTY_STRING = "";
	/**
	 * Keys that buildTaskResultsPreface writes into each TaskResults preface or into its nested
	 * meta-data map.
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
	 * True only after a registration PUT returned HTTP 200; every push method and sendToCollector
	 * check it.
	 */
	private boolean regFlag;
    /**
     * Starts as the resolved management IP or "localhost"; Register overwrites it with "localhost"
     * if the first registration attempt throws, and getAddress then returns "localhost".
     */
    private String resultServerHttpAddr;
    private InetAddress engineMgmtAddr;
	/**
	 * Default port, kept whenever the resultsListeningPort property is missing or not a number.
	 */
	private int resultServerHttpPort = 60002;
	/**
	 * Path for posting results; Register appends the id, e.g. "/taskresults/t1".
	 */
	private final String taskRes = "/taskresults/";
	/**
	 * Path for registration; the id is appended, e.g. "/taskresults/register/v2/t1".
	 */
	private final String registerRes = "/taskresults/register/v2/";
	/**
	 * Null until Register runs; after Register returns normally it always points at localhost,
	 * whatever address was used for registration.
	 */
	private String collectorUri;
	private boolean useBulkResultsAPI = true;// Ship results in bulk
	/**
	 * Resolves where the results server listens; the constructor itself makes no network calls to
	 * it.
	 */
	public CollectorClient(String id) {
		this.id = id;
		regFlag = false;
		// Host name or IP for the results server, taken from the system capabilities properties.
		String resultsServer=SystemProperties.getPropValue("capabilities_system", "management-ip");
		final String resultsServerPort=SystemProperties.getPropValue("LMAP", "resultsListeningPort");
		try{
		      // The parse has its own try so that a bad or missing port only logs a message and
		      // address resolution still runs. Integer.parseInt(null) throws
		      // NumberFormatException, so an absent property keeps 60002, and a value such as
		      // "abc" does the same.
		      try { resultServerHttpPort=Integer.parseInt(resultsServerPort); }
		      catch (NumberFormatException nfe) { infoLog.info("Invalid resultsListeningPort, using " + resultServerHttpPort); }
		      // An unresolvable name throws UnknownHostException, which the outer catch turns into
		      // "localhost"; on success, the numeric form of the address is stored.
		      engineMgmtAddr = InetAddress.getByName(resultsServer);
		      resultServerHttpAddr=engineMgmtAddr.getHostAddress();
		}
		 catch (UnknownHostException | NullPointerException e){
			 // Fallback when the host can't be resolved; the port chosen above is kept.
			 resultServerHttpAddr="localhost";
		 }
	}
	/**
	 * Runs the one-argument constructor first, then stores the bulk flag.
	 */
	public CollectorClient(String id, boolean useBulkResultsAPI)
	{
		this(id);
		this.useBulkResultsAPI = useBulkResultsAPI;
		// Reads the same two properties and resolves the address again, overwriting the port and
		// address that this(id) just set, with the same fallbacks.
		String resultsServer=SystemProperties.getPropValue("capabilities_system", "management-ip");
		final String resultsServerPort=SystemProperties.getPropValue("LMAP", "resultsListeningPort");
		try{
		      try { resultServerHttpPort=Integer.parseInt(resultsServerPort); }
		      catch (NumberFormatException nfe) { infoLog.info("Invalid resultsListeningPort, using " + resultServerHttpPort); }
		      engineMgmtAddr = InetAddress.getByName(resultsServer);
		      resultServerHttpAddr=engineMgmtAddr.getHostAddress();
		}
		 catch (UnknownHostException | NullPointerException e){
			 resultServerHttpAddr="localhost";
		 }
	}
	/**
	 * Registers this id with the results server by PUTting rrs as JSON. It tries the resolved
	 * address first and "localhost" once if that throws. It throws ResourceInitializationException
	 * only when both attempts throw; an HTTP error status only leaves regFlag false.
	 */
	public void Register(RegisterResultsServer rrs) throws ResourceInitializationException {
      
		// The cast relies on the JAX-RS runtime being RESTEasy, since establishConnectionTimeout
		// and socketTimeout exist only on ResteasyClientBuilder.
		final ResteasyClientBuilder builder = (ResteasyClientBuilder)ClientBuilder.newBuilder();
		infoLog.info("after Resteasy Test ResultServer located @ "+resultServerHttpAddr+":"+resultServerHttpPort);
		// Gives 15-second connect and read timeouts, and registers the Jackson provider so the rrs
		// object itself can be written as a JSON entity.
		final Client client = builder.establishConnectionTimeout(15, TimeUnit.SECONDS)
				.socketTimeout(15, TimeUnit.SECONDS)
				.register(new JacksonJsonProvider())
				.build();
		String url = "http://" + resultServerHttpAddr + ":" + resultServerHttpPort + registerRes + getId();
		infoLog.info("Register URL-->"+url);
		WebTarget webTarget = client.target(url);

		Response response = null;
		try {
			infoLog.info(url + " registering with Results server");
			// Any exception here (connection refused, timeout, processing error) sends control to
			// the loopback retry below rather than out of the method.
			response = webTarget.request().put(Entity.entity(rrs, MediaType.APPLICATION_JSON));
			
		} catch (Exception e) {
			infoLog.info("Exception on Request --> " + e.getMessage());
			infoLog.info("tring with loopback IP");
            // Changes the shared address field, not just this URL, so later getAddress calls
            // report "localhost".
            resultServerHttpAddr="localhost";
            url = "http://" + resultServerHttpAddr + ":" + resultServerHttpPort + registerRes + getId();
            webTarget = client.target(url);
            // Second and last attempt; a failure here ends registration with an exception, and
            // regFlag keeps its previous value.
            try{
            response = webTarget.request().put(Entity.entity(rrs, MediaType.APPLICATION_JSON));
            }catch(Exception e1)
            {
			infoLog.info("Exception on Request --> " + e1.getMessage());
            	if (response != null) { response.close(); }
                throw new ResourceInitializationException(getId(),"Could not register with ResultsServer");
            }
		}
		// The status checks below decide regFlag; the exception paths above have already either
		// set response or thrown.
		if (response == null) {
			infoLog.info("Registration with Results Server did NOT work");
			regFlag = false;
			collectorUri = null;
		} else if (response.getStatus() != Response.Status.OK.getStatusCode()) {
			// A non-200 reply is logged and the method continues; the push methods will then throw
			// because regFlag is false.
			infoLog.info(url + " Error response-->" + response.getStatus() + "\nContinuing without ResultsServer");
			regFlag = false;
		} else {
			response.close();
			infoLog.info("Registered with ResultsServer Successfully");
			regFlag = true;
		}
		collectorUri = "http://localhost"+":"+ resultServerHttpPort + taskRes + getId();
		infoLog.info("collectorUri-->"+collectorUri);
	}
	public String getId() { return id; }
	public String getAddress() { return resultServerHttpAddr; }
	/**
	 * Read by every push method as its first check and again by sendToCollector.
	 */
	public boolean isCollectorRegistered() { return regFlag; }
	public String getCollectorUri() { return collectorUri; }
	
		
	/**
	 * Sends a single-row back-to-back table marked "rt". update must be non-null, since its stream
	 * is read without a check.
	 */
	public void pushB2bIntermediateResults(Date testStart, int sequenceNum, boolean includeConfig, RunInfo runInfo, RFC2544LiveUpdate update)
	    throws WorkflowAbortedException, ResourceInitializationException {
		// Checked before any data is touched, so an unregistered client fails fast even when
		// update is null.
		if (!isCollectorRegistered()) { throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer"); }

		// The six headers and the six values below are matched by position, so adding or
		// reordering a column needs the same change in both lists and in pushB2bFinalResults.
		TaskResults tr = new TaskResults();
		tr.addHeaderToList("Frame Size (bytes)");
		tr.addHeaderToList("Average Burst Length (frames)");
		tr.addHeaderToList("Average Burst Length (sec)");
		tr.addHeaderToList("Avg Burst Difference from Target (sec)");
		tr.addHeaderToList("Standard Deviation of trials (%)");
		tr.addHeaderToList("Target Burst Length (frames)");
		TaskResultsValueList tmp = null;
		tmp = new TaskResultsValueList();
	
		// Column order matches the headers: frame size, burst length in frames, burst length in
		// seconds, difference, deviation, and then the maximum possible frames under the "Target
		// Burst Length" header.
		tmp.addValueToList(String.valueOf(update.getStream().getB2bFrameSize()));
		tmp.addValueToList(String.valueOf(update.getStream().getB2bBurstLenFrames()));
		tmp.addValueToList(String.valueOf(update.getStream().getB2bBurstLenSeconds()));
		tmp.addValueToList(String.valueOf(update.getStream().getB2bDiff()));
		tmp.addValueToList(String.valueOf(update.getStream().getB2bDeviation()));
		tmp.addValueToList(String.valueOf(update.getStream().getB2bMaxPossibleFrames()));
		tr.addValueList(tmp);

		// Adds timestamps and, when runInfo is non-null, the table type "backtoback" and result
		// type "rt".
		buildTaskResultsPreface(tr, testStart, sequenceNum, runInfo, "backtoback", includeConfig, "rt");
		final TaskResultsWrapper trw = new TaskResultsWrapper();
		trw.addTaskResultsToList(tr);
		// Send failures are logged inside sendToCollector, so this call returns normally even if
		// nothing reached the server.
		sendToCollector(trw, "rt");
	}

	/**
	 * Builds one back-to-back row per update and sends the table marked "final". A null or empty
	 * list still sends a table with headers and no rows.
	 */
	public void pushB2bFinalResults(Date testStart, int sequenceNum, boolean includeConfig, RunInfo runInfo, List<RFC2544LiveUpdate> updates)
	    throws WorkflowAbortedException, ResourceInitializationException {
		if (!isCollectorRegistered()) { throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer"); }

		RFC2544StreamLiveUpdate stream = null;
		
		TaskResults tr = new TaskResults();

		tr.addHeaderToList("Frame Size (bytes)");
		tr.addHeaderToList("Average Burst Length (frames)");
		tr.addHeaderToList("Average Burst Length (sec)");
		tr.addHeaderToList("Avg Burst Difference from Target (sec)");
		tr.addHeaderToList("Standard Deviation of trials (%)");
		tr.addHeaderToList("Target Burst Length (frames)");
		
		// Each update in the list must be non-null, since getStream is called on it directly.
		if (updates != null && updates.size() > 0) {
			for (RFC2544LiveUpdate update : updates) {
				stream = update.getStream();
				TaskResultsValueList tmp = new TaskResultsValueList();
				tmp.addValueToList(String.valueOf(stream.getB2bFrameSize()));
				tmp.addValueToList(String.valueOf(stream.getB2bBurstLenFrames()));
				tmp.addValueToList(String.valueOf(stream.getB2bBurstLenSeconds()));
				tmp.addValueToList(String.valueOf(stream.getB2bDiff()));
				tmp.addValueToList(String.valueOf(stream.getB2bDeviation()));
				tmp.addValueToList(String.valueOf(stream.getB2bMaxPossibleFrames()));
				tr.addValueList(tmp);
			}	
		}
		// Same preface as the intermediate variant except for the result type "final", which sets
		// the final table apart from the live "rt" rows.
		buildTaskResultsPreface(tr, testStart, sequenceNum, runInfo, "backtoback", includeConfig, "final");
		final TaskResultsWrapper trw = new TaskResultsWrapper();
		trw.addTaskResultsToList(tr);
		sendToCollector(trw, "final");
	}

	/**
	 * Sends a single-row "cbs" table marked "rt"; update must be non-null.
	 */
	public void pushCbsIntermediateResults(Date testStart, int sequenceNum, boolean includeConfig, RunInfo runInfo, RFC2544LiveUpdate update)
	    throws WorkflowAbortedException, ResourceInitializationException {
		if (!isCollectorRegistered()) { throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer"); }

		// Five headers matched by position to the five values below and in pushCbsFinalResults.
		TaskResults tr = new TaskResults();

		tr.addHeaderToList("Frame Size (bytes)");
		tr.addHeaderToList("Number of Repetitions");
		tr.addHeaderToList("Frames Sent");
		tr.addHeaderToList("Frames Received");
		tr.addHeaderToList("Frames Lost");
		TaskResultsValueList tmp = null;
		tmp = new TaskResultsValueList();
			// The "Number of Repetitions" column is filled from getCbsTrials.
			tmp.addValueToList(String.valueOf(update.getStream().getCbsFrameSize()));
			tmp.addValueToList(String.valueOf(update.getStream().getCbsTrials()));
			tmp.addValueToList(String.valueOf(update.getStream().getCbsFramesSent()));
			tmp.addValueToList(String.valueOf(update.getStream().getCbsFramesRecvd()));
			tmp.addValueToList(String.valueOf(update.getStream().getCbsFramesLost()));
			tr.addValueList(tmp);
		// The table type "cbs" is what the metadata map carries to tell this table apart from the
		// others.
		buildTaskResultsPreface(tr, testStart, sequenceNum, runInfo, "cbs", includeConfig, "rt");
		final TaskResultsWrapper trw = new TaskResultsWrapper();
		trw.addTaskResultsToList(tr);
		sendToCollector(trw, "rt");
	}

	/**
	 * One "cbs" row per update, sent as "final"; a null or empty list gives a header-only table.
	 */
	public void pushCbsFinalResults(Date testStart, int sequenceNum, boolean includeConfig, RunInfo runInfo, List<RFC2544LiveUpdate> updates)
	    throws WorkflowAbortedException, ResourceInitializationException {
		if (!isCollectorRegistered()) { throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer"); }

		RFC2544StreamLiveUpdate stream = null;
		
		TaskResults tr = new TaskResults();

		tr.addHeaderToList("Frame Size (bytes)");
		tr.addHeaderToList("Number of Repetitions");
		tr.addHeaderToList("Frames Sent");
		tr.addHeaderToList("Frames Received");
		tr.addHeaderToList("Frames Lost");

			// Same column order as pushCbsIntermediateResults, so both tables line up for the same
			// header set.
			if (updates != null && updates.size() > 0) {
				for (RFC2544LiveUpdate update : updates) {
					stream = update.getStream();
					TaskResultsValueList tmp = new TaskResultsValueList();
					tmp.addValueToList(String.valueOf(stream.getCbsFrameSize()));
					tmp.addValueToList(String.valueOf(stream.getCbsTrials()));
					tmp.addValueToList(String.valueOf(stream.getCbsFramesSent()));
					tmp.addValueToList(String.valueOf(stream.getCbsFramesRecvd()));
					tmp.addValueToList(String.valueOf(stream.getCbsFramesLost()));
					tr.addValueList(tmp);
				}	
			}	
			buildTaskResultsPreface(tr, testStart, sequenceNum, runInfo, "cbs", includeConfig, "final");
			final TaskResultsWrapper trw = new TaskResultsWrapper();
			trw.addTaskResultsToList(tr);
			sendToCollector(trw, "final");
	}

	/**
	 * One latency row per update, sent as "final". Each row has thirteen cells to match the
	 * thirteen headers: six measured values followed by seven histogram cells.
	 */
	public void pushLatencyFinalResults(Date testStart, int sequenceNum, boolean includeConfig, RunInfo runInfo, List<RFC2544LiveUpdate> updates)
	    throws WorkflowAbortedException, ResourceInitializationException {
		if (!isCollectorRegistered()) { throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer"); }

		RFC2544StreamLiveUpdate stream = null;
		
		TaskResults tr = new TaskResults();

		// The seven bucket headers after the min and max must stay in step with the seven zero
		// cells appended per row.
		tr.addHeaderToList("Frame Size (bytes)");
		tr.addHeaderToList("Tested Frame Rate (fps)");
		tr.addHeaderToList("Average Latency (usec)");
		tr.addHeaderToList("Target Latency (usec)");

		tr.addHeaderToList("Minimum Latency (usec)");
		tr.addHeaderToList("Maximum Latency (usec)");

		tr.addHeaderToList("Count of frames with latency < 2 ms");
		tr.addHeaderToList("2 ms <= latency < 4 ms");
		tr.addHeaderToList("4 ms <= latency < 8 ms");
		tr.addHeaderToList("8 ms <= latency < 16 ms");
		tr.addHeaderToList("16 ms <= latency < 32 ms");
		tr.addHeaderToList("32 ms <= latency < 64 ms");
		tr.addHeaderToList("Count of frames with latency >=64 ms");
		
			// A null or empty list sends headers only; each element must be non-null.
			if (updates != null && updates.size() > 0) {
				for (RFC2544LiveUpdate update : updates) {
					stream = update.getStream();
					TaskResultsValueList tmp = new TaskResultsValueList();
					tmp.addValueToList(String.valueOf(stream.getLatencyFrameSize()));
					tmp.addValueToList(String.valueOf(stream.getLatencyFrameRate()));
					tmp.addValueToList(String.valueOf(stream.getLatencyAverage()));
					// The "Target Latency" column is filled from getLatencyMaxThreshold.
					tmp.addValueToList(String.valueOf(stream.getLatencyMaxThreshold()));
					tmp.addValueToList(String.valueOf(stream.getLatencyMin()));
					tmp.addValueToList(String.valueOf(stream.getLatencyMax()));
					// latency histogram buckets are always reported as zero
					tmp.addValueToList(String.valueOf(0));
					tmp.addValueToList(String.valueOf(0));
					tmp.addValueToList(String.valueOf(0));
					tmp.addValueToList(String.valueOf(0));
					tmp.addValueToList(String.valueOf(0));
					tmp.addValueToList(String.valueOf(0));
					tmp.addValueToList(String.valueOf(0));
					tr.addValueList(tmp);
				}	
			}	
			buildTaskResultsPreface(tr, testStart, sequenceNum, runInfo, "latency", includeConfig, "final");
			final TaskResultsWrapper trw = new TaskResultsWrapper();
			trw.addTaskResultsToList(tr);
			sendToCollector(trw, "final");
	}

	
	/**
	 * One "fdv" row per update, sent as "final"; a null or empty list gives a header-only table.
	 */
	public void pushFdvFinalResults(Date testStart, int sequenceNum, boolean includeConfig, RunInfo runInfo, List<RFC2544LiveUpdate> updates)
	    throws WorkflowAbortedException, ResourceInitializationException {
		if (!isCollectorRegistered()) { throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer"); }

		RFC2544StreamLiveUpdate stream = null;
		
		TaskResults tr = new TaskResults();

		// Five headers matched by position to the five values per row here and in
		// pushFdvIntermediateResults.
		tr.addHeaderToList("Frame Size (bytes)");
		tr.addHeaderToList("Target FDV (usec)");
		tr.addHeaderToList("Average Frame Delay Variation (FDV) (usec)");
		tr.addHeaderToList("Max Average FDV (usec)");
		tr.addHeaderToList("Peak Instantaneous FDV (usec)");
			
			if (updates != null && updates.size() > 0) {
				for (RFC2544LiveUpdate update : updates) {
					stream = update.getStream();
					TaskResultsValueList tmp = new TaskResultsValueList();
					tmp.addValueToList(String.valueOf(stream.getFdvFrameSize()));
					tmp.addValueToList(String.valueOf(stream.getFdvTargetFDV()));
					tmp.addValueToList(String.valueOf(stream.getFdvAvg()));
					tmp.addValueToList(String.valueOf(stream.getFdvMaxAvg()));
					tmp.addValueToList(String.valueOf(stream.getFdvPeakInst()));
					tr.addValueList(tmp);
				}	
			}	
			// The table type "fdv" is shared with the intermediate variant; only the result type
			// differs.
			buildTaskResultsPreface(tr, testStart, sequenceNum, runInfo, "fdv", includeConfig, "final");
			final TaskResultsWrapper trw = new TaskResultsWrapper();
			trw.addTaskResultsToList(tr);
			sendToCollector(trw, "final");
	}
	
	/**
	 * Sends a single-row "fdv" table marked "rt"; update must be non-null.
	 */
	public void pushFdvIntermediateResults(Date testStart, int sequenceNum, boolean includeConfig, RunInfo runInfo, RFC2544LiveUpdate update)
	    throws WorkflowAbortedException, ResourceInitializationException {
		if (!isCollectorRegistered()) { throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer"); }

		TaskResults tr = new TaskResults();

		tr.addHeaderToList("Frame Size (bytes)");
		tr.addHeaderToList("Target FDV (usec)");
		tr.addHeaderToList("Average Frame Delay Variation (FDV) (usec)");
		tr.addHeaderToList("Max Average FDV (usec)");
		tr.addHeaderToList("Peak Instantaneous FDV (usec)");
		TaskResultsValueList tmp = null;
		tmp = new TaskResultsValueList();
			tmp.addValueToList(String.valueOf(update.getStream().getFdvFrameSize()));
			tmp.addValueToList(String.valueOf(update.getStream().getFdvTargetFDV()));
			tmp.addValueToList(String.valueOf(update.getStream().getFdvAvg()));
			tmp.addValueToList(String.valueOf(update.getStream().getFdvMaxAvg()));
			tmp.addValueToList(String.valueOf(update.getStream().getFdvPeakInst()));
			tr.addValueList(tmp);

		buildTaskResultsPreface(tr, testStart, sequenceNum, runInfo, "fdv", includeConfig, "rt");
		final TaskResultsWrapper trw = new TaskResultsWrapper();
		trw.addTaskResultsToList(tr);
		sendToCollector(trw, "rt");
	}
	/**
	 * Sends a single-row latency table marked "rt", with the same thirteen columns as
	 * pushLatencyFinalResults. update must be non-null.
	 */
	public void pushLatencyIntermediateResults(Date testStart, int sequenceNum, boolean includeConfig, RunInfo runInfo, RFC2544LiveUpdate update)
	    throws WorkflowAbortedException, ResourceInitializationException {
		if (!isCollectorRegistered()) { throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer"); }

		TaskResults tr = new TaskResults();

		tr.addHeaderToList("Frame Size (bytes)");
		tr.addHeaderToList("Tested Frame Rate (fps)");
		tr.addHeaderToList("Average Latency (usec)");
		tr.addHeaderToList("Target Latency (usec)");

		tr.addHeaderToList("Minimum Latency (usec)");
		tr.addHeaderToList("Maximum Latency (usec)");

		tr.addHeaderToList("Count of frames with latency < 2 ms");
		tr.addHeaderToList("2 ms <= latency < 4 ms");
		tr.addHeaderToList("4 ms <= latency < 8 ms");
		tr.addHeaderToList("8 ms <= latency < 16 ms");
		tr.addHeaderToList("16 ms <= latency < 32 ms");
		tr.addHeaderToList("32 ms <= latency < 64 ms");
		tr.addHeaderToList("Count of frames with latency >=64 ms");
		TaskResultsValueList tmp = null;
		tmp = new TaskResultsValueList();
			// Same six measured values, in the same order, as the final latency rows, followed by
			// the seven zero cells described below.
			tmp.addValueToList(String.valueOf(update.getStream().getLatencyFrameSize()));
			tmp.addValueToList(String.valueOf(update.getStream().getLatencyFrameRate()));
			tmp.addValueToList(String.valueOf(update.getStream().getLatencyAverage()));
			tmp.addValueToList(String.valueOf(update.getStream().getLatencyMaxThreshold()));
			tmp.addValueToList(String.valueOf(update.getStream().getLatencyMin()));
			tmp.addValueToList(String.valueOf(update.getStream().getLatencyMax()));
			// latency histogram buckets are always reported as zero
			tmp.addValueToList(String.valueOf(0));
			tmp.addValueToList(String.valueOf(0));
			tmp.addValueToList(String.valueOf(0));
			tmp.addValueToList(String.valueOf(0));
			tmp.addValueToList(String.valueOf(0));
			tmp.addValueToList(String.valueOf(0));
			tmp.addValueToList(String.valueOf(0));
			tr.addValueList(tmp);

		// Uses the table type "latency", the same as the final variant, so both tables are
		// labelled alike.
		buildTaskResultsPreface(tr, testStart, sequenceNum, runInfo, "latency", includeConfig, "rt");
		final TaskResultsWrapper trw = new TaskResultsWrapper();
		trw.addTaskResultsToList(tr);
		sendToCollector(trw, "rt");
	}
	
	/**
	 * One "frameloss" row per update, sent as "final"; a null or empty list gives a header-only
	 * table.
	 */
	public void pushFltFinalResults(Date testStart, int sequenceNum, boolean includeConfig, RunInfo runInfo, List<RFC2544LiveUpdate> updates)
	throws WorkflowAbortedException, ResourceInitializationException {
		if (!isCollectorRegistered()) { throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer"); }

		RFC2544StreamLiveUpdate stream = null;
		
TaskResults tr = new TaskResults();

		// Six headers; the last, "Frame Loss (Tx-Rx)", is filled from getFltFramesLost rather than
		// computed here.
		tr.addHeaderToList("Frame Size (bytes)");
		tr.addHeaderToList("Frame Rate Percent (% of theoretical maximum)");
		tr.addHeaderToList("Frame Loss (%)");
		tr.addHeaderToList("Tx Count (Frames)");
		tr.addHeaderToList("Rx Count (Frames)");
        tr.addHeaderToList("Frame Loss (Tx-Rx)");
            if (updates != null && updates.size() > 0) {
    			for (RFC2544LiveUpdate update : updates) {
    				stream = update.getStream();
    				TaskResultsValueList tmp = new TaskResultsValueList();
    				tmp.addValueToList(String.valueOf(stream.getFltFrameSize()));
    				tmp.addValueToList(String.valueOf(stream.getFltFrameRatePercent()));
    				tmp.addValueToList(String.valueOf(stream.getFltFrameLossPercent()));
    				tmp.addValueToList(String.valueOf(stream.getFltFramesTx()));
    				tmp.addValueToList(String.valueOf(stream.getFltFramesRx()));
    				tmp.addValueToList(String.valueOf(stream.getFltFramesLost()));
    				tr.addValueList(tmp);
    			}	
    		}	
    			// The table type "frameloss" is shared with pushFltIntermediateResults.
    			buildTaskResultsPreface(tr, testStart, sequenceNum, runInfo, "frameloss", includeConfig, "final");
    			final TaskResultsWrapper trw = new TaskResultsWrapper();
    			trw.addTaskResultsToList(tr);
    			sendToCollector(trw, "final");
	}
	
	/**
	 * Sends a single-row "frameloss" table marked "rt"; update must be non-null.
	 */
	public void pushFltIntermediateResults(Date testStart, int sequenceNum, boolean includeConfig, RunInfo runInfo, RFC2544LiveUpdate update)
	    throws WorkflowAbortedException, ResourceInitializationException {
		if (!isCollectorRegistered()) { throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer"); }

		TaskResults tr = new TaskResults();

		tr.addHeaderToList("Frame Size (bytes)");
		tr.addHeaderToList("Frame Rate Percent (% of theoretical maximum)");
		tr.addHeaderToList("Frame Loss (%)");
		tr.addHeaderToList("Tx Count (Frames)");
		tr.addHeaderToList("Rx Count (Frames)");
        tr.addHeaderToList("Frame Loss (Tx-Rx)");
		TaskResultsValueList tmp = null;
		tmp = new TaskResultsValueList();
			tmp.addValueToList(String.valueOf(update.getStream().getFltFrameSize()));
			tmp.addValueToList(String.valueOf(update.getStream().getFltFrameRatePercent()));
			tmp.addValueToList(String.valueOf(update.getStream().getFltFrameLossPercent()));
			tmp.addValueToList(String.valueOf(update.getStream().getFltFramesTx()));
			tmp.addValueToList(String.valueOf(update.getStream().getFltFramesRx()));
			tmp.addValueToList(String.valueOf(update.getStream().getFltFramesLost()));
			tr.addValueList(tmp);

		buildTaskResultsPreface(tr, testStart, sequenceNum, runInfo, "frameloss", includeConfig, "rt");
		final TaskResultsWrapper trw = new TaskResultsWrapper();
		trw.addTaskResultsToList(tr);
		sendToCollector(trw, "rt");
	}


	/**
	 * One throughput row of sixteen cells per update, sent as "final". Unlike the other final
	 * methods, a null or empty list sends one row of sixteen empty strings, so the table always
	 * has a row.
	 */
	public void pushThruputFinalResults(Date testStart, int sequenceNum, String status, List<RFC2544LiveUpdate> updates, boolean includeConfig,
	        RunInfo runInfo)
	    throws WorkflowAbortedException, ResourceInitializationException {
		if (!isCollectorRegistered()) { throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer"); }

		// Scratch values recomputed for each update inside the loop; their initial zeros are never
		// sent.
		float diffThroughput = 0;
		long txRxDiff = 0;
		long lastIterTxRxDiff = 0;
		RFC2544StreamLiveUpdate stream = null;
		
		TaskResults tr = new TaskResults();

		// Sixteen headers; the value row below, the empty row in the else branch and both lists in
		// pushThruputIntermediateResults must all keep sixteen entries in this order.
		tr.addHeaderToList("Frame Size (bytes)");
		tr.addHeaderToList("Theoretical Max (Mbps)");
		tr.addHeaderToList("Success Range Low Bound (Mbps)");
		tr.addHeaderToList("Success Range High Bound (Mbps)");
		tr.addHeaderToList("Actual Max (Mbps)");
		tr.addHeaderToList("Difference From Theoretical (Mbps)");
		tr.addHeaderToList("Total Tx Count (Frames)");
		tr.addHeaderToList("Tx Count for Last Iteration (Frames)");
		tr.addHeaderToList("Total Rx Count (Frames)");
		tr.addHeaderToList("Rx Count for Last Iteration (Frames)");
		tr.addHeaderToList("Difference Between Total Counts (Tx-Rx)");
		tr.addHeaderToList("Difference Between Last Iteration Counts (Tx-Rx)");
		tr.addHeaderToList("2 Sec Discovery Iterations");
		tr.addHeaderToList("Full Measure Iterations");
		tr.addHeaderToList("Frames Out of Seq Indication");
	    tr.addHeaderToList("Frame Loss % in Last Iteration");
			if (updates != null && updates.size() > 0) {
				for (RFC2544LiveUpdate update : updates) {
					stream = update.getStream();
					// Example: theoretical max 1000.0 and average 940.5 give a difference of 59.5
					// in the "Difference From Theoretical" column.
					diffThroughput = stream.getThruputTheoriticalMax() - stream.getAverageThruput();
					// Example: 1,000,000 total frames sent and 999,990 received give 10 in the
					// "Difference Between Total Counts" column.
					txRxDiff = stream.getThruputTotalFramesTx() - stream.getThruputTotalFramesRx();
					// Same subtraction on the last-iteration counters only, e.g. 50,000 sent and
					// 49,998 received give 2.
					lastIterTxRxDiff = stream.getThruputLastIterFramesTx() - stream.getThruputLastIterFramesRx();
					TaskResultsValueList tmp = new TaskResultsValueList();
					tmp.addValueToList(String.valueOf(stream.getFrameSize()));
					tmp.addValueToList(String.valueOf(stream.getThruputTheoriticalMax()));
					tmp.addValueToList(String.valueOf(stream.getThruputSuccessRangeLow()));
					tmp.addValueToList(String.valueOf(stream.getThruputSuccessRangeHigh()));
					tmp.addValueToList(String.valueOf(stream.getAverageThruput()));
					tmp.addValueToList(String.valueOf(diffThroughput));
					tmp.addValueToList(String.valueOf(stream.getThruputTotalFramesTx()));
					tmp.addValueToList(String.valueOf(stream.getThruputLastIterFramesTx()));
					tmp.addValueToList(String.valueOf(stream.getThruputTotalFramesRx()));
					tmp.addValueToList(String.valueOf(stream.getThruputLastIterFramesRx()));
					tmp.addValueToList(String.valueOf(txRxDiff));
					tmp.addValueToList(String.valueOf(lastIterTxRxDiff));
					tmp.addValueToList(String.valueOf(stream.getThruputTwoSecondIterCount()));
					tmp.addValueToList(String.valueOf(stream.getThruputFullIterCount()));
					// Passed as is, without the String.valueOf conversion the other cells get.
					tmp.addValueToList(stream.getThruputFramesOutOfSequence());
					tmp.addValueToList(String.valueOf(stream.getThruputFramesLossPercent()));
					tr.addValueList(tmp);
				}	
			} else {
				// Sixteen blank cells, one for each header, keep the row as wide as the header
				// list when there is no data.
				TaskResultsValueList tmp = new TaskResultsValueList();
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tr.addValueList(tmp);
			}
			buildTaskResultsPreface(tr, testStart, sequenceNum, runInfo, "throughput", includeConfig, "final");
			final TaskResultsWrapper trw = new TaskResultsWrapper();
			trw.addTaskResultsToList(tr);
			sendToCollector(trw, "final");
	}

	
/**
 * Sends a single throughput row marked "rt". A null update is allowed here and yields a row of
 * sixteen empty strings instead of an exception.
 */
public void pushThruputIntermediateResults(Date testStart, int sequenceNum, String status, RFC2544LiveUpdate update, boolean includeConfig, RunInfo runInfo)
		throws WorkflowAbortedException, ResourceInitializationException { 
		if (!isCollectorRegistered()) { throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer"); }

	
		float diffThroughput = 0;
		long txRxDiff = 0;
		long lastIterTxRxDiff = 0;
		
		
		TaskResults tr = new TaskResults();

		tr.addHeaderToList("Frame Size (bytes)");
		tr.addHeaderToList("Theoretical Max (Mbps)");
		tr.addHeaderToList("Success Range Low Bound (Mbps)");
		tr.addHeaderToList("Success Range High Bound (Mbps)");
		tr.addHeaderToList("Actual Max (Mbps)");
		tr.addHeaderToList("Difference From Theoretical (Mbps)");
		tr.addHeaderToList("Total Tx Count (Frames)");
		tr.addHeaderToList("Tx Count for Last Iteration (Frames)");
		tr.addHeaderToList("Total Rx Count (Frames)");
		tr.addHeaderToList("Rx Count for Last Iteration (Frames)");
		tr.addHeaderToList("Difference Between Total Counts (Tx-Rx)");
		tr.addHeaderToList("Difference Between Last Iteration Counts (Tx-Rx)");
		tr.addHeaderToList("2 Sec Discovery Iterations");
		tr.addHeaderToList("Full Measure Iterations");
		tr.addHeaderToList("Frames Out of Seq Indication");
	    tr.addHeaderToList("Frame Loss % in Last Iteration");
			// This null check is what lets the else branch run; the stream returned by getStream
			// is still used without a check.
			if (update != null) {
				// Same derivation as the final variant: theoretical max minus average, e.g. 1000.0
				// − 940.5 = 59.5.
				diffThroughput = update.getStream().getThruputTheoriticalMax() - update.getStream().getAverageThruput();
				txRxDiff = update.getStream().getThruputTotalFramesTx() - update.getStream().getThruputTotalFramesRx();
				lastIterTxRxDiff = update.getStream().getThruputLastIterFramesTx()
				        - update.getStream().getThruputLastIterFramesRx();
				TaskResultsValueList tmp = new TaskResultsValueList();
				tmp.addValueToList(String.valueOf(update.getStream().getFrameSize()));
				tmp.addValueToList(String.valueOf(update.getStream().getThruputTheoriticalMax()));
				tmp.addValueToList(String.valueOf(update.getStream().getThruputSuccessRangeLow()));
				tmp.addValueToList(String.valueOf(update.getStream().getThruputSuccessRangeHigh()));
				tmp.addValueToList(String.valueOf(update.getStream().getAverageThruput()));
                tmp.addValueToList(String.valueOf(diffThroughput));
				tmp.addValueToList(String.valueOf(update.getStream().getThruputTotalFramesTx()));
				tmp.addValueToList(String.valueOf(update.getStream().getThruputLastIterFramesTx()));
				tmp.addValueToList(String.valueOf(update.getStream().getThruputTotalFramesRx()));
				tmp.addValueToList(String.valueOf(update.getStream().getThruputLastIterFramesRx()));
				tmp.addValueToList(String.valueOf(txRxDiff));
				tmp.addValueToList(String.valueOf(lastIterTxRxDiff));
				tmp.addValueToList(String.valueOf(update.getStream().getThruputTwoSecondIterCount()));
				tmp.addValueToList(String.valueOf(update.getStream().getThruputFullIterCount()));
				// Passed without String.valueOf, as in the final variant.
				tmp.addValueToList(update.getStream().getThruputFramesOutOfSequence());
				tmp.addValueToList(String.valueOf(update.getStream().getThruputFramesLossPercent()));
				tr.addValueList(tmp);
			} else {
				// Sixteen blank cells, one for each header, keep the table well formed when there
				// is no update.
				TaskResultsValueList tmp = new TaskResultsValueList();
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tmp.addValueToList(EMPTY_STRING);
				tr.addValueList(tmp);
			}

			// Table type "throughput" with result type "rt"; the unused local defaults above are
			// only sent through this empty or filled row.
			buildTaskResultsPreface(tr, testStart, sequenceNum, runInfo, "throughput", includeConfig, "rt");
			final TaskResultsWrapper trw = new TaskResultsWrapper();
			trw.addTaskResultsToList(tr);
			sendToCollector(trw, "rt");
	}

	/**
	 * Fills the preface of tr with the config flag, report date, sample start and sample end. When
	 * runInfo is non-null, it also adds a nested meta-data map with the table type, result type,
	 * instance start time and sequence number. runInfo's contents are not read; only its presence
	 * matters.
	 */
	private void buildTaskResultsPreface(TaskResults tr, Date startTime, int sequenceNum, RunInfo runInfo, String tableType, boolean includeConfig,String resType) {
		// A single timestamp, so report-date and sample-end always hold the same value.
		Date now = new Date();
		
		// Stored as the text "true" or "false".
		tr.setPreface(INCLUDE_CONFIG_STR,  "" + includeConfig);
		// A new SimpleDateFormat is made for each field, so no formatter state is shared between
		// calls or threads. The pattern gives second precision with a numeric zone offset (or "Z"
		// for UTC).
		tr.setPreface(REPORT_DATE_STR, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(now));
		// startTime is formatted directly, so callers must pass a non-null testStart.
		tr.setPreface(SAMPLE_START_STR, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(startTime));
		tr.setPreface(SAMPLE_END_STR,   new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(now));

		// Without runInfo, the table has no table-type or result-type labels, and the "rt" and
		// "final" tables for one test are then labelled the same.
		if (runInfo != null) {
			final Map<String, Object> metaData = new HashMap<>();
			metaData.put(TABLE_TYPE_STR,      tableType);
			metaData.put(RESULT_TYPE_STR,     resType);
			metaData.put(INST_START_TIME_STR, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(startTime));
			// Stored as a string, like the other preface values.
			metaData.put(SEQUENCE_STR,        ""+ sequenceNum);
			
			tr.setPreface(META_DATA_STR, metaData);
		}
	}

	/**
	 * Serializes trw to JSON and POSTs it to collectorUri. It returns quietly if there is no URI
	 * or no registration, and it logs every send or serialization problem instead of throwing, so
	 * callers can't tell whether the results were delivered.
	 */
	private void sendToCollector(TaskResultsWrapper trw, String resType) throws WorkflowAbortedException {
		String cUri = getCollectorUri();
		// Null before Register has run, but Register always sets it, so after registration this
		// branch only guards against a missing URI.
		if (cUri == null || cUri.isEmpty()) 
		{
			infoLog.error("**************NO COLLECTOR**********************");
			return;
		}
		infoLog.info("URI-->" + cUri);
		// Second guard: when registration failed, collectorUri is still set, so this flag is what
		// stops the POST.
		if (!isCollectorRegistered()) {
 
			return;
		}
		// A new client is built and closed in the finally block on each call, so no connection
		// state carries over between sends.
		final ResteasyClientBuilder builder = (ResteasyClientBuilder)ClientBuilder.newBuilder();
		// 500 ms connect and read timeouts keep a slow or absent server from stalling the test. No
		// Jackson provider is registered because the body is already a JSON string.
		final Client client = builder.establishConnectionTimeout(500, TimeUnit.MILLISECONDS)
				.socketTimeout(500, TimeUnit.MILLISECONDS)
				.build();
				
		final WebTarget target = client.target(cUri);
		Response response = null;
		try{
			// Stays EMPTY_STRING if serialization throws, and that skips the POST below.
			String jsonifiedReport = EMPTY_STRING;
			try
			{
				ObjectMapper mapper = new ObjectMapper();
				// Formats any Date fields with the same pattern the preface uses, so all
				// timestamps in the payload share one format.
				mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX"));
				// An IOException is swallowed by the empty catch that follows; nothing is logged
				// for it.
				jsonifiedReport = ((ObjectMapper)mapper).writeValueAsString(trw);
			}
			catch(IOException e)
			{}
			// Only a successfully serialized report is posted.
			if (!EMPTY_STRING.equals(jsonifiedReport)) {
				response = target.request().post(Entity.entity(jsonifiedReport, MediaType.APPLICATION_JSON));
				// Log error message
				if (response.getStatus() != Response.Status.OK.getStatusCode()) {
					// Reads the error body only for logging; the response is still closed in the
					// finally block.
					final String body = response.readEntity(String.class);
					infoLog.error("POST Request failed: status=" + response.getStatus() + ", body=" + body);
				}
				infoLog.info("JSONRes-->" + jsonifiedReport);
			}

		}catch(Exception e)
		{
			// Catches timeouts, connection errors and runtime failures alike, so none of them
			// reaches the push methods.
			infoLog.error("*** CollectorClient.sendToCollector(*1*) EXCEPTION", e);
		}
		finally
		{
			// Closes the response and client on every path, including after an exception.
			if (response != null) { response.close(); }
			client.close();
		}

		
}

}
