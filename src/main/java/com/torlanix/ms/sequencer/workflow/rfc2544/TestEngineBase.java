/*
 * Drives a remote traffic test engine over HTTP JSON calls for an RFC 2544 workflow, and leaves
 * traffic shaping, VLAN setup and layer choice to subclasses. initialize() must run first: it PUTs
 * the engine mode, POSTs a test to get testId, checks the link through getStats(), and allocates a
 * stream. getResults, getStats, destroy, loopUp and the action calls all return early while testId
 * is 0. Start, stop, clear and loop requests are POSTed as operations. getResults() polls stream
 * stats with e-tag caching and a 30-second silence rule, and destroy() DELETEs the test and zeroes
 * testId.
 */
package com.torlanix.ms.sequencer.workflow.rfc2544;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import jdsu.vts.shared.transferobjects.CreateEngineStream;
import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineLoopType;
import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamActionStatus;
import jdsu.vts.shared.transferobjects.EngineStreamConfig;
import jdsu.vts.shared.transferobjects.EngineStreamLoop;
import jdsu.vts.shared.transferobjects.EngineStreamResults;
import jdsu.vts.shared.transferobjects.EngineVLANStreamConfig;
import jdsu.vts.shared.transferobjects.EngineVLANStreamFilter;
import jdsu.vts.shared.transferobjects.EngineVersion;
import jdsu.vts.shared.transferobjects.OnOff;
import jdsu.vts.shared.transferobjects.RFC2544Parameters;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;

public abstract class TestEngineBase implements TestEngine
{
    /**
     * Sentinel for lastResultReadTimeMs meaning no successful read since the last start; while it
     * holds this value, getResults skips its 30-second timeout check.
     */
    private static final int NO_RESULTS_READ = -1;

    /**
     * Sizes both throughput average arrays, although addThruputData and getThruputData only ever
     * touch index 0.
     */
    private static final int MAX_STREAMS = 9;
    /**
     * The stream id that getResults puts in its URL and uses as the key for its cache reads and
     * writes.
     */
    private static final int STREAM_ID = 0;

    /**
     * Seconds used for both the connect timeout and the socket timeout in the constructor, so one
     * stalled engine call can block for up to this long.
     */
    private static final int WEBCLIENT_TIMEOUT = 120;

    /**
     * Engine actions sent by performAction; each value becomes a JSON key with a null value,
     * posted next to the test id.
     */
    private enum Action
    {
        START_TX("start-tx"),
        START_RX("start-rx"),
        STOP_TX("stop-tx"),
        STOP_RX("stop-rx"),
        CLEAR_TX_STATS("clear-tx-stats"),
        CLEAR_RX_STATS("clear-rx-stats");

        private String value;

        Action(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
           return value;
        }
    }


    /**
     * Host used in place of the given address when the constructor finds that the address is a
     * local management IP.
     */
    public static String LOCAL_HOST = "localhost";
    /**
     * Tagging mode strings matched by the switch in setTaggingConfig; matching is exact and
     * case-sensitive, so the QinQ mode must arrive in upper case.
     */
    private static final String UNTAGGED_STR = "untagged";
    private static final String VLAN_STR = "vlan";
    private static final String QINQ_STR = "QINQ";
    private static final String TAGGED_STR = "tagged";

    // REST communications
    private Client client;
    /**
     * The address exactly as passed to the constructor; getTargetIP reports it in failure messages
     * even when requests actually go to localhost.
     */
    protected String engineHttpAddr;
    private int engineHttpPort;
    protected String baseUrl;

    private WorkflowLogger log;

    // cached results
    private Map<Integer, EngineStreamResults> cachedResults;
    /**
     * Last e-tag seen for each stream id, sent as If-None-Match on the next stats GET; a null
     * entry means the request is sent unconditionally.
     */
    private Map<Integer, EntityTag> cachedResultsEtags;

    /**
     * Wall-clock milliseconds of the last OK or 304 stats reply, or NO_RESULTS_READ after a start
     * or a new instance.
     */
    private long lastResultReadTimeMs;

    /**
     * Device id returned by a successful loop-up; initialize and loopDown reset it to an empty
     * string.
     */
    private String loopedDeviceId;
    private int workflowId;  // integer form
    private String workflowIdStr;
    
