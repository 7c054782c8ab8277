/*
 * Drives a remote traffic test engine through JSON HTTP calls under a restconf base URL.
 * initialize() must run first: it sets TX-and-RX mode, creates a test whose engine-assigned id
 * becomes testId, checks the link and creates one stream per request. Later traffic, loop-up,
 * stats and results calls address that test id and return early while testId holds the zero
 * sentinel, which destroy() restores. Per-stream results are cached with entity tags for
 * conditional polling, and a running throughput average is kept per stream. Subclasses provide the
 * layer and traffic setup, reusing setTaggingConfig.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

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
import javax.ws.rs.core.Response;

import jdsu.vts.shared.transferobjects.CreateEngineStream;
import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineLoopType;
import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamActionStatus;
import jdsu.vts.shared.transferobjects.EngineStreamConfig;
import jdsu.vts.shared.transferobjects.EngineStreamLoop;
import jdsu.vts.shared.transferobjects.EngineStreamResults;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.EngineVLANStreamConfig;
import jdsu.vts.shared.transferobjects.EngineVLANStreamFilter;
import jdsu.vts.shared.transferobjects.EngineVersion;
import jdsu.vts.shared.transferobjects.OnOff;
import jdsu.vts.shared.transferobjects.Y1564L2StreamConfig;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;

public abstract class TestEngineBase implements TestEngine {
	
  /**
   * Engine actions sent by performAction; each value becomes a JSON key in the action input,
   * placed next to the test id.
   */
  private enum Action {
    START_TX("start-tx"),
    START_RX("start-rx"),
    STOP_TX("stop-tx"),
    STOP_RX("stop-rx"),
    CLEAR_TX_STATS("clear-tx-stats"),
    CLEAR_RX_STATS("clear-rx-stats");
    
    private String value;

    private Action(final String value) {
      this.value = value;
    }

    public String getValue() {
      return this.value;
    }
  }
  
  /**
   * Connect and socket timeout, in seconds, applied to every HTTP call made through client.
   */
  private static final int WEBCLIENT_TIMEOUT = 120;
  /**
   * Size of the per-stream throughput average arrays; addThruputData and getThruputData accept
   * stream numbers 1 through this value.
   */
  private static final int MAX_STREAMS = 9;
  /**
   * Sentinel for lastResultReadTimeMs meaning no successful result read since construction or the
   * last traffic start, which disables the 30 s timeout check in getResults.
   */
  private static final int NO_RESULTS_READ = -1;
  /**
   * Zero sentinel for testId and loopTestId meaning no test or loop exists on the engine; methods
   * that need a test return early when testId equals it.
   */
  private static final int STREAM_ID = 0;
  /**
   * Host name put into baseUrl instead of the given address when that address is a local
   * management IP.
   */
  public static String LOCAL_HOST = "localhost";

  /**
   * Shared JAX-RS client with a Jackson JSON provider; every request is built from it through
   * getWebTarget.
   */
  private Client client;
  
  
  /**
   * Address as given to the constructor, kept for error messages through getTargetIP even when
   * baseUrl uses localhost.
   */
  protected String engineHttpAddr;
  private int engineHttpPort;
  protected String baseUrl;
  private WorkflowLogger log;
  
  /**
   * Latest result per stream id, keyed by the ids the engine returned when the streams were
   * created; a null value means nothing has been read since the last reset.
   */
  private Map<Integer, EngineStreamResults> cachedResults;
  /**
   * Entity tag of the last results response per stream, sent back as If-None-Match so that an
   * unchanged result set gets 304 and the cached value is reused.
   */
  private Map<Integer, EntityTag> cachedResultsEtags;
  private long lastResultReadTimeMs;  // The time we last successfully contacted test engine to read results
  /**
   * Device id reported by a successful loop up; initialize and loopDown set it to the empty
   * string.
   */
  private String loopedDeviceId;
  private int workflowId;
  private String workflowIdStr;
  private int testId;
  /**
   * Test id that was looped up, or zero when no loop is active; loopDown uses it instead of
   * testId, so a loop can still be taken down after destroy resets testId.
   */
  private int loopTestId=0;
  
  private  ObjectMapper  jsonMapper=new ObjectMapper();
  /**
   * True between a START_TX and a STOP_TX sent by this instance; keeps startTraffic and
   * stopTraffic from sending the same action twice.
   */
  private boolean transmitFlag = false;


  protected EngineTrafficOriginator engineName;
  /**
   * Running mean throughput per stream, indexed by stream number minus one and paired with the
   * sample counts in avgNumSamples; clearStats zeroes both.
   */
  private double    avgThruput[];
  private long      avgNumSamples[];
  /**
   * Set when the engine address is a local management IP; such engines skip the IP-configuration
   * delay in initialize.
   */
  private boolean localEngine=false;
  /**
   * Makes the two-second delay in initialize happen at most once per instance.
   */
  private boolean delayForIpConfigDone=false;

  public TestEngineBase(EngineTrafficOriginator engineName, String engineHttpAddr, int engineHttpPort, String workflowId) {
		this.log = WorkflowLogger.getLogger("TestEngineBase");

    log.info("Test engine (TrafficOriginator=" + engineName + ") located @ " + engineHttpAddr + ":" + engineHttpPort);

	
    this.engineName = engineName;
    
    // The cast requires the JAX-RS implementation to be RESTEasy; the same timeout is applied to
    // connecting and to socket reads.
    ResteasyClientBuilder clientBuilder = (ResteasyClientBuilder)ClientBuilder.newBuilder();
    client = clientBuilder.establishConnectionTimeout(WEBCLIENT_TIMEOUT, TimeUnit.SECONDS)
                          .socketTimeout(WEBCLIENT_TIMEOUT, TimeUnit.SECONDS)
                          .register(new JacksonJsonProvider())
                          .build();

    this.engineHttpAddr = engineHttpAddr;
    this.engineHttpPort = engineHttpPort;
    
    String targetAddr=engineHttpAddr;

    // A local management IP is reached through localhost, and this also marks the engine as local.
    if (Y1564Workflow.isLocalIpMgmtIp(engineHttpAddr)) {
      targetAddr = LOCAL_HOST;
      localEngine = true;
    }
 
    baseUrl = "http://" + targetAddr + ":" + engineHttpPort + "/restconf";
    
    cachedResults = new HashMap<Integer, EngineStreamResults>();
    cachedResultsEtags = new HashMap<Integer, EntityTag>();
    lastResultReadTimeMs = NO_RESULTS_READ;
    this.workflowIdStr=workflowId;
    // workflowId must be a decimal integer string, otherwise parseInt throws NumberFormatException
    // and construction fails.
    this.workflowId = Integer.parseInt(workflowId);
    // No test exists until initialize creates one.
    testId = STREAM_ID;
    avgThruput = new double[MAX_STREAMS];
    avgNumSamples = new long[MAX_STREAMS];
    log.info("BaseURL=" + baseUrl + ", ID " + workflowId);
	}
	
	/**
	 * Sets up the engine in three HTTP steps: PUT test mode TX_AND_RX to the configs resource,
	 * POST a test whose returned id becomes testId, then POST one stream per numStreams under that
	 * test. A stats query between the test and the streams confirms the engine answers and the
	 * link is not DOWN; when setup fails after the test exists, destroy() deletes it. Each failure
	 * raises TestEngineFailureException.
	 */
	@Override
	public synchronized void initialize(int numStreams,  Y1564Workflow workflow) throws TestEngineFailureException {
    WebTarget target;
    Response response = null;
		log.info("initialize() IN  numStreams=" + numStreams);

		// Inform test engine to work in both TX and RX mode
		EngineVersion version = new EngineVersion();
		log.debug("gotEngineversion");
		version.setTestMode(EngineVersion.TestMode.TX_AND_RX);
		log.debug("setTaskMode");
		log.debug("creating WebTarget");
		target = getWebTarget("/data/testengine:configs");
		log.debug("created WebTarget");
				
		try {
		   // Remote engines get a one-time 2 s pause before the first request; local ones skip it.
		   if(!localEngine && !delayForIpConfigDone){
	        Thread.sleep(2000);  // Give 2 second for IP configuration to complete
	        delayForIpConfigDone=true;
		   }
	        
		   log.info("issueing First Request -PUT: JSON=" + jsonMapper.writeValueAsString(version));
		  response = target.request().put(Entity.entity(version, "application/json"));
		  log.info("PUT Request completed");
			
		   }
		catch (Exception e) {
		   // Any failure here, including JSON serialisation for the log line or a connection
		   // timeout, is reported as a communications timeout.
		   log.error("Exception on Request --> "+e.getMessage(), e);
       if (response != null) {
           response.close();
       }
       throw new TestEngineFailureException("Test Engine Communications Timeout could not communicate with " + getTargetIP());
		}
		
	    // Only 200 is accepted for the mode PUT.
	    if (response.getStatus() != Response.Status.OK.getStatusCode()) {
	      throw new TestEngineFailureException("Test Engine Config Failure Mode");
	    }
	    response.close();
	    
	    // set translation layer and Create Test data/config
    CreateEngineTest test = new CreateEngineTest(getLayerSetting(),workflowId );
    
    // The test carries the workflow's app name together with the subclass's layer and the numeric
    // workflow id.
    test.setApp(workflow.getAppName());
    target = getWebTarget("/data/testengine:tests/configs");    
    
    response = null;
    try {
        log.info("issueing Second Request - POST: JSON=" + jsonMapper.writeValueAsString(test));
        response = target.request().post(Entity.entity(test, "application/json"));
        log.info("POST Request completed");
     }
    catch (Exception e) {
        if (response != null) {
            response.close();
        }
        throw new TestEngineFailureException("Test Engine Communications Timeout could not communicate with " + getTargetIP());
     }

    // The body of a non-200 reply is logged before the failure is raised.
    if (response.getStatus() != Response.Status.OK.getStatusCode()) {
        
        String errMsg = response.readEntity(String.class);
        log.error("POST Request failed: status=" + response.getStatus() + ", body="+errMsg);
        response.close();
        
        throw new TestEngineFailureException("");
        
      }
      
    // The engine echoes the test back with its assigned id, and every later URL uses that id.
    test = response.readEntity(CreateEngineTest.class);
		testId = test.getId();

		
		// When testId is set, getStats either returns non-null or throws, so the null branch runs
		// only if the engine returned an id equal to the zero sentinel.
		EngineStats stats = getStats();  //  to check if link is UP
		if (stats == null) {
      destroy();
      throw new TestEngineFailureException("Test Engine Not Found  at address "+getTargetIP()  );
    }

    String status = stats.getLinkStatus();
		// A DOWN link aborts setup and deletes the test that was just created.
		if (status.equals("DOWN")) {
            destroy();
			throw new TestEngineFailureException("Test Engine Link Down");
		}
        
    // Create streams
        
    for (int streamId=0; streamId<numStreams; streamId++) {
    	      // Each stream request carries only the test id; the engine assigns the stream id.
    	      CreateEngineStream stream = new CreateEngineStream();
    	    stream.setTestId(this.getTestId());
    		target = this.getWebTarget("/data/testengine:streams/configs");
    		response = null;
    		try {
    		   log.info("issueing Stream Request - POST: JSON=" + jsonMapper.writeValueAsString(stream));
    		   response = target.request().post(Entity.entity(stream, "application/json"));
    		   log.info("POST Stream Request completed");
    		}
    		catch (Exception e) {
            destroy();
            if (response != null) {
            response.close();
            }
            throw new TestEngineFailureException("Test Engine Not Found  at address "+getTargetIP()  );
    	     }

    	    if (response.getStatus() != Response.Status.OK.getStatusCode()) {
    	      response.close();
    	      destroy();
    	      throw new TestEngineFailureException("Test Engine Config Failure Stream Allocation");
    	    }

          // The engine-assigned stream id seeds both caches with null, so resetResultCaches clears
          // exactly these entries.
          stream = response.readEntity(CreateEngineStream.class);
      			
          cachedResults.put(stream.getId(), null);
          cachedResultsEtags.put(stream.getId(), null);       	
    	}

    response.close();
    // No device is looped right after setup.
    loopedDeviceId="";
		log.info("initialize() OUT");
	}
	
	
	@Override
	public abstract void configureTraffic(TestEngineConfiguration configuration) throws TestEngineFailureException;


	@Override
	public abstract void secondarySetupVlans( TestStreamConfiguration testStreamConfiguration,
                                            Y1564Workflow            workflow) throws TestEngineFailureException;

	
	/**
	 * Polls the stats of one stream under the current test and returns the cached result, which is
	 * null when no test exists or nothing has been read since the last reset. A 200 with a
	 * non-empty list stores the last list element and the response's entity tag; 304 keeps the
	 * cache; any other status is tolerated until more than 30 s have passed since the last good
	 * read, then throws.
	 */
	@Override
	public synchronized EngineStreamResults getResults(int streamNum) throws TestEngineFailureException {
	   WebTarget target;
	   Response response ;
	   List<EngineStreamResults> resultList;
		 String webTarStr;
		 Invocation.Builder builder;
		
		log.debug("getResults() IN  streamNum=" + streamNum);
		if (testId == STREAM_ID) {
			return null;
		}
		
		webTarStr = "/data/testengine:streams/test="+String.valueOf(this.getTestId()) +"/stream="+String.valueOf(streamNum) +"/stats";		
		target = getWebTarget(webTarStr);
		
		builder = target.request();
        // With a stored tag the request becomes conditional, so the engine can answer 304 Not
        // Modified.
        if (cachedResultsEtags.get(streamNum) != null) {
        	log.commInfo("Sending e-tag: "+ cachedResultsEtags.get(streamNum).toString());
			builder.header("If-None-Match", cachedResultsEtags.get(streamNum));
			builder.header("ETag", cachedResultsEtags.get(STREAM_ID));
        }
        else{
        	log.commInfo("Sending request with no e-tag information");
        }
        
        log.debug("GET ReqStreamResults --> "+ webTarStr);
		response = builder.get();

		if (response.getStatus() == Response.Status.OK.getStatusCode()) {
	            int   curSize;
	            resultList = response.readEntity(new GenericType<List<EngineStreamResults>>() {});
                    curSize = resultList.size();
                 
                   // An empty list leaves the cached result and tag unchanged but still counts as
                   // successful contact.
                   if (curSize>0) {
                       cachedResultsEtags.put(streamNum, response.getEntityTag());
                      log.commInfo("Saving e-tag: "+ cachedResultsEtags.get(streamNum));
                       // Only the last list entry is kept as the stream's current result.
                       cachedResults.put(streamNum, resultList.get(curSize-1));
                       logResultsUpdated(resultList);
                    }
                   lastResultReadTimeMs = System.currentTimeMillis();
             } 
		else if (response.getStatus() == Response.Status.NOT_MODIFIED.getStatusCode()) {
			lastResultReadTimeMs = System.currentTimeMillis();
		}
		else {
			// Timeout only if we had a successful connection prior
			if ((lastResultReadTimeMs != NO_RESULTS_READ) && ((System.currentTimeMillis() - lastResultReadTimeMs) > 30*1000)) {
				// Example: with a last good read at time t, a failure at t+31 s exceeds 30,000 ms
				// and throws; at t+20 s, or before any good read, the call returns the cached
				// value instead.
				response.close();
				throw new TestEngineFailureException("Test Engine Communications Timeout could not communicate with "+getTargetIP()  );
			}
		}
		response.close();
		log.debug("getResults() OUT");
		// The cached result may be null, and it is also null for a stream number that is not in
		// the map.
		return cachedResults.get(streamNum);
	}

	
	
	/**
	 * Fetches test-level stats, including link status. Returns null only when no test exists;
	 * otherwise it returns a non-null object or throws, treating transport errors and non-200
	 * replies alike as failures.
	 */
	@Override
	public synchronized EngineStats getStats() throws TestEngineFailureException {
		log.debug("getStats() IN");
		EngineStats stats = null;
		Response response = null;
		
		if (testId == STREAM_ID) {
			return null;
		}
		
		String webTarStr = "/data/testengine:test/test=" + String.valueOf(this.getTestId())+"/stats";
		WebTarget target = getWebTarget(webTarStr);
		
		try {
			log.debug("GET ReqTestResults --> "+ webTarStr);

			response = target.request().get();

			if (response.getStatus() == Response.Status.OK.getStatusCode()) {
				stats = response.readEntity(EngineStats.class);
			}
		}
		catch (Exception e) {
			// Any exception, including a connection failure, is reported as engine not found;
			// finally still closes the response.
			throw new TestEngineFailureException("Test Engine Not Found " +getTargetIP() );			
		}
		finally {
			if (response != null) {
				response.close();
			}
		}
		
		
		if (stats == null) {
			throw new TestEngineFailureException("Test Engine Failed Query MAC" );
		}
		
		log.debug("getStats() OUT");
		return stats;
	}


	
	
	@Override
	public synchronized String getLoopedDeviceId() {
		return loopedDeviceId;
	}

	@Override
	public synchronized boolean getTransmitFlag() {
		return transmitFlag;
	}
	
	/**
	 * Deletes the current test on the engine and resets testId whatever status the DELETE returns,
	 * after which getResults, getStats, performAction and destroy itself do nothing; a second call
	 * sends no request.
	 */
	@Override
	public synchronized void destroy()  {
		WebTarget target;
		if (testId == STREAM_ID) {
			return;
		}
		
		String webTarStr = "/data/testengine:tests/test="+this.getTestId();
		log.commInfo("DELETE ReqStream --> "+webTarStr);
		target = getWebTarget(webTarStr);
		Response response = target.request().delete();
		response.close();

		testId = STREAM_ID;
	}
	
	
	
	/**
	 * Asks the engine to loop up stream 0 of the current test; skipped when no test exists or a
	 * loop is already recorded. On SUCCESS it records the reported device id and the looped test
	 * id. Any other action status throws with that status in the message, and a non-200 HTTP reply
	 * is logged and thrown as a timeout.
	 */
	@Override
	public synchronized void loopUp() throws TestEngineFailureException {
		if (testId == STREAM_ID  || loopTestId !=STREAM_ID) {
			log.commInfo("...No need to LoopUp");
		   return;
	    }
		
		
		final int FIRST_STREAM_ID = 0;
	
		HashMap<String, EngineStreamLoop> loopAction = new HashMap<String, EngineStreamLoop>();
		loopAction.put("testengine:input", new EngineStreamLoop(String.valueOf(this.getTestId()), String.valueOf(FIRST_STREAM_ID), new EngineLoopType(EngineLoopType.LoopType.UP)));
		String webTarStr = "/operations/testengine:stream-action";
		WebTarget target = getWebTarget(webTarStr);
		
		// The JSON is serialised here only for the log; a serialisation error is logged and the
		// request is still sent.
		try {
		   log.info("issueing LoopUp Request -POST: JSON=" + jsonMapper.writeValueAsString(loopAction));
		   }
		catch (Exception e) {
			 log.error("issueing LoopUp Request -POST: EXCEPTION=", e);
	     }
			
		  Response response = target.request().post(Entity.entity(loopAction, "application/json"));

		int respCode = response.getStatus();
		if (respCode == Response.Status.OK.getStatusCode()) {
			EngineStreamActionStatus actionStatus = response.readEntity(EngineStreamActionStatus.class);
		
			
			if (actionStatus.getOutput().getActionStatus() == EngineStreamActionStatus.ActionOutput.ActionStatus.SUCCESS) {
				loopedDeviceId = actionStatus.getOutput().getDeviceId();
	            loopTestId = testId;
				log.commInfo("...LoopUp successfully");
				response.close();
				return;
			}
			response.close();
			throw new TestEngineFailureException("FAILED_LOOP_UP_" + actionStatus.getOutput().getActionStatus());
		}
		
		String respContent = response.readEntity(String.class);
		log.info("TestEngineBase::loopUp() Request FAILURE -- Received from server: " + respCode);
		log.info("TestEngineBase::loopUp() Request FAILURE -- RESPONSE: " + respContent);
		
		response.close();
		throw new TestEngineFailureException("FAILED_LOOP_UP_TIMEOUT");
	}
	
	/**
	 * Loops down the test recorded by loopUp, even if testId has since been reset, then clears the
	 * loop state whatever status the response has.
	 */
	@Override
	public synchronized void loopDown() {
		if (loopTestId == STREAM_ID ) {
			log.commInfo("...No need to LoopDown");
		   return;
	   }
	

		final int FIRST_STREAM_ID = 0;
	
		HashMap<String, EngineStreamLoop> loopAction = new HashMap<String, EngineStreamLoop>();
		loopAction.put("testengine:input", new EngineStreamLoop(String.valueOf(loopTestId), String.valueOf(FIRST_STREAM_ID), new EngineLoopType(EngineLoopType.LoopType.DOWN)));
		String webTarStr = "/operations/testengine:stream-action";
		WebTarget target = getWebTarget(webTarStr);
		
		try {
		   log.info("issueing LoopDown Request -POST: JSON=" + jsonMapper.writeValueAsString(loopAction));
	     }
		catch (Exception e) {
			 log.error("issueing LoopDown Request -POST: EXCEPTION=", e);
	     }
			
		Response response = target.request().post(Entity.entity(loopAction, "application/json"));
		response.close();
	    loopedDeviceId = "";
        loopTestId = STREAM_ID;
        log.commInfo("...LoopDown successfully");
	}
	
	/**
	 * Clears cached results and the read timestamp, so the next getResults cannot return pre-start
	 * data or time out against an old read, then sends START_TX only if this instance has not
	 * already started transmitting.
	 */
	@Override
	public synchronized void startTraffic() throws TestEngineFailureException {
		log.info("startTraffic() IN"); 
		
		resetResultCaches();
		lastResultReadTimeMs = NO_RESULTS_READ;
		
		if(!transmitFlag){
			performAction(Action.START_TX);
			// The flag is set only after the action returns, because performAction throws on
			// failure.
			transmitFlag = true;
		}
		log.info("startTraffic() OUT");
	}

	
	@Override
	public synchronized void stopTraffic() throws TestEngineFailureException {
		log.info("stopTraffic() IN");
		if(transmitFlag){
		   performAction(Action.STOP_TX);
		   transmitFlag = false;
		}
		log.info("stopTraffic() OUT");
	}

	/**
	 * Resets the caches as startTraffic does, but sends START_RX every time because receive state
	 * is not tracked.
	 */
	@Override
	public synchronized void startReceivingTraffic() throws TestEngineFailureException {
		resetResultCaches();
		lastResultReadTimeMs = NO_RESULTS_READ;
		
		performAction(Action.START_RX);
	}

	@Override
	public synchronized void stopReceivingTraffic() throws TestEngineFailureException {
		performAction(Action.STOP_RX);
	}

	/**
	 * Clears transmit then receive counters on the engine, then the local throughput averages; if
	 * either action throws, the averages are left as they were.
	 */
	@Override
	public synchronized void clearStats() throws TestEngineFailureException {
		performAction(Action.CLEAR_TX_STATS);
		performAction(Action.CLEAR_RX_STATS);
		Arrays.fill(avgThruput, 0.0);
		Arrays.fill(avgNumSamples, 0);
	}
	
	
	
	@Override
	public abstract CreateEngineTest.Layer getLayerSetting();
	
	/**
	 * Builds a target by plain concatenation, so resourceName must begin with a slash.
	 */
	protected WebTarget getWebTarget(String resourceName) {
	   WebTarget webTarget = client.target(baseUrl + resourceName);
	   
	   log.info("WebTarg-->"+baseUrl + resourceName);
       return webTarget;
	}
	
	
	/**
	 * Synchronized read of testId for subclasses.
	 */
	protected synchronized int getTestId() {
		return testId;
	}

	
	
	
	/**
	 * Clear cache so that when we next qry the test engine for results
	 * we are guaranteed to get fresh data
	 */
	private void resetResultCaches() {
		// Values are nulled rather than the maps cleared, so the stream ids from initialize stay
		// as keys; both callers already hold the object lock.
		for (Map.Entry<Integer, EngineStreamResults> entry : cachedResults.entrySet()) {
			entry.setValue(null);
		}
		
		for (Map.Entry<Integer, EntityTag> entry : cachedResultsEtags.entrySet()) {
			entry.setValue(null);
		}
	}

	
	
	/**
	 * Writes each entry of a results list to the comm log as JSON, using a fresh mapper; an entry
	 * that fails to serialise is skipped without logging.
	 */
	private synchronized void logResultsUpdated(List<EngineStreamResults> results) {
        ObjectMapper mapper = new ObjectMapper();
        
        for (int i=0; i<results.size(); i++) {
            try {
                String json = mapper.writeValueAsString(results.get(i));
                
                log.commInfo(json);
            }
            catch (Exception e) {
                ;
            }
        }
	}
    
	/**
	 * Posts {"testengine:input": {"test-id": id, action: null}} to the action operation; for
	 * START_TX with test 7, the inner map holds test-id "7" and start-tx null. Only 204 No Content
	 * counts as success, and nothing is sent when no test exists.
	 */
	private void performAction(Action action) throws TestEngineFailureException {
		if (testId == STREAM_ID) {
			return;
		}
		
		HashMap<String, Object> actionMap = new HashMap<String, Object>();
		actionMap.put("test-id", String.valueOf(this.getTestId()));
		// The action is expressed as a key with a null value.
		actionMap.put(action.getValue(), null);
		HashMap<String, HashMap<String, Object>> inputMap = new HashMap<String, HashMap<String, Object>>();
		inputMap.put("testengine:input", actionMap);
		
		Response response = null;
		try {
			final String webTarStr = "/operations/testengine:action";
			final WebTarget target = getWebTarget(webTarStr);
			log.info("issueing EngineAction Request -POST: JSON=" + jsonMapper.writeValueAsString(inputMap));
			response = target.request().post(Entity.entity(inputMap, "application/json"));
	    }
		catch (Exception e) {
			if (response != null) {
		    	 response.close();
		      }
	         throw new TestEngineFailureException("Test Engine Not Found "+getTargetIP() );
	      }
	
		if (response.getStatus() != Response.Status.NO_CONTENT.getStatusCode()) {
			response.close();
			throw new TestEngineFailureException("Test Engine Action Failure " + action.getValue());
		}
		
		response.close();
	}



  @Override
  public void releaseResources() {
  }

	/**
	 * Updates the running mean for streams 1 to MAX_STREAMS and ignores other numbers. The new
	 * mean is old*(n-1)/n + cur/n: after one sample of 10, a second sample of 20 makes n 2 and the
	 * mean 10*0.5 + 20/2 = 15.
	 */
	@Override
	public void addThruputData(int streamNum, double curThruput) throws WorkflowAbortedException{
		try {
		if(streamNum >0 && streamNum <= MAX_STREAMS){
			int index = streamNum-1;
			avgNumSamples[index]++;
			avgThruput[index] = ((avgThruput[index]*(((double)(avgNumSamples[index]-1))/avgNumSamples[index])) + 
					              (curThruput/avgNumSamples[index]));
			log.info("Stream="+streamNum + " Num="+avgNumSamples[index]+ " Cur="+String.valueOf(curThruput)+ " Avg="+String.valueOf(avgThruput[index]));
		}
		} catch(Exception e){
		  log.error("streamNum="+streamNum);
		  // Any unexpected error aborts the workflow, tagged with the workflow id.
		  throw new WorkflowAbortedException(String.valueOf(workflowId),e.getMessage());
		
		
		}
	}

	/**
	 * Returns the running mean for streams 1 to MAX_STREAMS, and 0.0 for any other number.
	 */
	@Override
	public double getThruputData(int streamNum)  throws WorkflowAbortedException  {
		try {
		if(streamNum <=0  || streamNum > MAX_STREAMS){
			return 0.0;
		}
		int index = streamNum-1;
		return avgThruput[index];
		}catch(Exception e){
		   log.error("streamNum="+streamNum);
		   throw new WorkflowAbortedException(String.valueOf(workflowId),e.getMessage());
		}
	}
	 /**
	  * Returns the configured address, not the localhost substitute, so messages name the real
	  * engine.
	  */
	 protected String getTargetIP(){
		 return  engineHttpAddr;
	 }
	 
	 /**
	  * Maps a stream's tagging mode onto engine VLAN settings: untagged turns the tagging filter
	  * off; vlan and tagged set one VLAN config and a matching filter; QINQ sets an outer S-VLAN
	  * with DEI and TPID and an inner C-VLAN, each with its own filter. A VLAN id of 0 skips that
	  * tag, and any other mode string leaves engineStream unchanged.
	  */
	 protected void setTaggingConfig(Y1564L2StreamConfig l2StreamConfig, EngineStreamConfig engineStream){
		  EngineVLANStreamFilter vlanFilter = null;
		  String taggingStr = l2StreamConfig.getTagging();
		  switch(taggingStr){
		     case "untagged":
		        vlanFilter = new EngineVLANStreamFilter();
		        vlanFilter.setTaggingFilter(OnOff.OFF);
		        engineStream.setVlanFilter(vlanFilter);
		        break;
		     case "vlan":	   
		     case "tagged":
		        int vlanId = l2StreamConfig.getVlanId();
		        if(vlanId != 0){
		           int vlanPriority = l2StreamConfig.getVlanPriority();
		           log.info("vlan id" +vlanId + " Prior " +vlanPriority);
		           EngineVLANStreamConfig vlanConfig = new EngineVLANStreamConfig(vlanId, vlanPriority);
		           engineStream.setVlanConfig(vlanConfig);
		           vlanFilter = new EngineVLANStreamFilter(vlanId, vlanPriority);
		           vlanFilter.setTaggingFilter(OnOff.ON);
		           engineStream.setVlanFilter(vlanFilter);
		        }else{
		           log.info("vlan null");
		        }
		         break;
		     case "QINQ" :
		    	int svlanId = l2StreamConfig.getVlanId();
			    if(svlanId != 0){
			    	int svlanPriority = l2StreamConfig.getVlanPriority();
			    	Boolean deiEnabled = l2StreamConfig.isDeiEnabled();
			    	log.info("svlan id" +svlanId + " Prior " +svlanPriority + " Dei "+deiEnabled);
			    	Y1564L2StreamConfig.ETPID tpid  = l2StreamConfig.getETPID();
			    	// With no TPID set, the literal none is passed to the engine.
			    	String tValue = "none";
			    	if(tpid != null){
			    		tValue = tpid.getValue();
			    	}
			    	log.info("svlan tpid " + tValue);
			    		
			        EngineVLANStreamConfig svlanConfig =  new EngineVLANStreamConfig(svlanId, svlanPriority, deiEnabled.booleanValue(), tValue) ;
			        engineStream.setSVlanConfig(svlanConfig);
			           
			        EngineVLANStreamFilter svlanFilter = new EngineVLANStreamFilter(svlanId, svlanPriority, tValue);
			        svlanFilter.setTaggingFilter(OnOff.ON);
			        engineStream.setSVlanFilter(svlanFilter);
			    }else{
			       log.info("svlan null");
			    }
			    
			    // The inner tag is handled on its own, so a QINQ stream carries only a C-VLAN when
			    // the outer id is 0.
			    int cvlanId = l2StreamConfig.getInnerVlanId();
			    if(cvlanId != 0){
			        int cvlanPrior = l2StreamConfig.getInnerVlanPriority();
			           
			        log.info("cvlan id" +cvlanId + " Prior " +cvlanPrior);
			        EngineVLANStreamConfig cvlanConfig = new EngineVLANStreamConfig(cvlanId, cvlanPrior);
			            
			        engineStream.setCVlanConfig(cvlanConfig);
			            	
			        EngineVLANStreamFilter cvlanFilter = new EngineVLANStreamFilter(cvlanId, cvlanPrior);
			        cvlanFilter.setTaggingFilter(OnOff.ON);
			        engineStream.setCVlanFilter(cvlanFilter);
			    }else{
			        log.info("cvlan null");
			    }      
			          
		        break;
		     default: 
		    	break; 
		    
		  }
		
	 }
	
}
