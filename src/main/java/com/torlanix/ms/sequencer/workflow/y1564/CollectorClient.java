package com.torlanix.ms.sequencer.workflow.y1564;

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
import javax.ws.rs.core.Response.Status;

import jdsu.vts.shared.transferobjects.EngineInfo;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.RegisterResultsServer;
import jdsu.vts.shared.transferobjects.RunInfo;
import jdsu.vts.shared.transferobjects.TaskResults;
import jdsu.vts.shared.transferobjects.TaskResultsValueList;
import jdsu.vts.shared.transferobjects.TaskResultsWrapper;
import jdsu.vts.shared.transferobjects.TaskSingleResultsWrapper;
import jdsu.vts.shared.transferobjects.Y1564LiveUpdate;
import jdsu.vts.shared.transferobjects.Y1564StreamLiveUpdate;
import jdsu.vts.shared.transferobjects.Y1564StreamResults;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;

/**
 * Registers a workflow with the Results server on port 60002 and posts Y.1564 result tables to it.
 * Results go either as one bulk post or as one post per results page, chosen by useBulkResultsAPI.
 */
public class CollectorClient {

    private static final WorkflowLogger infoLog = WorkflowLogger.getLogger("CollectorClient");

    private static final String EMPTY_STRING = "";

    /* We support the following preface fields */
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
    private boolean regFlag;

    /*
     * Address and port of the Results server
     */
    private String resultServerHttpAddr;
    /**
     * The same port is used for the registration URL and for the collector URI.
     */
    private final int resultServerHttpPort = 60002;

    /*
     * These are the Results server APIs
     */
    private final String taskRes = "/taskresults/";
    private final String registerRes = "/taskresults/register/v2/";

    private String collectorUri;

    private boolean useBulkResultsAPI = true;

    /**
     * Constructor using the bulk results API
     *
     * @param id String containing workflow id
     */
    public CollectorClient(String id) {
        this.id = id;
        this.regFlag = false;
    }

    /**
     * Constructor with a choice of results API
     *
     * @param id String containing workflow id
     * @param useBulkResultsAPI boolean flag to determine whether to use bulk API
     */
    public CollectorClient(String id, boolean useBulkResultsAPI) {
        this(id);
        this.useBulkResultsAPI = useBulkResultsAPI;
    }

    /**
     * Method to register with the server
     *
     */
    public void Register(EngineTrafficOriginator engineName, EngineInfo eInfo, RegisterResultsServer rrs)
            throws ResourceInitializationException {

        try {
            // The address is resolved even for engine A, so an unresolvable engine A address fails
            // registration although localhost is used afterwards. A null eInfo is reported the
            // same way as an unknown host.
            InetAddress engineMgmtAddr = InetAddress.getByName(eInfo.getAddress());

            // Engine A uses the local results server, other engines their own address
            if (EngineTrafficOriginator.ENGINE_A.equals(engineName)) {
                this.resultServerHttpAddr = "localhost";
            } else {
                this.resultServerHttpAddr = engineMgmtAddr.getHostAddress();
            }

        } catch (UnknownHostException | NullPointerException ex) {
            throw new ResourceInitializationException(getId(), "Could not resolve host information");
        }

        //build the httpClient
        ResteasyClientBuilder builder = (ResteasyClientBuilder) ClientBuilder.newBuilder();
        infoLog.info("after Resteasy Test ResultServer located @ " + resultServerHttpAddr + ":" + resultServerHttpPort);

        // Registration allows 15 s for connect and for read, while result pushes in
        // sendToCollector allow only 500 ms.
        Client client = builder.establishConnectionTimeout(15,TimeUnit.SECONDS)
                .socketTimeout(15, TimeUnit.SECONDS)
                .register(new JacksonJsonProvider())
                .build();

        String url = "http://" + resultServerHttpAddr + ":" + resultServerHttpPort + registerRes + getId();
        infoLog.info("Register URL-->"+url);

        //Build the URI
        WebTarget webTarget = client.target(url);

        Response response = null;
        try {
            infoLog.info(url + " registering with Results server");
            // PUTs the RegisterResultsServer object as JSON to /taskresults/register/v2/<id>. Any
            // exception aborts with ResourceInitializationException, and response is still null on
            // that path.
            response =  webTarget.request().put(
                    Entity.entity(rrs, MediaType.APPLICATION_JSON));
        } catch (Exception e) {
            infoLog.info("Exception on Request --> " + e.getMessage());
            if (response != null) response.close();
            throw new ResourceInitializationException(getId(), "Could not register with ResultsServer");
        }
        // A non-OK status is not fatal: regFlag stays false and the workflow goes on. Later pushes
        // then throw unless override is set, and even with override sendToCollector posts nothing
        // while unregistered.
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


        collectorUri = "http://" + resultServerHttpAddr + ":" + resultServerHttpPort + taskRes + getId();
        infoLog.info("collectorUri-->" + collectorUri);
    }