    // Each testId is destroyed through DELETE method.
    private int testId; 
    /**
     * Test id recorded at loop-up, nonzero while a loop is active; loopDown sends this id rather
     * than testId, so it still works after destroy has zeroed testId.
     */
    private int loopTestId = 0;

    private ObjectMapper jsonMapper = new ObjectMapper();
    /**
     * Records whether TX was started, so repeated startTraffic or stopTraffic calls each post
     * their action at most once per transition.
     */
    private boolean transmitFlag = false;
    
    /**
     * Running mean of throughput samples per slot, updated together with the matching sample count
     * in avgNumSamples.
     */
    private double avgThruput[];
    private long avgNumSamples[];
    /**
     * True when the engine is reached through localhost; in that case initialize skips its startup
     * delay.
     */
    private boolean localEngine = false;
    
    /**
     * Set after the first delay, so later initialize calls on the same instance do not sleep
     * again.
     */
    private boolean delayForIpConfigDone = false;
    /**
     * Engine MAC address taken from the stats read during initialize; an empty string until then.
     */
    private String sourceMac = "";

    /**
     * Sets up the engine in three requests: a PUT of TX_AND_RX mode, a POST of a CreateEngineTest
     * whose returned id becomes testId, and a POST that allocates a stream. Between the last two
     * it reads stats, and a null result or a link status of "DOWN" calls destroy() so the engine
     * test is not left behind. Stream allocation failures also call destroy() before throwing.
     */
    @Override
    public synchronized void initialize( RFC2544Workflow workflow ) throws TestEngineFailureException
    {
        EngineVersion engineVersionRequest = new EngineVersion();
        engineVersionRequest.setTestMode( EngineVersion.TestMode.TX_AND_RX);
        
        WebTarget webTarget = getWebTarget( "/data/testengine:configs" );
        Response response = null;
        
        try
        {
            if ( localEngine == false && delayForIpConfigDone == false )
            {
            	/* One-time delay before the first request to a remote engine */
            	
            	Thread.sleep( 2000 );
            	delayForIpConfigDone = true;
            }
            
            // writeValueAsString can throw; the catch below reports that the same way as a network
            // failure.
            log.info( "issueing First Request -PUT: JSON=" + jsonMapper.writeValueAsString( engineVersionRequest ) );

            Invocation.Builder invocationBuilder = webTarget.request();
            response = invocationBuilder.put( Entity.entity( engineVersionRequest, 
                                                             MediaType.APPLICATION_JSON ) );

        }
        catch( Exception e)
        {
        	log.error( "Exception on Request --> " + e.getMessage(), e );
            
            if ( response != null )
            {
                response.close();
            }

            // Any exception here, including a serialization error or an interrupted sleep, is
            // reported as a communications timeout.
            throw new TestEngineFailureException( "Test Engine Communications Timeout could not communicate with " + getTargetIP() );

        }
        
        // response cannot be null here, because every path that leaves it null has already thrown.
        if ( response.getStatus() != Response.Status.OK.getStatusCode() )
        {
            response.close();
            throw new TestEngineFailureException ( "Test Engine Config Failure Mode" );
        }

        response.close();

        // The layer comes from the subclass, and the workflow id links the engine test to this
        // workflow.
        CreateEngineTest engineTestRequest = new CreateEngineTest( getLayerSetting(),  workflowId );
        engineTestRequest.setApp( workflow.getAppName() );

        webTarget = getWebTarget( "/data/testengine:tests/configs" );
        response = null;
        
        try
        {
            log.info( "issueing Second Request - POST: JSON=" + jsonMapper.writeValueAsString( engineTestRequest ) );

            Invocation.Builder invocationBuilder = webTarget.request();
            response = invocationBuilder.post( Entity.entity( engineTestRequest, 
                                                              MediaType.APPLICATION_JSON ) );
            log.info( "POST Request completed" );
        }
        catch( Exception e)
        {
            if ( response != null )
            {
                response.close();
            }

            throw new TestEngineFailureException( "Test Engine Communications Timeout could not communicate with " + getTargetIP() );
        }

        if ( response.getStatus() != Response.Status.OK.getStatusCode() )
        {
            // The error body is read before the response is closed, and only so that it can be
            // logged.
            String failureReason = response.readEntity( String.class );
            log.error( "POST Request failed: status=" + response.getStatus() + ", body=" + failureReason );
            response.close();
            throw new TestEngineFailureException( "" );
        }
        
        // The engine returns the test with its assigned id, and every later resource path in this
        // class is built from that id.
        engineTestRequest = response.readEntity( CreateEngineTest.class );
        testId = engineTestRequest.getId();

        // testId is now nonzero, so getStats queries the engine; it throws on a failed read rather
        // than returning null.
        EngineStats currentStats = getStats();
        
        if ( null == currentStats )
        {
            destroy();
        	throw new TestEngineFailureException( "Test Engine Not Found  at address " + getTargetIP() );
        }
        
        // Exact-case comparison; any other link status string lets setup continue.
        if ( currentStats.getLinkStatus().equals( "DOWN" ) )
        {
            destroy();
            throw new TestEngineFailureException( "Test Engine Link Down" );
        }
        
        // Cached so getSourceMac can return it without another stats request.
        sourceMac = currentStats.getMacAddress();

        CreateEngineStream engineStreamRequest = new CreateEngineStream();
        engineStreamRequest.setTestId( getTestId() );

        webTarget = getWebTarget( "/data/testengine:streams/configs" );
        response = null;

        try
        {
            log.info("issueing Stream Request - POST: JSON=" + jsonMapper.writeValueAsString( engineStreamRequest ) );

            Invocation.Builder invocationBuilder = webTarget.request();
            response = invocationBuilder.post( Entity.entity( engineStreamRequest, MediaType.APPLICATION_JSON ) );
            log.info( "POST Stream Request completed" );

        }
        catch( Exception e)
        {
            // The engine test already exists at this point, so it is deleted before the failure is
            // reported.
            destroy();
            if ( response != null )
            {
                response.close();
            }

        	throw new TestEngineFailureException( "Test Engine Not Found  at address " + getTargetIP() );
        }

        if ( response.getStatus() != Response.Status.OK.getStatusCode() )
        {
            response.close();
            destroy();
            throw new TestEngineFailureException ( "Test Engine Config Failure Stream Allocation" );
        }
        
        engineStreamRequest = response.readEntity( CreateEngineStream.class );

        // Registers the engine-assigned stream id with null entries, so resetResultCaches clears
        // it on every start; that method clears existing keys only.
        cachedResults.put( engineStreamRequest.getId(), null );
        cachedResultsEtags.put( engineStreamRequest.getId(), null );
        response.close();
        
        // Empty string means no loop is active, matching what loopDown leaves behind.
        loopedDeviceId = "";

        log.info( "initialize() OUT" );
    }

