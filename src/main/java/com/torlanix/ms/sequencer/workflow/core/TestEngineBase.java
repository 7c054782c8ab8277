/*
 * Drives a remote test engine through an HTTP JSON interface under "/restconf" for one workflow.
 * Calls run in this order: the constructor builds the client and base URL, then initialize sets
 * the speed, port and port lock, allocates a test and its streams and checks the link. After that,
 * loop, traffic, stats and result methods act on that test, and destroy deletes it. A nonzero
 * testId marks a live test, and most engine calls return early or fail without one. Most methods
 * lock the instance, while tx start and loop requests also lock a static monitor shared by every
 * instance on the same phy port. Subclasses supply the layer and override the traffic and VLAN
 * setup hooks, which here only log; the protected helpers build VLAN tagging and bandwidth values
 * for them.
 */
package com.torlanix.ms.sequencer.workflow.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;
import com.torlanix.ms.sequencer.workflow.y1564.TestEngineConfiguration;
import com.torlanix.ms.sequencer.workflow.y1564.TestStreamConfiguration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import jdsu.vts.shared.transferobjects.CreateEngineStream;
import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.CreateEngineTest.Layer;
import jdsu.vts.shared.transferobjects.EngineLoopType;
import jdsu.vts.shared.transferobjects.EngineLoopType.LoopType;
import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamActionStatus;
import jdsu.vts.shared.transferobjects.EngineStreamActionStatus.ActionOutput;
import jdsu.vts.shared.transferobjects.EngineStreamConfig;
import jdsu.vts.shared.transferobjects.EngineStreamLoop;
import jdsu.vts.shared.transferobjects.EngineStreamResults;
import jdsu.vts.shared.transferobjects.EngineVLANStreamConfig;
import jdsu.vts.shared.transferobjects.EngineVLANStreamFilter;
import jdsu.vts.shared.transferobjects.EngineVersion;
import jdsu.vts.shared.transferobjects.EngineVersion.TestMode;
import jdsu.vts.shared.transferobjects.OnOff;
import jdsu.vts.shared.transferobjects.RFC2544Parameters;
import jdsu.vts.shared.transferobjects.Y1564L2StreamConfig;
import jdsu.vts.shared.transferobjects.Y1564L2StreamConfig.ETPID;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TestEngineBase {
    /**
     * Sentinel for lastResultReadTimeMs meaning no successful read since the last reset, so
     * getResults does not apply its 30 second timeout yet.
     */
    private static final int NO_RESULTS_READ = -1;
    /**
     * Used as the key into cachedResultsEtags whose tag getResults also sends in the ETag request
     * header.
     */
    private static final int STREAM_ID = 0;

    /**
     * Host used in baseUrl when the engine address is the local management IP.
     */
    public static String LOCAL_HOST = "localhost";

    private static final String UNTAGGED_STR = "untagged";
    private static final String VLAN_STR = "vlan";
    private static final String QINQ_STR = "QINQ";
    private static final String TAGGED_STR = "tagged";

    /**
     * Seconds, used for both the connection and socket timeouts of the REST client.
     */
    private static final int WEBCLIENT_TIMEOUT = 120;
    /**
     * Size of the running throughput averages; stream numbers 1 to 10 map to indexes 0 to 9.
     */
    private static final int MAX_STREAMS = 10;
    /**
     * One monitor per phy id, created lazily in initialize and shared by all instances because the
     * array is static, so START_TX and loop requests on the same port never overlap; phyId must be
     * 0, 1 or 2.
     */
    private static Object[] portLock = new Object[] {null, null, null};

    /**
     * Each value is the JSON key that performAction puts in the action request body.
     */
    private enum Action {
        START_TX("start-tx"), START_RX("start-rx"), STOP_TX("stop-tx"),
        STOP_RX("stop-rx"), CLEAR_TX_STATS("clear-tx-stats"),
        CLEAR_RX_STATS("clear-rx-stats");

        private String value;
        Action(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private Client client;
    protected String engineHttpAddr;
    private int engineHttpPort;
    protected String baseUrl;
    private Logger log;
    /**
     * Latest results per stream id; keys are added in allocateStreams and values are set to null
     * by resetResultCaches.
     */
    private Map<Integer, EngineStreamResults> cachedResults;
    /**
     * Entity tag of the last 200 result per stream, sent as If-None-Match so the engine can answer
     * 304 Not Modified.
     */
    private Map<Integer, EntityTag> cachedResultsEtags;
    private long lastResultReadTimeMs;

    /**
     * Device id reported by the last successful loop action; initialize resets it to an empty
     * string.
     */
    private String loopedDeviceId;
    private int workflowId;
    private String workflowIdStr;
    /**
     * Id the engine gave in allocateTest; 0 means no test, and destroy sets it back to 0.
     */
    private int testId;
    /**
     * Test id that is currently looped up, or 0 when nothing is looped; loopUp skips while it is
     * nonzero and loopDownSend skips while it is zero.
     */
    private int loopTestId =0;

    private ObjectMapper jsonMapper = new ObjectMapper();
    /**
     * True after START_TX returned 204 and until stopTraffic sends STOP_TX; startTraffic skips
     * when it is already set.
     */
    private boolean transmitFlag = false;

    /**
     * Running mean throughput per stream slot, updated by addThruputData.
     */
    private double[] avgThruput;
    private long[] avgNumSamples;
    /**
     * Set for the local management IP, which skips the one-time 2 second wait in setTestMode.
     */
    private boolean localEngine = false;
    private boolean delayForIpConfigDone = false;
    private String sourceMac = "";
    private int phyId = 0;
    private boolean initialized = false;
    private int totalAllocatedStreams = 0;
    private String speed = null;

    /**
     * workflowId must be a decimal integer string, because Integer.parseInt throws
     * NumberFormatException otherwise; the text form is kept for logging.
     */
    public TestEngineBase(String engineHttpAddr, int engineHttpPort, String workflowId) {
        log = LoggerFactory.getLogger(TestEngineBase.class);
        log.info("Test engine located @ " + engineHttpAddr + ":" + engineHttpPort);

        // The cast assumes the JAX-RS runtime is RESTEasy, which lets the builder set the connect
        // and socket timeouts.
        ResteasyClientBuilder builder = (ResteasyClientBuilder) ClientBuilder.newBuilder();
        this.client = builder.establishConnectionTimeout(WEBCLIENT_TIMEOUT, TimeUnit.SECONDS)
                .socketTimeout(WEBCLIENT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        // Registers Jackson so request and response bodies are written and read as JSON.
        this.client.register(buildJaxbJsonProvider());
        this.engineHttpAddr = engineHttpAddr;
        this.engineHttpPort = engineHttpPort;
        String localIp = engineHttpAddr;
        if (WorkflowBase.isLocalIpMgmtIp(engineHttpAddr)) {
            localIp =  LOCAL_HOST;
            localEngine = true;
        }
        this.baseUrl =  "http://" + localIp + ":" + engineHttpPort + "/restconf";
        this.cachedResults = new HashMap<Integer, EngineStreamResults>();
        this.cachedResultsEtags = new HashMap<Integer, EntityTag>();
        this.lastResultReadTimeMs = NO_RESULTS_READ;
        this.workflowIdStr = workflowId;
        this.workflowId = Integer.parseInt(workflowId);
        this.testId = 0;
        this.avgThruput = new double[MAX_STREAMS];
        this.avgNumSamples = new long[MAX_STREAMS];
        log.info("BaseURL=" + this.baseUrl
                + ", ID "
                + workflowId
                );


    }

    /**
     * Must run before startTraffic, loopUp or loopDown, because it creates the port lock they
     * synchronize on and sets the speed that adjustBandwithForTxPrecision reads.
     */
    public void initialize(int numStreams, Workflow workflow) throws TestEngineFailureException {
        log.info("initialize() IN numStreams=" + numStreams
                + ", initialized=" + initialized
                + ", totalAllocatedStreams=" + totalAllocatedStreams
                );

        // Speed is taken only from the first workflow, while phyId is refreshed on every call.
        if (speed == null) {
            speed = workflow.getSpeed();
        }
        phyId = workflow.getPhyId();
        if (portLock[phyId] == null) {
            portLock[phyId] = new Object();
        }

        // For layers other than L4, a second call reuses the existing test and only adds missing
        // streams; for L4, every call sets the test mode and allocates a new test.
        boolean executeFlag = true;
        CreateEngineTest.Layer l = getLayerSetting() ;
        if (l != Layer.L4 && initialized) {
            executeFlag = false;
        }
        // Set before the synchronized block, so the retry loops in setTestMode and checkLinkStatus
        // already see it as true on a first call.
        initialized = true;

        synchronized (this) {
            if (l == Layer.L4) {
                setTestMode();
            }

            if (executeFlag == true) {
                allocateTest(workflow, l);
            }

            checkLinkStatus();

            // Tops streams up to the requested total. Example: totalAllocatedStreams=2 and
            // numStreams=3 allocates 1 more; numStreams=1 gives -1, clamped to 0, so none are
            // added. For L4, numStreams is not reduced.
            if (!executeFlag) {
                numStreams -= totalAllocatedStreams;
                if (numStreams < 0) {
                    numStreams = 0;
                }
            }

            if (numStreams > 0) {
                // allocate streams
                totalAllocatedStreams += numStreams;
                allocateStreams(numStreams);
            }
            this.loopedDeviceId = "";
        }
        log.info("initialize() OUT numStreams=" + numStreams
                + ", initialized=" + initialized
                + ", totalAllocatedStreams=" + totalAllocatedStreams
                );

    }

    /**
     * Attempt limit shared by the config PUT retries and the link-down polling.
     */
    private final int MAX_RETRY_COUNT = 20;
    /**
     * PUTs a TX_AND_RX test mode to the engine config, retrying only when the request throws; a
     * non-200 answer fails at once without a retry.
     */
    private void setTestMode() throws TestEngineFailureException {
        EngineVersion engVersion = new EngineVersion();

        engVersion.setTestMode(TestMode.TX_AND_RX);


        WebTarget webTarget = this.getWebTarget("/data/testengine:configs");
        Response response = null;
        for (int i = 0; i < MAX_RETRY_COUNT; i++) {
            try {
                // Waits 2 seconds once per instance before the first request to a remote engine.
                if ((localEngine == false) && (delayForIpConfigDone == false)) {
                    Thread.sleep(2000);
                    delayForIpConfigDone = true;
                }
                log.info("issuing First Request -PUT: JSON=" + jsonMapper.writeValueAsString(engVersion));
                response = webTarget.request().put(Entity
                        .entity(engVersion, MediaType.APPLICATION_JSON));
                log.info("PUT Request completed");
            } catch (Exception e) {
                log.error("Exception on Request --> " + e.getMessage(), e);
                if (response != null) {
                    response.close();
                }

                // On the last of the 20 attempts, or when not initialized, the failure is raised
                // instead of sleeping 1 second and retrying.
                if (i < MAX_RETRY_COUNT - 1 && initialized) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e1) {
                    }

                    log.error("initialize: testengine/configs: Retrying... " + i);
                } else {
                    throw new TestEngineFailureException(
                            "Test Engine Communications Timeout could not communicate with "
                                    + getTargetIP());
                }
                continue;
            }
            if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                response.close();
                throw new TestEngineFailureException(
                        "Test Engine Config Failure Mode");
            }
            response.close();
            break;
        }
    }

    /**
     * POSTs a test for the given layer and workflow id and keeps the engine-assigned id in testId,
     * which every later path and request uses.
     */
    private void allocateTest(Workflow workflow, Layer l) throws TestEngineFailureException {
        CreateEngineTest engineTest = new CreateEngineTest(l, this.workflowId);
        engineTest.setApp(workflow.getAppName());
        WebTarget webTarget = this.getWebTarget("/data/testengine:tests/configs");
        Response response = null;
        try {
            log.info("issuing Second Request - POST: JSON=" + jsonMapper.writeValueAsString(engineTest));
            response = webTarget.request().post(
                    Entity.entity(engineTest, MediaType.APPLICATION_JSON));
            log.info("POST Request completed");
        } catch (Exception e) {
            if (response != null) {
                response.close();
            }
            throw new TestEngineFailureException(
                    "Test Engine Communications Timeout could not communicate with "
                            + this.getTargetIP());
        }
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            String responseStr = response.readEntity(String.class);
            log.error("POST Request failed: status=" + response.getStatus() + ", body=" + responseStr);
            response.close();
            // The engine response body goes to the log only; the exception message is empty.
            throw new TestEngineFailureException("");
        }
        engineTest = response.readEntity(CreateEngineTest.class);
        this.testId = engineTest.getId();
    }


    /**
     * Polls engine stats until the link reports anything other than "DOWN", checking up to 20
     * times 1 second apart, then records the source MAC. Both failure cases call destroy first, so
     * the test is deleted before the exception.
     */
    private void checkLinkStatus() throws TestEngineFailureException {
        EngineStats testEngineStats = null;

        for (int i = 0; i < MAX_RETRY_COUNT; i++) {
            testEngineStats = this.getStats();
            // getStats returns null only when testId is 0; its query failures arrive as exceptions
            // instead.
            if (testEngineStats == null) {
                // Failed Query
                this.destroy();
                throw new TestEngineFailureException(
                        "Test Engine Not Found  at address "
                                + this.getTargetIP());
            } else {
                if (!testEngineStats.getLinkStatus().equals("DOWN")) {
                    break;
                }
            }

            log.error("initialize: LINK DOWN Retry " + i);
            // Example: if the link is still DOWN at i=19, the retry branch is skipped and the
            // method throws "Test Engine Link Down".
            if (i < MAX_RETRY_COUNT-1 && initialized) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e1) {
                }
            } else {
                this.destroy();
                throw new TestEngineFailureException("Test Engine Link Down");
            }
        }
        if (testEngineStats != null) {
            sourceMac = testEngineStats.getMacAddress();
        }
    }

    /**
     * POSTs one stream request per wanted stream under the current test. Each engine-assigned id
     * is registered in both caches with a null value, so getResults and resetResultCaches cover
     * it. Any failure destroys the whole test.
     */
    private void allocateStreams(int numStreams) throws TestEngineFailureException {
        CreateEngineStream engineStream = new CreateEngineStream();
        engineStream.setTestId(this.getTestId());

        WebTarget streamWebTarget = this.getWebTarget("/data/testengine:streams/configs");
        Response response = null;
        for (int i = 0; i < numStreams; i++) {
            try {
                log.info("issuing Stream Request - POST: JSON=" + jsonMapper.writeValueAsString(engineStream));
                response = streamWebTarget.request().post(
                        Entity.entity(engineStream, MediaType.APPLICATION_JSON));
                log.info("POST Stream Request completed");
            } catch (Exception e) {
                this.destroy();
                if (response != null) {
                    response.close();
                }
                throw new TestEngineFailureException(
                        "Test Engine Not Found  at address "
                                + this.getTargetIP());
            }
            if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                response.close();
                this.destroy();
                throw new TestEngineFailureException(
                        "Test Engine Config Failure Stream Allocation");
            }
            // The returned object replaces engineStream, so the next iteration posts the engine's
            // reply instead of the original request.
            engineStream = response.readEntity(CreateEngineStream.class);
            this.cachedResults.put(engineStream.getId(), null); // results
            this.cachedResultsEtags.put(engineStream.getId(), null); // cached-etags
        }
        response.close();

    }

    /**
     * Hook for Y1564 subclasses; this version only logs.
     */
    public void configureTraffic(TestEngineConfiguration streamConfig) throws TestEngineFailureException {
        log.error("configureTraffic() for Y1564 should not be called.");
    }

    /**
     * Hook for RFC2544 subclasses; this version only logs.
     */
    public void configureTraffic(int frameSize, double line_rate, long maxPhysicalLineRate,
            int vlanCount, int vlanCount2, float rfc_util) throws TestEngineFailureException {
        log.error("configureTraffic() for RFC2544 should not be called.");
    }

    /**
     *  Routed topology.
     */
    public void startRoute(Workflow workflow) {
        log.error("startRoute() should not be called.");
    } 

    /**
     * Y1564 hook for extra VLAN setup; this version only logs.
     */
    public void secondarySetupVlans(TestStreamConfiguration stream,
                                    Workflow workflow)
            throws TestEngineFailureException {
        log.error("secondarySetupVlans() for Y1564 is called.");
    }


    /**
     * RFC2544 hook for extra VLAN setup; this version only logs.
     */
    public void secondarySetupVlans(int streamNum, Workflow workflow)
            throws TestEngineFailureException {
        log.error("secondarySetupVlans() for RFC2544 is called.");
    }

    /**
     * Get results from test engine, for the streamNumber specified.
     *
     * @param streamNumber the stream to query
     * @return the latest cached results for the stream
     */
    public EngineStreamResults getResults(int streamNumber)
            throws TestEngineFailureException {
        log.debug("getResults() IN  streamNum=" + streamNumber);
        synchronized (this) {

            List<EngineStreamResults> engineStreamResults = null;
            // No test allocated yet or already destroyed, so there is nothing to query.
            if (this.testId == 0) {
                return null;
            }
            String webTargStr = "/data/testengine:streams/test="
                    + String.valueOf(this.getTestId()) + "/stream="
                    + String.valueOf(streamNumber) + "/stats";
            WebTarget webTarget = this.getWebTarget(webTargStr);
            Invocation.Builder builder = webTarget.request();
            // When a previous 200 left a tag for this stream, the request becomes conditional.
            // After resetResultCaches there is no tag, so the engine must return full data.
            if (this.cachedResultsEtags.get(streamNumber) != null) {
                log.debug("Sending e-tag: "
                                + this.cachedResultsEtags.get(streamNumber).toString());
                builder.header(HttpHeaders.IF_NONE_MATCH,
                        this.cachedResultsEtags.get(streamNumber)).header(
                        HttpHeaders.ETAG,
                        this.cachedResultsEtags.get(STREAM_ID));
            } else {
                log.info("Sending request with no e-tag information");
            }
            log.debug("GET ReqStreamResults --> " + webTargStr);
            Response response = builder.get();

            // On 200 with a non-empty list, only the last element is cached as the stream's latest
            // result. An empty list still counts as a read but leaves the cache and tag unchanged.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                engineStreamResults = response
                        .readEntity(new GenericType<List<EngineStreamResults>>() {
                        });
                if (engineStreamResults.size() > 0) {
                    this.cachedResultsEtags.put(streamNumber,
                            response.getEntityTag());
                    log.debug("Saving e-tag: "
                                    + this.cachedResultsEtags.get(streamNumber));
                    this.cachedResults.put(streamNumber,
                            engineStreamResults.get(engineStreamResults.size() - 1));
                    logResultsUpdated(engineStreamResults);
                }
                this.lastResultReadTimeMs = System.currentTimeMillis();
            } else if (response.getStatus() == Response.Status.NOT_MODIFIED.getStatusCode()) {
                this.lastResultReadTimeMs = System.currentTimeMillis();
            } else {
                // Leverage current timeout mechanism
                if (this.lastResultReadTimeMs != NO_RESULTS_READ) {
                    if (System.currentTimeMillis() - lastResultReadTimeMs > (30 * 1000)) {
                        response.close();
                        throw new TestEngineFailureException(
                                "Test Engine Communications Timeout could not communicate with "
                                        + this.getTargetIP());
                    }
                }
            }
            response.close();
            log.debug("getResults() OUT");
            // May be null when no data has arrived since the last cache reset.
            return this.cachedResults.get(streamNumber);
        }
    }



    /**
     * Returns the test-level stats, or null only when no test exists; any request exception and
     * any non-200 answer both raise TestEngineFailureException.
     */
    public EngineStats getStats() throws TestEngineFailureException {
        log.debug("getStats() IN");
        synchronized (this) {

            EngineStats engineStats = null;
            if (this.testId == 0) {
                return null;
            }
            String webTargStr = "/data/testengine:test/test="
                    + String.valueOf(this.getTestId()) + "/stats";
            WebTarget webTarget = this.getWebTarget(webTargStr);
            Response response = null;
            try {
                log.debug("GET ReqTestResults --> " + webTargStr);
                response = webTarget.request().get();

                if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                    engineStats = response.readEntity(EngineStats.class);
                }
            } catch (Exception e) {
                throw new TestEngineFailureException(
                        "Test Engine Not Found " + this.getTargetIP());
            } finally {
                if (response != null) {
                    response.close();
                }
            }
            if (engineStats == null) {
                throw new TestEngineFailureException(
                        "Test Engine Failed Query MAC");
            }
            log.debug("getStats() OUT");

            return engineStats;
        }
    }

    /**
     * @return the loopedDeviceId
     */
    public synchronized String getLoopedDeviceId() {
        return loopedDeviceId;
    }

    /**
     * @return the transmitFlag
     */
    public boolean getTransmitFlag() {
        return transmitFlag;
    }

    /**
     * @return the sourceMac
     */
    public String getSourceMac() {
        return sourceMac;
    }


    /**
     * Best-effort teardown: drops any active loop, ignoring its errors, then deletes the test.
     * Resetting testId, initialized and totalAllocatedStreams makes the next initialize allocate a
     * new test and streams.
     */
    public void destroy() {
        synchronized (this) {
            if (this.testId == 0) {
                return;
            }
            try {
                this.loopDownSend();
            } catch (Exception e) {

            }
            String webTargStr = "/data/testengine:tests/test="
                    + String.valueOf(this.getTestId());
            log.info("DELETE ReqStream --> " + webTargStr);
            WebTarget webTarget = this.getWebTarget(webTargStr);
            webTarget.request().delete().close();
            this.testId = 0;
            initialized = false;
            totalAllocatedStreams = 0;
        }
    }

    /**
     * Loops up the far device through stream 0 of the current test. It skips when there is no test
     * or a loop is already up, and it locks the instance and then the port monitor.
     */
    public void loopUp() throws TestEngineFailureException {
        synchronized (this) {
            if ((this.testId == 0) || (loopTestId != 0)) {
                log.info("...No need to LoopUp");
                return;
            }

            final int FIRST_STREAM_ID = 0;
            HashMap<String, EngineStreamLoop> loopInput = new HashMap<>();
            loopInput.put("testengine:input", new EngineStreamLoop(
                    String.valueOf(this.getTestId()),
                    String.valueOf(FIRST_STREAM_ID),
                    new EngineLoopType(EngineLoopType.LoopType.UP)));
            String webTargStr = "/operations/testengine:stream-action";
            WebTarget webTarget = this.getWebTarget(webTargStr);
            try {
                log.info("issuing LoopUp Request -POST: JSON=" + jsonMapper.writeValueAsString(loopInput));
            } catch (Exception e) {
                log.error("issuing LoopUp Request -POST: EXCEPTION=", e);
            }

            // The port lock keeps loop actions from several instances on the same phy from
            // interleaving with each other or with START_TX.
            synchronized (portLock[phyId]) {
                Response response = webTarget.request().post(
                        Entity.entity(loopInput, MediaType.APPLICATION_JSON));
                int respCode = response.getStatus();
                 if (respCode != Response.Status.OK.getStatusCode()) {
                    String respContent = response.readEntity(String.class);
                    log.info("loopUp() status=" + respCode + ", response=" + respContent);
                    response.close();
                    throw new TestEngineFailureException("FAILED_LOOP_UP_REQUEST_FAILED");
                }
                response.close();

                // Fixed 5 second wait before reading the loop outcome from the engine.
                try {
                    Thread.sleep(5000);
                } catch (Exception e) {
                }

                // On success this records loopedDeviceId and sets loopTestId to the current test
                // id; otherwise it throws.
                getLoopStats(LoopType.UP);
            }
        }
    }

    public void loopDown() throws TestEngineFailureException {
        synchronized (this) {
            loopDownSend();
        }
    }

    /**
     * Caller must hold this instance's lock; loopDown and destroy both do. It uses loopTestId, the
     * test that was looped up, as the test id in the request.
     */
    private void loopDownSend() throws TestEngineFailureException {
        if (loopTestId == 0) {
            log.info("...No need to LoopDown");
            return;
        }

        final int FIRST_STREAM_ID = 0;
        HashMap<String, EngineStreamLoop> loopInput = new HashMap<>();
        loopInput.put("testengine:input", new EngineStreamLoop(
                String.valueOf(this.loopTestId),
                String.valueOf(FIRST_STREAM_ID),
                new EngineLoopType(EngineLoopType.LoopType.DOWN)));

        String webTargStr = "/operations/testengine:stream-action";
        WebTarget webTarget = this.getWebTarget(webTargStr);
            try {
                log.info("issuing LoopDown Request -POST: JSON=" + jsonMapper.writeValueAsString(loopInput));
            } catch (Exception e) {
                log.error("issuing LoopDown Request -POST: EXCEPTION=", e);
            }

        synchronized (portLock[phyId]) {
            Response response = webTarget.request().post(
                    Entity.entity(loopInput, MediaType.APPLICATION_JSON));
            int respCode = response.getStatus();
            // A rejected loop-down does not throw; it clears the local loop state, so the instance
            // counts as not looped.
            if (respCode != Response.Status.OK.getStatusCode()) {
                String respContent = response.readEntity(String.class);
                log.info("loopDown() status=" + respCode + ", response=" + respContent);
                response.close();
                this.loopedDeviceId = "";
                loopTestId = 0;
                return;
            }
            response.close();


            try {
                Thread.sleep(5000);
            } catch (Exception e) {
            }

            // On a SUCCESS status this sets loopTestId to 0; any other outcome throws and leaves
            // the loop state unchanged.
            getLoopStats(LoopType.DOWN);        }
    }

    /**
     * Reads the result of the last loop action for the current test. On SUCCESS it stores the
     * device id and sets loopTestId to testId for UP or 0 for DOWN. A failed action throws the
     * prefix plus the action status; a non-200 answer throws the prefix plus "TIMEOUT".
     */
    private void getLoopStats(LoopType loopType) throws TestEngineFailureException {
        Boolean stateForLoopUp = (loopType == LoopType.UP);
        String failedLoopTypeMsg = stateForLoopUp ? "FAILED_LOOP_UP_" : "FAILED_LOOP_DOWN_";

        String webTargStr = "/data/testengine:loop/test="
                + String.valueOf(this.getTestId()) + "/stats";
        WebTarget webTarget = this.getWebTarget(webTargStr);
        Response response = webTarget.request().get();
        int respCode = response.getStatus();
        if (respCode == Response.Status.OK.getStatusCode()) {
            EngineStreamActionStatus actionStatus = response.readEntity(EngineStreamActionStatus.class);
            if (actionStatus.getOutput().getActionStatus() ==
                    ActionOutput.ActionStatus.SUCCESS) {
                this.loopedDeviceId = actionStatus.getOutput().getDeviceId();
                this.loopTestId = stateForLoopUp ? testId : 0;
                String loopState = actionStatus.getOutput().getLoopState();
                log.info("Loop " + loopState
                        + " successfully");
                response.close();
                return;
            }
            response.close();
            throw new TestEngineFailureException(
                    failedLoopTypeMsg + actionStatus.getOutput().getActionStatus());
        } else {
            String respContent = response.readEntity(String.class);
            log.info("getLoopStats() status=" + respCode + ", resp=" + respContent);
            response.close();
            throw new TestEngineFailureException(
                    failedLoopTypeMsg + "TIMEOUT");
        }
    }

    /**
     * Locks only the per-port monitor, not the instance, so the port lock must exist, meaning
     * initialize has run. Result caches and read time are reset first, so results from before the
     * start are not returned and the timeout starts fresh.
     */
    public void startTraffic() throws TestEngineFailureException {
        log.info("startTraffic() IN");
        synchronized (portLock[phyId]) {
            resetResultCaches();
            this.lastResultReadTimeMs = NO_RESULTS_READ;
            int status;
            if (transmitFlag == false) {
                final int MAX_START_TX_RETRY_COUNT = 10;
                // START_TX is sent up to 10 times, 2 seconds apart, while the engine answers 503.
                // A 204 sets transmitFlag. Example: 404, returned by performAction when testId is
                // 0, throws "Failed to start Tx traffic. status=404". If all 10 answers are 503,
                // the method returns with transmitFlag still false.
                for (int i = 0; i < MAX_START_TX_RETRY_COUNT; i++) {
                    status = this.performAction(Action.START_TX);
                    if (status == Response.Status.NO_CONTENT.getStatusCode()) {
                        transmitFlag = true;
                        break;
                    }
                    if (status != Response.Status.SERVICE_UNAVAILABLE.getStatusCode()) {
                        log.error("startTraffic() unexpected status=" + status);
                        throw new TestEngineFailureException("Failed to start Tx traffic. status=" + status) ;
                    }
                    log.info("startTraffic(): action not executable retry=" + i);
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {}
                }
            }
        }
        log.info("startTraffic() OUT");
    }

    /**
     * Sends STOP_TX only if tx was started here. performAction throws on a failed stop, which
     * leaves the flag true.
     */
    public void stopTraffic() throws TestEngineFailureException {
        log.info("stopTraffic() IN");
        synchronized (this) {
            if (transmitFlag == true) {
                this.performAction(Action.STOP_TX);
                transmitFlag = false;
            }
        }
        log.info("stopTraffic() OUT");
    }
    /**
     * Resets result caches and read time like startTraffic, so the first getResults after this
     * fetches fresh data without a conditional header.
     */
    public void startReceivingTraffic() throws TestEngineFailureException {
        synchronized (this) {
            resetResultCaches();
            this.lastResultReadTimeMs = NO_RESULTS_READ;
            this.performAction(Action.START_RX);
        }
    }

    public void stopReceivingTraffic() throws TestEngineFailureException {
        synchronized (this) {
            this.performAction(Action.STOP_RX);
        }
    }

    /**
     * Clears the engine's tx and rx counters, in that order, and then the local throughput
     * averages; the averages stay unchanged if either engine call throws.
     */
    public void clearStats() throws TestEngineFailureException {
        synchronized (this) {
            this.performAction(Action.CLEAR_TX_STATS);
            this.performAction(Action.CLEAR_RX_STATS);
            Arrays.fill(avgThruput, 0);
            Arrays.fill(avgNumSamples, 0);
        }
    }

    /**
     * Zeroes only the local averages; engine counters are untouched.
     */
    public void clearAverageData() throws WorkflowAbortedException {
        Arrays.fill(avgThruput, 0);
        Arrays.fill(avgNumSamples, 0);
    }

    /**
     * The layer decides whether initialize reuses the test (non-L4) or sets the test mode and
     * reallocates every call (L4).
     */
    public abstract CreateEngineTest.Layer getLayerSetting();

    /**
     * Appends the resource path to baseUrl as given, with no encoding.
     */
    protected WebTarget getWebTarget(String resourceName) {
        WebTarget tester = this.client.target(this.baseUrl + resourceName);
        log.debug("WebTarg-->" + this.baseUrl + resourceName);
        return tester;
    }

    protected int getTestId() {
        return this.testId;
    }

    /**
     * Keeps the stream keys but nulls every value, so the next getResults per stream is
     * unconditional and returns null until data arrives.
     */
    private void resetResultCaches() {
        for (Entry<Integer, EngineStreamResults> cachedResult : this.cachedResults
                .entrySet()) {
            cachedResult.setValue(null);
        }
        for (Entry<Integer, EntityTag> cachedResultEtag : this.cachedResultsEtags
                .entrySet()) {
            cachedResultEtag.setValue(null);
        }
    }

    /**
     * Writes each result as JSON at debug level; serialization errors are ignored.
     */
    private void logResultsUpdated(List<EngineStreamResults> results) {
        ObjectMapper mapper = new ObjectMapper();
        for (int index = 0; index < results.size(); index++) {
            try {
                log.debug(mapper.writeValueAsString(results.get(index)));
            } catch (Exception e) {
            }
        }
    }

    /**
     * POSTs {"testengine:input": {"test-id": id, action key: null}} to the action operation.
     * Success is 204, and 503 is also returned for START_TX so startTraffic can retry; any other
     * status throws. With no test it returns 404 without sending anything.
     */
    private int performAction(Action action) throws TestEngineFailureException {
        int status = Response.Status.OK.getStatusCode();

        if (this.testId == 0) {
            return Response.Status.NOT_FOUND.getStatusCode();
        }
        HashMap<String, Object> inValues = new HashMap<>();
        inValues.put("test-id", String.valueOf(this.getTestId()));
        inValues.put(action.getValue(), null);
        HashMap<String, HashMap<String, Object>> input = new HashMap<>();
        input.put("testengine:input", inValues);
        Response response = null;
        try {
            String webTargStr = "/operations/testengine:action";
            WebTarget webTarget = this.getWebTarget(webTargStr);
            log.info("issuing EngineAction Request -POST: JSON=" + jsonMapper.writeValueAsString(input));
            response = webTarget.request().post(Entity.entity(input, MediaType.APPLICATION_JSON));
        } catch (Exception e) {
            log.error("exception=" + e.getMessage());
            if (response != null) {
                response.close();
            }
            throw new TestEngineFailureException(
                    "Test Engine Not Found " + this.getTargetIP());
        }
        status = response.getStatus();
        if ((status != Response.Status.NO_CONTENT.getStatusCode()) &&
                !(action == Action.START_TX && status == Response.Status.SERVICE_UNAVAILABLE.getStatusCode())) {
            log.error("failed status=" + response.getStatus());
            response.close();
            throw new TestEngineFailureException(
                    "Test Engine Action Failure " + action.getValue());
        }
        response.close();
        return status;
    }

    /**
     * Clean up used up resources. No-op by default.
     */
    public void releaseResources() {
    }

    /**
     * Keeps a running mean per stream: avg = avg*(n-1)/n + cur/n. Example: samples 10 then 20 give
     * n=1 avg=10, then n=2 avg=10*1/2+20/2=15. Stream numbers outside 1..10 are ignored.
     */
    public void addThruputData(int streamNum, double curThruput) throws WorkflowAbortedException {
        try {
            if ((streamNum > 0) && (streamNum <= MAX_STREAMS)) {
                int index = streamNum - 1;
                ++avgNumSamples[index];
                avgThruput[index] = ( avgThruput[index] * ((double)(avgNumSamples[index]-1)/avgNumSamples[index] )
                        + curThruput / avgNumSamples[index]);
                log.debug("Stream=" + streamNum + " Num=" + avgNumSamples[index]
                        + " Cur=" + String.valueOf(curThruput)
                        + " Avg=" + String.valueOf(avgThruput[index]));
            }
        } catch(Exception e) {
            log.error("streamNum=" + streamNum+ ", exception=" + e.getMessage());
            throw new WorkflowAbortedException(String.valueOf(workflowId), e.getMessage());
        }
    }

    /**
     * Returns the running mean for stream numbers 1 to 10 and 0 for any other number.
     */
    public double getThruputData(int streamNum) throws WorkflowAbortedException {
        try {
            if ((streamNum > 0) && (streamNum <= MAX_STREAMS)) {
                int index = streamNum - 1;
                return avgThruput[index];
            }
            return 0;
        } catch(Exception e) {
            log.error("streamNum=" + streamNum+ ", exception=" + e.getMessage());
            throw new WorkflowAbortedException(String.valueOf(workflowId), e.getMessage());
        }
    }

    protected String getTargetIP() {
        return this.engineHttpAddr;
    }

    /**
     * Maps a Y1564 tagging option to tag values. "vlan" and "tagged" give a single tag; "QINQ"
     * gives an outer tag with priority, DEI and TPID plus an inner tag; "untagged" and unknown
     * options keep all zeros. Priority, DEI and TPID are read only when the matching VLAN id is
     * nonzero, and the TPID stays "none" when the ETPID is null.
     */
    protected void setTaggingConfig(Y1564L2StreamConfig l2Config, EngineStreamConfig streamConfig) {
        String option = l2Config.getTagging();
        int vlan = 0;
        int priority = 0;
        int svlan = 0;
        int sPriority = 0;
        Boolean dei = false;
        String tpid = "none";
        int cvlan = 0;
        int cPriority = 0;

        switch(option) {
            case VLAN_STR:
            case TAGGED_STR:
                vlan = l2Config.getVlanId();
                if (vlan != 0) {
                    priority = l2Config.getVlanPriority();
                }
                break;
            case QINQ_STR:
                svlan = l2Config.getVlanId();
                if (svlan != 0) {
                    sPriority = l2Config.getVlanPriority();
                    dei = l2Config.isDeiEnabled();
                    ETPID etpid = l2Config.getETPID();
                    if (etpid != null)  {
                        tpid = etpid.getValue();
                    }
                }
                cvlan = l2Config.getInnerVlanId();
                if (cvlan != 0) {
                    cPriority = l2Config.getInnerVlanPriority();
                }
                break;
            case UNTAGGED_STR:
            default:
                break;
        }

        setTaggingConfig(option, vlan, priority, svlan, sPriority, dei, tpid, cvlan, cPriority, streamConfig);
    }

    /**
     * RFC2544 variant of the mapping above. Ids and priorities arrive as strings and go through
     * Integer.parseInt, so a non-numeric value throws NumberFormatException. For QinQ, DEI is
     * always false and the TPID is the fixed "8100" whenever the outer id is nonzero.
     */
    protected void setTaggingConfig(String option, RFC2544Parameters params, EngineStreamConfig streamConfig) {
        int vlan = 0;
        int priority = 0;
        int svlan = 0;
        int sPriority = 0;
        Boolean dei = false;
        String tpid = "none";
        int cvlan = 0;
        int cPriority = 0;

        switch(option) {
            case VLAN_STR:
            case TAGGED_STR:
                vlan = Integer.parseInt(params.getVlanId());
                if (vlan != 0) {
                    priority = Integer.parseInt(params.getVlanPriority());
                }
                break;
            case QINQ_STR:
                svlan = Integer.parseInt(params.getVlanId());
                if (svlan != 0) {
                    sPriority = Integer.parseInt(params.getVlanPriority());
                    dei = false;
                    tpid = "8100";
                }
                cvlan = Integer.parseInt(params.getInnerVlanId());
                if (cvlan != 0) {
                    cPriority = Integer.parseInt(params.getInnerVlanPriority());
                }
                break;
            case UNTAGGED_STR:
            default:
                break;
        }

        setTaggingConfig(option, vlan, priority, svlan, sPriority, dei, tpid, cvlan, cPriority, streamConfig);
    }

    /**
     * Writes the tag values into the stream config. "untagged" sets a filter with tagging OFF. A
     * nonzero tag id sets both a transmit config and a matching receive filter with tagging ON,
     * and a zero id sets nothing for that tag. In QinQ the outer and inner tags are handled
     * separately, and an unknown option leaves the config untouched.
     */
    private void setTaggingConfig(String option, int vlan, int priority, int svlan, int sPriority, Boolean dei, String tpid,
                                                 int cvlan, int cPriority, EngineStreamConfig streamConfig) {
        EngineVLANStreamFilter vFilter = null;

        switch(option) {
            case UNTAGGED_STR:
                vFilter = new EngineVLANStreamFilter();
                vFilter.setTaggingFilter(OnOff.OFF);
                streamConfig.setVlanFilter(vFilter);
                break;
            case VLAN_STR:
            case TAGGED_STR:
                if (vlan != 0) {
                    log.info("vlan id" +  vlan + " Prior " + priority);
                    EngineVLANStreamConfig vlanConfig = new EngineVLANStreamConfig(vlan, priority);
                    streamConfig.setVlanConfig(vlanConfig);

                    vFilter = new EngineVLANStreamFilter(vlan, priority);
                    vFilter.setTaggingFilter(OnOff.ON);
                    streamConfig.setVlanFilter(vFilter);

                } else {
                    log.info("vlan null");
                }
                break;
            case QINQ_STR:
                if(svlan != 0) {
                    log.info("svlan id" +  svlan + " Prior " + sPriority
                            + " Dei " + dei + "svlan tpid " + tpid);
                    EngineVLANStreamConfig svlanConfig = new EngineVLANStreamConfig(svlan, sPriority, dei, tpid);
                    streamConfig.setSVlanConfig(svlanConfig);

                    EngineVLANStreamFilter svFilter = new EngineVLANStreamFilter(svlan, sPriority, tpid);
                    svFilter.setTaggingFilter(OnOff.ON);
                    streamConfig.setSVlanFilter(svFilter);
                } else {
                    log.info("svlan null");
                }

                if (cvlan != 0) {
                    log.info("cvlan id" +  cvlan + " Prior " + cPriority);
                    EngineVLANStreamConfig cvlanConfig = new EngineVLANStreamConfig(cvlan, cPriority);
                    streamConfig.setCVlanConfig(cvlanConfig);

                    EngineVLANStreamFilter cvFilter = new EngineVLANStreamFilter(cvlan, cPriority);
                    cvFilter.setTaggingFilter(OnOff.ON);
                    streamConfig.setCVlanFilter(cvFilter);
                } else {
                    log.info("cvlan null");
                }
                break;
            default: ;
        }
    }

    /**
     * Turns cir into bits per second by multiplying by 1000, scales it by the utilization
     * percentage, and optionally converts it to line rate. The conversion adds 20 bytes of
     * per-frame Ethernet overhead and 4 bytes per local VLAN tag. Example: cir=100000, util=50
     * gives 50,000,000; with the convention on, vatsDataLen=64 and one tag, 50,000,000*88/68
     * rounds to 64,705,882. The result must not exceed maxPhysicalLineRate, or the method throws.
     * remoteVlanCount is not used in the math.
     */
    protected long getAdjustedBandwidth(long cir, int vatsDataLen, long maxPhysicalLineRate,
                                        int localVlanCount, int remoteVlanCount,
                                        float rfc2544Util,
                                        Boolean rfc2544PortSpeedConvention) throws TestEngineFailureException {
        float bandwidthBps = (float)cir * 1000.f;

        bandwidthBps = (bandwidthBps * rfc2544Util / 100.0F);

        if (rfc2544PortSpeedConvention) {   // L2 rate
            bandwidthBps =  Math.round((double) (bandwidthBps * (vatsDataLen + 20
                    + localVlanCount * 4) /
                    (vatsDataLen + localVlanCount * 4)));
        }
        // The float result is truncated to a whole number of bits per second before the limit
        // check.
        long bandwidthBpsLong = (long)bandwidthBps;
        if (bandwidthBpsLong > maxPhysicalLineRate ) {
            throw new TestEngineFailureException("Stream config error:L1 rate(" + bandwidthBps
                    + " bps) > max-bandwidth(" + maxPhysicalLineRate + " bps)");
        }
        log.debug("DEBUG: bandwidthBpsLong=" + bandwidthBpsLong + ", bandwidthBps=" + bandwidthBps);

        return bandwidthBpsLong;
    }

    /**
     * Rounds the rate down to the engine's tx step, 100 Kbps for "10G" and 1 Mbps otherwise.
     * Example: 123,456,789 becomes 123,400,000 on 10G and 123,000,000 otherwise. speed must
     * already be set by initialize.
     */
    protected long adjustBandwithForTxPrecision(long bandwidthBps) {
        if (this.speed.equals("10G")) {
            // 100 Kbps resolution for 10G links.
            bandwidthBps = (bandwidthBps/100000) * 100000;
        } else {
            // 1 Mbps resolution
            bandwidthBps = (bandwidthBps/1000000) * 1000000;
        }
        return bandwidthBps;
    }

    /**
     * Jackson provider using a fresh ObjectMapper and both Jackson and JAXB annotations for the
     * client's JSON bodies.
     */
    private static JacksonJaxbJsonProvider buildJaxbJsonProvider() {

        ObjectMapper mapper = new ObjectMapper();
        JacksonJaxbJsonProvider jaxbJsonProvider = new JacksonJaxbJsonProvider(mapper, JacksonJaxbJsonProvider.DEFAULT_ANNOTATIONS);
        return jaxbJsonProvider;
    }

}