    /**
     * @return String containing id
     */
    public String getId() {
        return this.id;
    }


    /**
     * @return String containing associated address
     */
    public String getAddress() {
        return this.resultServerHttpAddr;
    }


    /**
     * @return boolean indicating whether the collector is registered
     */
    public boolean isCollectorRegistered() {
        return this.regFlag;
    }

    /**
     * @return String containing collector URI
     */
    public String getCollectorUri() {
        return this.collectorUri;
    }

    /**
     * Method to push the final results to the collector
     *
     * @param testStart Date containing test start time
     * @param sequenceNum int for the sequence number
     * @param finalStreamResults List<Y1564StreamResults> final results from each stream
     * @param includeStepName boolean to indicate whether to add step name
     * @param includeConfig boolean to indicate whether to add config
     * @param runinfo RunInfo object containing information about this workflow
     * @param override boolean flag indicating if results should be pushed even if not registered
     */
    public void pushFinalResults(Date testStart, int sequenceNum, List<Y1564StreamResults> finalStreamResults,
            boolean includeStepName, boolean includeConfig, RunInfo runinfo, boolean override)
            throws WorkflowAbortedException, ResourceInitializationException
    {

        // If the collector has not been registered, bail out
        if (!isCollectorRegistered() && !override) {
            throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer");
        }

        // "sc" marks a table with a step-name column and "sp" one without. It is written as
        // table-type in the meta-data.
        String tableType = "sp";
        if (includeStepName) tableType = "sc";

        TaskResults tr = new TaskResults();

        // ordering for response table columns
        tr.addHeaderToList("originator");
        // The step-name header is conditional, so the row loop adds the step name under the same
        // condition to keep values aligned with headers.
        if (includeStepName) {
            tr.addHeaderToList("step-name");
        }
        tr.addHeaderToList("stream-number");
        tr.addHeaderToList("verdict");
        tr.addHeaderToList("average-thruput");
        tr.addHeaderToList("tx-frame-count");
        tr.addHeaderToList("rx-frame-count");
        tr.addHeaderToList("frame-loss-count");
        tr.addHeaderToList("frame-loss-ratio");
        tr.addHeaderToList("flr-verdict");
        tr.addHeaderToList("oos-count");
        tr.addHeaderToList("rtd-avg");
        tr.addHeaderToList("rtd-max");
        tr.addHeaderToList("rtd-min");
        tr.addHeaderToList("fd-verdict");
        tr.addHeaderToList("frame-size-average");
        tr.addHeaderToList("tx-errors-detected");

        // Add a row to the table for each stream
        TaskResultsValueList trvl;
        // A null list throws here. An empty list sends a table with headers and no rows.
        for (Y1564StreamResults finalStreamResult : finalStreamResults) {

            trvl = new TaskResultsValueList();

            // Values are added in exactly the header order above, so a new column needs a header
            // and a value at the same position.
            trvl.addValueToList(finalStreamResult.getOriginator().getValue());
            if (includeStepName) {
                trvl.addValueToList(finalStreamResult.getStepName());
            }
            trvl.addValueToList(Integer.toString(finalStreamResult.getStreamNum()));
            trvl.addValueToList(finalStreamResult.getVerdict().getValue());
            trvl.addValueToList(Float.toString(finalStreamResult.getThroughput()));
            trvl.addValueToList(Long.toString(finalStreamResult.getTxFrameCount()));
            trvl.addValueToList(Long.toString(finalStreamResult.getRxFrameCount()));
            trvl.addValueToList(Long.toString(finalStreamResult.getFrameLossCount()));
            trvl.addValueToList(Float.toString(finalStreamResult.getFrameLossRatio()));
            trvl.addValueToList(finalStreamResult.getFrameLossRatioVerdict().getValue());

            trvl.addValueToList(Long.toString(finalStreamResult.getOosCount()));
            trvl.addValueToList(Float.toString(finalStreamResult.getRtdAvg()));
            trvl.addValueToList(Float.toString(finalStreamResult.getRtdMax()));
            trvl.addValueToList(Float.toString(finalStreamResult.getRtdMin()));
            trvl.addValueToList(finalStreamResult.getFrameDelayVerdict().getValue());
            trvl.addValueToList(Float.toString(finalStreamResult.getFrameSizeAvg()));
            trvl.addValueToList(Boolean.toString(finalStreamResult.isTxErrorsDetected()));
            tr.addValueList(trvl);
        }

        buildTaskResultsPreface(tr, testStart, sequenceNum, runinfo, tableType, includeConfig);

        TaskResultsWrapper trw = new TaskResultsWrapper();
        trw.addTaskResultsToList(tr);

        // Only a non-override push with sequence 0 aborts the workflow when sending fails. Later
        // pushes log the failure and continue.
        sendToCollector(trw, (sequenceNum == 0) && !override);
    }