    /**
     * Implemented by subclasses to send the traffic shape for a stream; the concrete version needs
     * testId, so initialize must have run.
     */
    @Override
    public abstract void configureTraffic( int packetSize,
                              double bandwidth,
                              long frameCount,
                              int latency,
                              int pps,
                              int streamId ) throws TestEngineFailureException;

    @Override
    public abstract void secondarySetupVlans( int streamId, RFC2544Workflow w ) throws TestEngineFailureException;

    /**
     * Returns the latest stream results, taken from the cache when the engine has nothing new.
     * Example: the first call after startTraffic has no e-tag; an OK reply with three results
     * caches the third along with the reply's e-tag. The next call sends that e-tag, and a 304
     * reply returns the same cached object.
     */
    @Override
    public synchronized EngineStreamResults getResults() throws TestEngineFailureException
    {
        if ( testId == 0 )
        {
            return null;
        }

        // The query always names STREAM_ID 0, whatever id initialize was given for the stream.
        String webTarStr = "/data/testengine:streams/test=" + String.valueOf( getTestId() ) +
                "/stream=" + String.valueOf( STREAM_ID ) + "/stats";
        WebTarget webTarget = getWebTarget( webTarStr );

        Invocation.Builder invocationBuilder = webTarget.request();

        // e-tag handling
        if ( cachedResultsEtags.get(STREAM_ID) != null )
        {
            log.commInfo( "Sending e-tag: " + cachedResultsEtags.get(Integer.valueOf(STREAM_ID)).toString() );
            invocationBuilder.header("If-None-Match", cachedResultsEtags.get(STREAM_ID)).
                     header("ETag", cachedResultsEtags.get(STREAM_ID) );
        }
        else
        {
            log.commInfo( "Sending request with no e-tag information" );
        }

        log.debug("GET ReqStreamResults --> " + webTarStr);
        // Exceptions thrown by get() are not caught in this method and reach the caller unchanged.
        Response response = invocationBuilder.get();

        // Any non-OK status, such as 304 Not Modified for a matching e-tag, falls through and
        // returns the cached result. A 304 counts as contact; any other fails only after at least
        // one OK read and more than 30000 ms without another.
        if ( response.getStatus() == Response.Status.OK.getStatusCode() )
        {
            // An empty list leaves the cached results and e-tag untouched.
            List<EngineStreamResults> results = response.readEntity( new GenericType<List<EngineStreamResults>>() {} );

            if ( results.size() > 0 )
            {
                // new data available. Update e-tag.
                cachedResultsEtags.put(STREAM_ID, response.getEntityTag() );
                // this value is used on next get as e-tag
                log.commInfo( "Saving e-tag: " + cachedResultsEtags.get(STREAM_ID) );
                cachedResults.put( STREAM_ID, results.get( results.size() - 1 ) ); // keep the latest result
                logResultsUpdated( results );
            }

            // An OK reply restarts the silence clock even when its list was empty.
            lastResultReadTimeMs = System.currentTimeMillis();
        }

        else if ( response.getStatus() == Response.Status.NOT_MODIFIED.getStatusCode() )
        {
            // A 304 still proves the engine is reachable, so it restarts the silence clock like an
            // OK reply.
            lastResultReadTimeMs = System.currentTimeMillis();
        }

        else if ( lastResultReadTimeMs != NO_RESULTS_READ
                  && System.currentTimeMillis() - lastResultReadTimeMs > 30000 )
        {
            // Example: the last good read was at 10000 ms; an error status at 40001 ms gives 30001
            // > 30000 and throws, while one at 40000 ms still returns the cached value.
            response.close();
            throw new TestEngineFailureException( "Test Engine Communications Timeout could not communicate with " + getTargetIP() );

        }

        response.close();
        log.debug("getResults() OUT");
        // Null until an OK reply with a non-empty list arrives after the last cache reset.
        return cachedResults.get( STREAM_ID );
    }

    /**
     * Reads test-level stats. It returns null only while there is no test; otherwise it returns
     * the stats or throws. A transport error and a non-OK status both end in an exception, and the
     * finally block closes the response on every path.
     */
    @Override
    public synchronized EngineStats getStats() throws TestEngineFailureException
    {
       	log.debug("getStats() IN");

       	if ( testId == 0 )
        {
            return null;
        }
        
        EngineStats results = null;

        String webTargStr = "/data/testengine:test/test=" + String.valueOf( getTestId() ) + "/stats";
        WebTarget webTarget = getWebTarget( webTargStr );
        Response response = null;
        try
        {
            log.debug("GET ReqTestResults --> " + webTargStr );
            response = webTarget.request().get();

            if ( response.getStatus() == Response.Status.OK.getStatusCode() )
            {
                results = response.readEntity( EngineStats.class );
            }
        }
        catch( Exception e )
        {
        	// This catch also covers readEntity failing to map the body.
        	throw new TestEngineFailureException( "Test Engine Not Found " + getTargetIP() );
        }
        finally
        {
        	if ( response != null )
        	{
        		response.close();
        	}
        }

        if ( null == results )
        {
            throw new TestEngineFailureException( "Test Engine Failed Query MAC" );
        }

        log.debug("getStats() OUT");

        return results;
    }

    @Override
    public synchronized String getLoopedDeviceId()
    {
        return loopedDeviceId;
    }

    @Override
    public synchronized boolean getTransmitFlag()
    {
        return transmitFlag;
    }
    
    public synchronized String getSourceMac()
    {
    	return sourceMac;
    }
  
    /**
     * Deletes the engine test; later calls return at once because testId is zeroed. If the DELETE
     * throws, testId keeps its value and the exception reaches the caller.
     */
    @Override
    public synchronized void destroy()
    {
        if ( testId == 0)
        {
            return;
        }

        // The DELETE targets the whole test, streams included, so one is sent whether or not a
        // stream was allocated; testId is then cleared.
        String webTarStr = "/data/testengine:tests/test=" + String.valueOf( getTestId() );
        log.commInfo("DELETE ReqStream --> " + webTarStr);
        WebTarget webTarget = getWebTarget( webTarStr );
        webTarget.request().delete().close();

        testId = 0;
    }