    /**
     * Method to push the intermediate results to the collector
     *
     * @param testStart Date containing test start time
     * @param sequenceNum int for the sequence number
     * @param timeRemaining int time remaining
     * @param status String indicating the status
     * @param liveUpdates List<Y1564LiveUpdate> to add to the populate TaskResults
     * @param includeConfig boolean to indicate whether to add config
     * @param runinfo RunInfo object containing information about this workflow
     * @param override true to override the isCollectorRegistered()
     *
     */

    public void pushIntermediateResults(Date testStart, int sequenceNum, int timeRemaining, String status,
            List<Y1564LiveUpdate> liveUpdates, boolean includeConfig, RunInfo runinfo, boolean override)
            throws WorkflowAbortedException, ResourceInitializationException
    {

        // If the collector has not been registered, bail out
        if (!isCollectorRegistered() && !override) {
            throw new ResourceInitializationException(getId(), "Collector is not registered with ResultsServer");
        }

        TaskResults tr = new TaskResults();

        // ordering for response table columns
        tr.addHeaderToList("originator");
        tr.addHeaderToList("stream-number");
        tr.addHeaderToList("tx-frame-count");
        tr.addHeaderToList("rx-frame-count");
        tr.addHeaderToList("frame-loss-count");
        tr.addHeaderToList("frame-loss-ratio");
        tr.addHeaderToList("current-thruput");
        tr.addHeaderToList("average-thruput");
        tr.addHeaderToList("time-remaining");
        tr.addHeaderToList("status");

        // With no live updates, one placeholder row is still sent so that time-remaining and
        // status reach the server.
        if (liveUpdates != null && liveUpdates.size() > 0) {

            TaskResultsValueList trvl;
            //for each engine
            for (Y1564LiveUpdate liveUpdate : liveUpdates) {

                //for each stream
                for (Y1564StreamLiveUpdate liveStreamUpdate : liveUpdate.getStreams()) {

                    trvl = new TaskResultsValueList();

                    // The originator is written with toString() here, while final results use
                    // getValue().
                    trvl.addValueToList(liveUpdate.getOriginator().toString());
                    trvl.addValueToList(Integer.toString(liveStreamUpdate.getStreamNum()));
                    trvl.addValueToList(Long.toString(liveStreamUpdate.getTxFrameCount()));
                    trvl.addValueToList(Long.toString(liveStreamUpdate.getRxFrameCount()));
                    trvl.addValueToList(Long.toString(liveStreamUpdate.getFrameLossCount()));
                    trvl.addValueToList(Float.toString(liveStreamUpdate.getFrameLossRatio()));
                    trvl.addValueToList(Float.toString(liveStreamUpdate.getCurrentThruput()));
                    trvl.addValueToList(Float.toString(liveStreamUpdate.getAverageThruput()));
                    trvl.addValueToList(Integer.toString(timeRemaining));
                    trvl.addValueToList(status);
                    tr.addValueList(trvl);
                }

                // for use with the individual api, only the first engine's
                // streams are sent to the results server
                if (!this.useBulkResultsAPI) {
                    break;
                }
            }

        } else {

            // make up some values so that the response package is not malformed
            TaskResultsValueList trvl = new TaskResultsValueList();
            // Eight empty values cover originator through average-thruput. The count must follow
            // the header list above.
            trvl.addValueToList(EMPTY_STRING);
            trvl.addValueToList(EMPTY_STRING);
            trvl.addValueToList(EMPTY_STRING);
            trvl.addValueToList(EMPTY_STRING);
            trvl.addValueToList(EMPTY_STRING);
            trvl.addValueToList(EMPTY_STRING);
            trvl.addValueToList(EMPTY_STRING);
            trvl.addValueToList(EMPTY_STRING);
            trvl.addValueToList(Integer.toString(timeRemaining));
            trvl.addValueToList(status);
            tr.addValueList(trvl);
        }

        // runinfo is dereferenced here for the task name, so it must be non-null on this path. The
        // task name becomes the table-type.
        buildTaskResultsPreface(tr, testStart, sequenceNum, runinfo, runinfo.getTaskName(), includeConfig);

        TaskResultsWrapper trw = new TaskResultsWrapper();
        trw.addTaskResultsToList(tr);

        sendToCollector(trw, (sequenceNum == 0) && !override);
    }