    /**
     * Asks the engine to loop up stream 0 of the current test. On success it stores the returned
     * device id and sets loopTestId, which makes further loopUp calls no-ops until loopDown. An OK
     * reply with a status other than SUCCESS throws with that status in the message; any other
     * HTTP status is logged with its body and thrown as a loop-up timeout.
     */
    @Override
    public synchronized void loopUp() throws TestEngineFailureException
    {
        if ( testId == 0
             || loopTestId != 0 )
        {
            // No test in progress, or a loop is active.
            log.commInfo("...No need to LoopUp");
            return;
        }

        // Loop actions always name the first stream of the test.
        final int FIRST_STREAM_ID = 0; 

        HashMap<String, EngineStreamLoop> loopUpAction = new HashMap<>();
        loopUpAction.put( "testengine:input", new EngineStreamLoop( String.valueOf( getTestId() ),
                                                                    String.valueOf( FIRST_STREAM_ID ),
                                                                    new EngineLoopType( EngineLoopType.LoopType.UP ) ) );

        String webTargStr = "/operations/testengine:stream-action";
        WebTarget webTarget = getWebTarget( webTargStr );

        // A serialization failure here only affects the log line; the request is still sent.
        try
        {
            log.info("issueing LoopUp Request -POST: JSON=" +
                     jsonMapper.writeValueAsString( loopUpAction) );
        }
        catch( Exception e )
        {
            log.error( "issueing LoopUp Request -POST: EXCEPTION=", e );
        }

        // Transport exceptions from this POST are not caught here.
        Response response = webTarget.request().post( Entity.entity( loopUpAction,
                                                                     MediaType.APPLICATION_JSON ) );
        int resp_code = response.getStatus();
        if ( resp_code == Response.Status.OK.getStatusCode() )
        {
            EngineStreamActionStatus as = response.readEntity( EngineStreamActionStatus.class );
            if ( as.getOutput().getActionStatus()== EngineStreamActionStatus.ActionOutput.ActionStatus.SUCCESS )
            {
                loopedDeviceId = as.getOutput().getDeviceId();
                loopTestId = testId;
                log.commInfo("...LoopUp successfully");
                response.close();
            }
            else
            {
                response.close();
                throw new TestEngineFailureException( "FAILED_LOOP_UP_" + as.getOutput().getActionStatus() );
            }
        }
        else
        {
            String errMsg = response.readEntity(String.class);
            log.info( "TestEngineBase::loopUp() Request FAILURE -- Received from server: " + resp_code );
            log.info( "TestEngineBase::loopUp() Request FAILURE -- RESPONSE: " + errMsg );
            response.close();
            throw new TestEngineFailureException( "FAILED_LOOP_UP_TIMEOUT" );
        }
    }

    /**
     * Sends loop-down for the test recorded at loop-up without checking the reply status. Once the
     * POST returns, the local loop state is cleared, so a later call returns early.
     */
    @Override
    public synchronized void loopDown()
    {
        if ( loopTestId == 0 )
        {
            // loop not active.
            log.commInfo("...No need to LoopDown");
            return;
        }

        final int FIRST_STREAM_ID = 0;

        HashMap<String, EngineStreamLoop> loopDownAction = new HashMap<>();
        loopDownAction.put( "testengine:input", new EngineStreamLoop( String.valueOf( loopTestId ),
                                                                    String.valueOf( FIRST_STREAM_ID ),
                                                                    new EngineLoopType( EngineLoopType.LoopType.DOWN ) ) );
        String webTargStr = "/operations/testengine:stream-action";
        WebTarget webTarget = getWebTarget( webTargStr );

        try
        {
            log.info("issueing LoopDown Request -POST: JSON=" +
                      jsonMapper.writeValueAsString( loopDownAction) );
        }
        catch( Exception e )
        {
              log.error("issueing LoopDown Request -POST: EXCEPTION=", e );
        }

        Response response = webTarget.request().post( Entity.entity( loopDownAction,
                                                                     MediaType.APPLICATION_JSON ) );
        response.close();
        loopedDeviceId = "";
        loopTestId = 0;

        log.commInfo("...LoopDown successfully");
    }

    /**
     * Clears cached results, e-tags and the silence clock, so stale results are not returned and
     * the 30-second rule waits for a first read. START_TX is posted only while transmitFlag is
     * false, and the flag is set only after performAction returns, so a failed post leaves it
     * false.
     */
    @Override
    public synchronized void startTraffic() throws TestEngineFailureException
    {
        log.info( "startTraffic() IN" );
        resetResultCaches();
        lastResultReadTimeMs = NO_RESULTS_READ;
        
        if (!transmitFlag) {
            performAction( Action.START_TX );
            transmitFlag = true;
        }
        
        log.info( "startTraffic() OUT" );
    }

    /**
     * Posts STOP_TX only while transmitFlag is true and clears the flag after the post succeeds; a
     * failed post leaves the flag set so a retry will post again.
     */
    @Override
    public synchronized void stopTraffic() throws TestEngineFailureException
    {
        log.info( "stopTraffic() IN" );

        if (transmitFlag) {
            performAction( Action.STOP_TX );
            transmitFlag = false;
        }
        
        log.info( "stopTraffic() OUT" );
    }

    /**
     * Resets the caches and the silence clock like startTraffic, but posts START_RX on every call
     * because no flag tracks receive state.
     */
    @Override
    public synchronized void startReceivingTraffic() throws TestEngineFailureException
    {
        resetResultCaches();
        lastResultReadTimeMs = NO_RESULTS_READ;

        performAction( Action.START_RX );
    }

    @Override
    public synchronized void stopReceivingTraffic() throws TestEngineFailureException
    {
      performAction( Action.STOP_RX );
    }

    /**
     * Clears TX stats and then RX stats; if the first post throws, the second post and the local
     * average reset are both skipped.
     */
    @Override
    public synchronized  void clearStats() throws TestEngineFailureException
    {
        performAction( Action.CLEAR_TX_STATS );
        performAction( Action.CLEAR_RX_STATS );
        Arrays.fill(avgThruput, 0D);
        Arrays.fill(avgNumSamples, 0);
    }
    
    /**
     * Resets only the local averages and makes no engine request.
     */
    @Override
    public void clearAverageData() throws WorkflowAbortedException 
    {
        Arrays.fill(avgThruput, 0D);
        Arrays.fill(avgNumSamples, 0);    	
    }
   

    @Override
    public abstract CreateEngineTest.Layer getLayerSetting();

    /**
     * Joins baseUrl and the path with no separator handling, so the path must start with a slash;
     * every URL is logged at info level.
     */
    protected WebTarget getWebTarget( String resourceName )
    {
        WebTarget webTarget = client.target( baseUrl + resourceName );

        log.info("WebTarg-->" + baseUrl + resourceName );
        return webTarget;
    }

    protected synchronized int getTestId()
    {
        return testId;
    }

    //------------------------------------------------------------------------
    // METHODS: Private implementation
    //------------------------------------------------------------------------
    private void resetResultCaches()
    {
        // clear results
        for ( Map.Entry<Integer, EngineStreamResults> entry : cachedResults.entrySet() )
        {
            // Keys are kept and only their values are nulled, so ids registered in initialize stay
            // in the map.
            entry.setValue( null );
        }

        // clear etags
        for ( Map.Entry<Integer, EntityTag> entry : cachedResultsEtags.entrySet() )
        {
            entry.setValue( null );
        }
    }

    /**
     * Logs every result in the batch, not just the one kept; a serialization failure skips that
     * item only. getResults already holds the lock when it calls this.
     */
    private synchronized void logResultsUpdated( List<EngineStreamResults> results )
    {
        ObjectMapper jsonMapper = new ObjectMapper();
        for ( int i = 0; i < results.size(); i++ )
        {
            try
            {
                log.commInfo( jsonMapper.writeValueAsString( results.get( i ) ) );
            }
            catch( Exception e ) {}
        }
    }