    /**
     * Method to build the preface of the task results
     *
     * @param tr  TaskResults to be modified
     * @param startTime Date for the report start time
     * @param sequenceNum int for the sequence number
     * @param runinfo RunInfo for this workflow
     * @param tableType String to indicate the table type
     * @param includeConfig boolean to indicate whether to include configuration
     */
    private void buildTaskResultsPreface(TaskResults tr, Date startTime, int sequenceNum,
            RunInfo runinfo, String tableType, boolean includeConfig)
    {
        // now is read once, so report-date and sample-end carry the same instant.
        Date now = new Date();

        // set preface information

        tr.setPreface(INCLUDE_CONFIG_STR, "" + includeConfig);

        // XXX writes the zone offset as +hh:mm, or Z for UTC. A new SimpleDateFormat is built per
        // use because instances are not thread-safe.
        tr.setPreface(REPORT_DATE_STR, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(now));

        tr.setPreface(SAMPLE_START_STR,
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(startTime));

        tr.setPreface(SAMPLE_END_STR, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(now) );

        // Without runinfo no meta-data entry exists, and the per-page send in sendToCollector
        // needs meta-data for its URI.
        if (runinfo != null) {

            Map<String, Object> metaData = new HashMap<String, Object>();
            metaData.put(TABLE_TYPE_STR, tableType);
            metaData.put(RESULT_TYPE_STR, runinfo.getResType());

            metaData.put(INST_START_TIME_STR,
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(startTime));
            // The sequence is stored as a String because sendToCollector casts it back to String.
            metaData.put(SEQUENCE_STR, sequenceNum + "");

            tr.setPreface(META_DATA_STR, metaData);
        }
    }

    /**
     * Method to send the provided results to the collector
     *
     * @param trw TaskResultsWrapper giving the results
     * @param checkConnection boolean true if a failed send should abort the workflow
     */
    private void sendToCollector (TaskResultsWrapper trw, boolean checkConnection) throws WorkflowAbortedException {

        //Build the URI
        String cUri = getCollectorUri();
        // A missing URI returns silently, with no abort even when checkConnection is true.
        if ((cUri == null) || (cUri.isEmpty())) return;
        infoLog.info("URI-->"+cUri);

        // When unregistered nothing is sent and no error is raised.
        if (isCollectorRegistered()) {

            //Build the HttpClient
            ResteasyClientBuilder builder = (ResteasyClientBuilder) ClientBuilder.newBuilder();
            // The short timeouts keep a slow or absent Results server from holding up each push
            // for long.
            Client client = builder.establishConnectionTimeout(500,TimeUnit.MILLISECONDS).socketTimeout(500, TimeUnit.MILLISECONDS).build();
            WebTarget target = client.target(cUri);

            Response response = null;
            try {
                if (useBulkResultsAPI) {
                    // A serialization IOException leaves the string empty, so the post is skipped
                    // without an exception and checkConnection never applies.
                    String jsonifiedReport = "";
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX"));
                        jsonifiedReport = mapper.writeValueAsString(trw);
                    } catch (IOException e) {
                    }
                    infoLog.info("JSONRes-->"+jsonifiedReport);
                    if (!"".equals(jsonifiedReport)){
                        response = target.request().post(Entity.entity(jsonifiedReport, MediaType.APPLICATION_JSON));
                    }
                } else {

                    // individual result API accepts one page at a time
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

                        if (!"".equals(jsonifiedReport)){

                            // Each page must carry meta-data holding result-type and sequence as
                            // Strings, as buildTaskResultsPreface writes them. Otherwise this
                            // throws and the catch below handles it.
                            Map<String, Object> preface = res.getPreface();
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> metaData = (HashMap<String, Object>)preface.get(META_DATA_STR);

                            String resType = (String) metaData.get(RESULT_TYPE_STR);
                            String seqNum = (String) metaData.get(SEQUENCE_STR);

                            // For collector URI .../taskresults/wf1, result type "x" and sequence
                            // "3", this gives .../taskresults/wf1/x/3.
                            String singleUri = cUri + "/" + resType + "/" + seqNum;
                            infoLog.info("sURI-->"+singleUri);

                            target = client.target(singleUri);
                            response =  target.request().post(
                                    Entity.entity(jsonifiedReport, MediaType.APPLICATION_JSON));
                            infoLog.info("sJSONRes-->"+jsonifiedReport);
                        }
                    }
                }
            } catch (Exception e) {
                // Every failure, including cast or null errors from the preface, is logged. Only
                // checkConnection turns it into a workflow abort.
                infoLog.error("*** CollectorClient.sendToCollector(*1*) EXCEPTION", e);
                if (checkConnection) {
                    throw new WorkflowAbortedException (getId(), "FAILED_TO_CONNECT_COLLECTOR");
                }
            } finally {
                if (response != null) response.close();
                //Cleanup the httpClient
                client.close();
            }
        }
    }
}