    /**
     * Builds {"testengine:input": {"test-id": "<id>", "<action>": null}} and POSTs it; only 204 No
     * Content counts as success. Example: START_TX on test 7 posts an input map with test-id "7"
     * and key "start-tx" set to null. Every caller is synchronized, so the lock is already held.
     */
    private void performAction( Action action ) throws TestEngineFailureException
    {
        // With no test, start, stop and clear calls return without contacting the engine, both
        // before initialize and after destroy.
        if ( testId == 0 )
        {
            return;
        }

        HashMap<String, Object> actionBody = new HashMap<>();
        actionBody.put( "test-id", String.valueOf( getTestId() ) );
        actionBody.put( action.getValue(), null );
        HashMap<String, HashMap<String, Object>> toPost = new HashMap<>();
        toPost.put( "testengine:input", actionBody );
        Response response = null;

        try
        {
            String webTargStr = "/operations/testengine:action";
            WebTarget webTarget = getWebTarget( webTargStr );
            log.info("issueing EngineAction Request -POST: JSON=" + jsonMapper.writeValueAsString( toPost ));
            response = webTarget.request().post( Entity.entity( toPost, MediaType.APPLICATION_JSON ) );
        }
        catch( Exception e )
        {
            if ( response != null )
            {
                response.close();
            }

            throw new TestEngineFailureException( "Test Engine Not Found " + getTargetIP() );
        }

        // A 200 OK reply is also treated as a failure here, because only 204 passes.
        if ( response.getStatus() != Response.Status.NO_CONTENT.getStatusCode() )
        {
        	response.close();
            throw new TestEngineFailureException( "Test Engine Action Failure " + action.getValue() );
        }

        response.close();
    }
    
    /**
     * Has an empty body; removing the engine test is left to destroy().
     */
    @Override
    public void releaseResources()
    {
    }

    /**
     * Updates the incremental mean in slot 0: avg_n = avg_(n-1) * (n-1)/n + x/n. Example: an
     * average of 100 over one sample plus x = 200 gives n = 2 and 100 * 0.5 + 200 / 2 = 150. Any
     * exception is rethrown as WorkflowAbortedException carrying the workflow id.
     */
    @Override
    public void addThruputData( double curThruput ) throws WorkflowAbortedException {
       try {
    	   int idx = 0;
    	   avgNumSamples[ idx ]++;
    	   avgThruput[ idx ] = avgThruput[ idx ] * ((double)(avgNumSamples[ idx ] - 1) / (double)(avgNumSamples[ idx ])) + curThruput / (double)(avgNumSamples[ idx ]);
       		log.info( "Cur=" + String.valueOf( curThruput ) + " Avg=" + String.valueOf( avgThruput[ idx ] ) );
       } catch ( Exception e ) {
    	   throw new WorkflowAbortedException( String.valueOf( workflowId ), e.getMessage() );
       }
    }

    /**
     * Returns the slot-0 mean, which is 0 before any sample and after a clear.
     */
    @Override
    public double getThruputData() throws WorkflowAbortedException {
       try {
    	   return( avgThruput[ 0 ] );
       } catch ( Exception e ) {
    	   throw new WorkflowAbortedException( String.valueOf( workflowId ), e.getMessage() );
       }
    }
    
    /**
     * Returns the constructor's address, not localhost, even when requests are routed locally.
     */
    protected String getTargetIP() 
    {
    	return( engineHttpAddr );
    }
    
    public TestEngineBase( RFC2544Parameters params, String testEngineAddr, int engineHttpPort, String id )
    {
        this.log = WorkflowLogger.getLogger( "TestEngineBase" );

        log.info( "Test engine located @ " + testEngineAddr + ":" + engineHttpPort );

        // build the client.
        ResteasyClientBuilder clientBuilder = (ResteasyClientBuilder) ClientBuilder.newBuilder();
        this.client = clientBuilder.establishConnectionTimeout( WEBCLIENT_TIMEOUT, TimeUnit.SECONDS )
                                   .socketTimeout( WEBCLIENT_TIMEOUT, TimeUnit.SECONDS )
                                   .register( new JacksonJsonProvider() )
                                   .build();
        this.engineHttpAddr = testEngineAddr;
        this.engineHttpPort = engineHttpPort;
        
        String testRoute = testEngineAddr;
        
        if ( RFC2544Workflow.isLocalIpMgmtIp( testEngineAddr ) )
        {
            testRoute = LOCAL_HOST;
            localEngine = true;         
        }

        // create the URI.
        String uri = "http://" + testRoute + ":" + engineHttpPort + "/restconf";
        this.baseUrl = uri.toString();

        // setup the cache results.
        cachedResults = new HashMap<>();
        cachedResultsEtags = new HashMap<>();

        lastResultReadTimeMs = NO_RESULTS_READ;

        // set the workflow id.
        workflowIdStr = id;
        workflowId = Integer.parseInt( id );
        testId = 0;
        
        avgThruput = new double[ MAX_STREAMS ];
        avgNumSamples = new long[ MAX_STREAMS ];

        log.info( "BaseURL=" + baseUrl + ", ID " + id );
    }
    /**
     * Writes the tagging mode into the stream config. "untagged" sets only a filter with tagging
     * OFF. "tagged" and "vlan" set a config and a filter from the VLAN id and priority. "QINQ"
     * does the same for the outer tag, with DEI false and a fixed protocol, and separately for the
     * inner tag. An unknown mode leaves the stream unchanged, and a null mode throws from the
     * switch.
     */
    protected void setTaggingConfig( String tagging, RFC2544Parameters params, EngineStreamConfig engineStream )
    {
        EngineVLANStreamFilter vlanFilter = null;

        switch( tagging )
        {
            case UNTAGGED_STR:
                vlanFilter = new EngineVLANStreamFilter();
                vlanFilter.setTaggingFilter( OnOff.OFF );

                engineStream.setVlanFilter(vlanFilter);
                break;

            case TAGGED_STR:
            case VLAN_STR:
            {
                // Ids arrive as strings and must parse as ints; an id of 0 skips the tag and only
                // logs a line.
                int vlanId = Integer.parseInt( params.getVlanId() );
                if ( vlanId != 0 )
                {
                    // Priority is parsed only when the id is nonzero, so an unparsable priority
                    // with id 0 is never read.
                    int priority = Integer.parseInt( params.getVlanPriority() );
                    log.info( "vlan id" + vlanId + " Prior " + priority );

                    EngineVLANStreamConfig vlanConfig = new EngineVLANStreamConfig( vlanId, priority );
                    engineStream.setVlanConfig( vlanConfig );

                    vlanFilter = new EngineVLANStreamFilter( vlanId, priority );
                    vlanFilter.setTaggingFilter( OnOff.ON );
                    engineStream.setVlanFilter(vlanFilter);
                }
                else
                {
                    log.info( "vlan null" );
                }
                break;

            }
            case QINQ_STR:
            {
                int svlanId = Integer.parseInt( params.getVlanId() );
                if ( svlanId != 0 )
                {
                    EngineVLANStreamFilter svlanFilter = null;
                    int priority = Integer.parseInt( params.getVlanPriority() );
                    boolean dei = false;
                    log.info( "svlan id" + svlanId + " Prior " + priority + " Dei " + dei );

                    // The same protocol string is used for both the outer config and the outer
                    // filter.
                    String protocol = "8100";

                    EngineVLANStreamConfig svlanConfig = new EngineVLANStreamConfig( svlanId,
                                                                                     priority,
                                                                                     dei,
                                                                                     protocol);
                    engineStream.setSVlanConfig( svlanConfig );

                    svlanFilter = new EngineVLANStreamFilter( svlanId, priority, protocol );
                    svlanFilter.setTaggingFilter( OnOff.ON );
                    engineStream.setSVlanFilter( svlanFilter );
                }
                else
                {
                    log.info( "svlan null" );
                }

                // The inner tag is handled on its own, so a zero outer id with a nonzero inner id
                // still sets the inner config and filter.
                int cvlanId = Integer.parseInt( params.getInnerVlanId() );
                if ( cvlanId != 0 )
                {
                    EngineVLANStreamFilter cvlanFilter = null;
                    int priority = Integer.parseInt( params.getInnerVlanPriority() );
                    log.info( "cvlan id" + cvlanId + " Prior " + priority );

                    EngineVLANStreamConfig cvlanConfig = new EngineVLANStreamConfig( cvlanId,
                                                                                     priority );
                    engineStream.setCVlanConfig( cvlanConfig );

                    cvlanFilter = new EngineVLANStreamFilter( cvlanId, priority );
                    cvlanFilter.setTaggingFilter( OnOff.ON );
                    engineStream.setCVlanFilter( cvlanFilter );

                }
                else
                {
                    log.info( "cvlan null" );
                }
                break;
            }
        }
    }
}
