/*
 * Drives one remote TCP throughput test resource over HTTP/JSON. Construction builds a JAX-RS
 * client with an auth-header filter and a Jackson provider, then initialize creates the resource
 * for VPROBE engines and polls its results until the state is READY. startServer, startClient and
 * stop each PUT a one-element setup list to the resource's /configs path. Results are pulled from
 * /results with ETag caching and appended to currentResults, which isRunning, hasFailed and the
 * getters read. Separate helpers ask a controller or the device for its model, check iperf state,
 * and delete a resource on the local controller by id.
 */
package com.torlanix.ms.sequencer.workflow.truespeed;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;
import com.torlanix.ms.sequencer.workflow.generic.L4Engine;
import com.torlanix.ms.sequencer.workflow.generic.L4EngineConfiguration;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.GenericEntity;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import jdsu.vts.auth.utils.AddAuthHeadersRequestFilter;
import jdsu.vts.shared.transferobjects.EngineInfo;
import jdsu.vts.shared.transferobjects.EngineInfo.EngineType;
import jdsu.vts.shared.transferobjects.EngineIperfResults;
import jdsu.vts.shared.transferobjects.EngineIperfSetups;
import jdsu.vts.shared.transferobjects.EngineIperfSetups.Mode;
import jdsu.vts.shared.transferobjects.EngineTCPSetups;
import jdsu.vts.shared.transferobjects.SystemProperties;
import jdsu.vts.shared.transferobjects.SystemState;
import jdsu.vts.shared.transferobjects.V1_ProbeConnections;
import jdsu.vts.shared.transferobjects.V1_Probes;
import jdsu.vts.shared.transferobjects.V1_TestList;
import jdsu.vts.shared.transferobjects.VTSConfigStateEnum;
import jdsu.vts.shared.transferobjects.VTSResultStateEnum;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.engines.ApacheHttpClient4Engine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TCPEngine implements L4Engine {
	private Client client;
	private String resourceId;
	private String hostname;
	private int port;
	private String contextPath;
	private String baseUrl;
	/**
	 * Cumulative history of every result batch received since the last reset; updateResults
	 * appends to it, while startServer, startClient, initialize and delete clear it.
	 */
	private List<EngineIperfResults> currentResults;
	/**
	 * ETag from the last successful results GET, sent back as If-None-Match; null means the next
	 * GET is unconditional, and waitForRunning treats null as "no results yet since the last
	 * start".
	 */
	private EntityTag cachedEtag;
	private Logger log = LoggerFactory.getLogger(TCPEngine.class);
	/**
	 * Local address the remote resource reports in its results during initialize; getHostname
	 * returns this rather than the hostname field.
	 */
	private String localIp;
	private String privateIp = "";
	private EngineType type;
	/**
	 * Starts at 1, so the first non-VPROBE setup sent gets sequence number 2; VPROBE setups always
	 * use 0 instead.
	 */
	private AtomicInteger sequenceCounter;
	private String testVLAN;
	private String testIp;
	private String testSubnetMask;
	private String testGateway;
	/**
	 * Created lazily on the first updateResults call and reused after that.
	 */
	private WebTarget resultsTarget;
	/**
	 * Captures the shortest text between "model:" and ":mac"; because . does not match line breaks
	 * here, both markers must sit on the same line of the response.
	 */
	private static Pattern RESPONSE_PATTERN = Pattern.compile(".*model:(.*?):mac.*");
	/**
	 * Cache for getSecDeviceType; once a model is found, later calls return it without another
	 * request.
	 */
	private String secDeviceType = null;
	
	public TCPEngine(String hostname, int port, String contextPath,
			String resourceId, EngineType type)
			throws ResourceInitializationException {
		this.client = ClientBuilder.newClient();
		this.resourceId = resourceId;
		this.hostname = hostname;
		this.port = port;
		this.contextPath = contextPath;
		this.baseUrl = "http://" + hostname + ":" + port + "/" + contextPath
				+ "/" + resourceId;
		this.cachedEtag = null;
		this.currentResults = new ArrayList<EngineIperfResults>();
		this.type = type;
		this.sequenceCounter = new AtomicInteger();
		this.sequenceCounter.set(1);
		// Filters and the JSON provider must be registered before initialize, because initialize
		// already sends requests.
		this.client.register(new AddAuthHeadersRequestFilter());
		this.client.register(buildJaxbJsonProvider());
		this.initialize();
	}

	/**
	 * The port and contextPath fields are not set here; they appear only inside baseUrl. The
	 * client comes from initializeHttpClient, so requests may be bound to the management
	 * interface, and the test network values are copied from engineInfo.
	 */
	public TCPEngine(EngineInfo engineInfo, int port, String contextPath,
			String resourceId) throws ResourceInitializationException {
		this.hostname = engineInfo.getAddress();
		this.baseUrl = "http://" + hostname + ":" + port + "/" + contextPath
				+ "/" + resourceId;
		this.type = engineInfo.getType();
		this.resourceId = resourceId;
		this.testVLAN = engineInfo.getTestVLAN();
		this.testIp = engineInfo.getTestIp();
		this.testSubnetMask = engineInfo.getTestSubnetMask();
		this.testGateway = engineInfo.getTestGateway();
		this.currentResults = new ArrayList<EngineIperfResults>();
		this.sequenceCounter = new AtomicInteger();
		this.sequenceCounter.set(1);
		this.cachedEtag = null;
		initializeHttpClient();
		this.initialize();
	}

	/**
	 * Initializes the http client
	 * @throws ResourceInitializationException
	 */
	public void initializeHttpClient() throws ResourceInitializationException {
		// The management IP is read from system properties; if the lookup fails, the
		// InetAddress.getByName call below raises an error that is rethrown as
		// ResourceInitializationException.
		final String managementIp = SystemProperties.getPropValue("capabilities_system",
				"management-ip");
		// When the engine is the management host itself, the default client is enough; otherwise
		// every connection must leave from the management address.
		if( hostname.equals(managementIp) ){
			client = ClientBuilder.newClient();
		}
		else {
			// select which source network interface to connect through
			final InetAddress localAddress;
	
			try {
				localAddress = InetAddress.getByName(managementIp);
			}catch(Exception e) {
				throw new ResourceInitializationException(getResourceId(), "initializeClient: "+e.getMessage()+" for "+hostname);
			}
			
			log.info("initializeClient: localAddress="+localAddress.getHostAddress());
			// build a custom HTTP client using the Apache 4 connector
			CloseableHttpClient httpClient = HttpClients.custom()
				.setRoutePlanner(new HttpRoutePlanner() {
					@Override
					public HttpRoute determineRoute(
						HttpHost target,
						HttpRequest request,
						HttpContext context)
						throws HttpException {
							log.info("determineRounte: target="+target.toString()+", localAddress="+localAddress.getHostAddress());
							// return a custom route that specifies a source interface to connect through
							return new HttpRoute(target, localAddress, false);
						}
					}
				).build();
			ResteasyClientBuilder builder = (ResteasyClientBuilder) ClientBuilder.newBuilder();
			ApacheHttpClient4Engine engine = new ApacheHttpClient4Engine(httpClient);
			client = builder.httpEngine(engine).build();
		}
		// Both branches end here, so whichever client was built gets the same auth filter and JSON
		// provider.
		client.register(new AddAuthHeadersRequestFilter());
		client.register(buildJaxbJsonProvider());
	}
	
	@Override
	public synchronized void delete(){
		if (!isClientConnected())
			return;
		
		// Results are dropped before the DELETE, so the local cache is empty even when the request
		// fails.
		currentResults.clear();
		
		try{
			WebTarget target = client.target(baseUrl);
			Response response = target.request().delete();
			response.close();
		}catch(Exception e){
			log.error(" Exceptin during delete "+e.getMessage());
			log.info("Seems test already deleted.");
		}

		log.info("Resource deleted.");
		client.close();
	}

	@Override
	public String getHostname() {
		return localIp;
	}

	public String getPrivateIp() {
		// Each call refreshes results from the server; if none are available, the last known
		// private IP (initially empty) is returned.
		EngineIperfResults latestResults = getLatestResults();
		if (latestResults != null)
			privateIp = latestResults.getPrivateIp();
		return privateIp;
	}

	@Override
	public synchronized void startServer(L4EngineConfiguration config) {
		// A missing client or a configuration of another type silently skips the start, with only
		// an error log.
		if (!isClientConnected()
				|| !(config instanceof TCPEngineConfiguration)) {
			log.error(" Client not connected ");
			return;
		}
		
		TCPEngineConfiguration tcpConfig = (TCPEngineConfiguration) config;
		log.debug("Configuration -> "+ config.toString());
		// Resetting the ETag and results makes the next results GET unconditional, and makes
		// waitForRunning wait for a fresh response after this start.
		cachedEtag = null;
		currentResults.clear();
		log.debug(" startServer config == \n " + toString() + "\t ==");
		EngineTCPSetups setups = new EngineTCPSetups();
		if (type == EngineType.VPROBE)
			setups.setSequenceNumber(0);
		else
			setups.setSequenceNumber(sequenceCounter.incrementAndGet());
		setups.setMode(Mode.SERVER);
		setups.setDirection(tcpConfig.getDirection());
		setups.setState(VTSConfigStateEnum.START);
		// getHostname supplies the local IP learned during initialize, not the host the requests
		// go to.
		setups.setLocalIp(this.getHostname());
		setups.setRemoteIp(tcpConfig.getRemoteIp());
		setups.setEngineBIp(tcpConfig.getEngineBIp());
		setups.setServerPort(tcpConfig.getPort());
		setups.setWindowSize(tcpConfig.getWindowSize());
		setups.setConnections(tcpConfig.getConnections());
		setups.setMss(tcpConfig.getMss());
		setups.setDelayStart(tcpConfig.getDelayStartTime());
		setups.setTxTime(tcpConfig.getTransmitTime());
		setups.setTos(tcpConfig.getTos());
		setups.setPayloadSize(tcpConfig.getWindowSize());
		setups.setGatewayIP(this.testGateway);
		
		// A non-numeric VLAN only logs an error; the setup is still sent, with no VLAN id set.
		try{
		if (testVLAN != null)
			setups.setVlanId(Integer.parseInt(testVLAN));
		}
		catch (NumberFormatException e) {
			log.error("Could not parse VLAN ID "+e.getMessage());
		}
		List<EngineIperfSetups> setupList = new ArrayList<EngineIperfSetups>();
		setupList.add(setups);
		WebTarget target = client.target(baseUrl + "/configs");
		log.debug(" baseUrl for PUT request -> "+baseUrl);
		
		// The PUT status is not inspected, and exceptions from the request propagate to the
		// caller, unlike in stop.
		Response response = target.request().put(
				Entity.entity(
						new GenericEntity<List<EngineIperfSetups>>(setupList) {
						}, MediaType.APPLICATION_JSON));
		response.close();
		log.info(hostname + ": TCP server started");
	}

	@Override
	public synchronized void startClient(L4EngineConfiguration config) {
		if (!isClientConnected())
			log.error("Client is not connected");
		if (!(config instanceof TCPEngineConfiguration))
			log.error("no config instance of TCP Engine configuration");
		if (!isClientConnected()
				|| !(config instanceof TCPEngineConfiguration))
			return;

		if (port == 80) {
		}
		TCPEngineConfiguration tcpConfig = (TCPEngineConfiguration) config;
		log.debug(" startClient This obj == \n " + toString() + "\t==");
		log.debug("Configuration -> "+ tcpConfig.toString());
		cachedEtag = null;
		currentResults.clear();
		EngineTCPSetups setups = new EngineTCPSetups();
		if (type == EngineType.VPROBE)
			setups.setSequenceNumber(0);
		else
			setups.setSequenceNumber(sequenceCounter.incrementAndGet());
		setups.setMode(Mode.CLIENT);
		setups.setDirection(tcpConfig.getDirection());
		setups.setRemoteIp(tcpConfig.getRemoteIp());
		setups.setEngineBIp(tcpConfig.getEngineBIp());
		setups.setState(VTSConfigStateEnum.START);
		setups.setServerPort(tcpConfig.getPort());
		setups.setConnections(tcpConfig.getConnections());
		setups.setMss(tcpConfig.getMss());
		setups.setDelayStart(tcpConfig.getDelayStartTime());
		setups.setTxTime(tcpConfig.getTransmitTime());
		setups.setTos(tcpConfig.getTos());
		setups.setWindowSize(tcpConfig.getWindowSize());
		setups.setPayloadSize(tcpConfig.getWindowSize());
		setups.setCongestionControl(tcpConfig.getCongestionControl());
		// The configured bandwidth is multiplied by one million before sending; for example, 100
		// becomes 100000000.
		setups.setBandwidth(tcpConfig.getBandwidth()*1000000L);
		setups.setGatewayIP(this.testGateway);
		
		try{
			if (testVLAN != null)
				setups.setVlanId(Integer.parseInt(testVLAN));
		}
		catch (NumberFormatException e) {
			log.error("Could not parse VLAN ID "+e.getMessage());

		}
		
		List<EngineIperfSetups> setupList = new ArrayList<EngineIperfSetups>();
		setupList.add(setups);
		WebTarget target = client.target(baseUrl + "/configs");
		log.debug(" baseUrl -> "+baseUrl);
		Response response = target.request().put(
				Entity.entity(
						new GenericEntity<List<EngineIperfSetups>>(setupList) {
						}, MediaType.APPLICATION_JSON));
		response.close();
		log.info(hostname + ": TCP client started");
	}

	@Override
	public void stop() throws WorkflowAbortedException, InterruptedException {
		// Only the STOP request holds the lock. The wait loop below calls the synchronized
		// isRunning on its own, so other threads can use the engine between polls.
		synchronized (this) {
			if (!isClientConnected())
				return;
		
			EngineIperfSetups setups = new EngineIperfSetups();
			if (type == EngineType.VPROBE)
				setups.setSequenceNumber(0);
			else
				setups.setSequenceNumber(sequenceCounter.incrementAndGet());
			setups.setState(VTSConfigStateEnum.STOP);
			List<EngineIperfSetups> setupList = new ArrayList<EngineIperfSetups>();
			setupList.add(setups);
			try{
				WebTarget target = client.target(baseUrl + "/configs");
				Response response = target.request().put(
						Entity.entity(
								new GenericEntity<List<EngineIperfSetups>>(setupList) {
								}, MediaType.APPLICATION_JSON));
				response.close();
			}catch(Exception e){
				log.error(" Stop received exception : "+e.getMessage());
				log.info("Seems test already deleted.");
			}
		}

		// count is raised before the check, so the loop sleeps at most 89 times (about 89 seconds)
		// before throwing on the 90th pass. It ends early once isRunning is false, which also
		// happens when no results are returned at all.
		int count = 0;
		do {
			if (++count == 90) {
				log.info(" Wait time exceeded at " + localIp + ", exit from wait state by throwing \"TCP traffic failed to stop in time.\" ");
				throw new WorkflowAbortedException(getResourceId(), "TCP traffic failed to stop in time.");
			}
			Thread.sleep(1000);

		} while (isRunning());
	}

	@Override
	public synchronized boolean isRunning() {
		// Each call triggers a results GET through getLatestResults; only the newest entry in the
		// cumulative list decides the state.
		EngineIperfResults latestResults = getLatestResults();
		if (latestResults == null)
			return false;
		return (latestResults.getState() == VTSResultStateEnum.RUNNING);
	}

	@Override
	public synchronized boolean hasFailed() {
		EngineIperfResults latestResults = getLatestResults();
		if (latestResults == null)
			return false;
		return (latestResults.getState() == VTSResultStateEnum.FAILED);
	}

	@Override
	public void waitForRunning() throws InterruptedException,
			WorkflowAbortedException {
		int count = 0;
		// cachedEtag turns non-null only when updateResults, reached here through hasFailed,
		// receives a 200 response carrying an ETag. The loop throws on the 60th pass, after 59
		// one-second sleeps, or earlier if the latest result reports FAILED.
		while (cachedEtag == null) {
			if (++count == 60) {
				log.info(" Wait time exceeded, exit from wait state by throwing \"FAILED_TO_START_TCP_TRAFFIC\" ");
				throw new WorkflowAbortedException(getResourceId(),
						"FAILED_TO_START_TCP_TRAFFIC");
			}

			if (hasFailed()){
				String message = "";
				if (getLatestResults() != null)
					message = getLatestResults().getMessage();
				log.info("Failure occured during test run. message: "+message);
				throw new WorkflowAbortedException(getResourceId(), message);
			}

			Thread.sleep(1000);
		}
	}

	@Override
	public synchronized <T extends EngineIperfResults> List<T> getAllResults() {
		updateResults();
		// Unchecked cast to the caller's type; the copy keeps callers from changing the internal
		// list.
		List<T> castedResults = new ArrayList<T>((List <T>)currentResults);
		return castedResults;		
	}

	@Override
	public synchronized <T extends EngineIperfResults> T getLatestResults() {
		T latestResults = null;
		// This local list hides the field; it is the fresh copy returned by getAllResults, so the
		// last element is the newest result received.
		List<EngineIperfResults> currentResults = getAllResults();
		if (currentResults.size() > 0) {
			
			try {
				latestResults = (T) currentResults.get(currentResults.size() - 1);
			} catch (ClassCastException e) {
				log.error("exception during LatestResults fetch:"+e.getMessage());
				latestResults = null;
			}
		}
		
		return latestResults;
	}

	@Override
	public synchronized <T extends EngineIperfResults> List<T> getLatestResultsList() {
		
		// The size is taken before refreshing, so the sublist holds only the entries appended by
		// this call. For example, with 3 cached and 2 new, it returns subList(3, 5); with no new
		// entries it is empty.
		int originalSize = this.currentResults.size();
		List<T> currentResults = getAllResults();
		if (currentResults.size() > 0)
			return currentResults.subList(originalSize, currentResults.size());
		
		return currentResults;
	}

	@Override
	public synchronized List<SystemState> getSystemResults() {
		// Returns null when there is no client or when the /system GET does not answer 200.
		if (!isClientConnected())
			return null;
		
		WebTarget target = client.target(baseUrl + "/system");
		Response response = target.request().get();
		List<SystemState> systemState = null;
		if (response.getStatus() == Response.Status.OK.getStatusCode()) {
			systemState = response
					.readEntity(new GenericType<List<SystemState>>() {
					});
		}
		response.close();
		return systemState;
	}

	@Override
	public synchronized EngineType getEngineType() {
		return type;
	}

	/**
	 * Initialize the engine. Creates the resource for vProbe engines and
	 * waits for it to be ready.
	 * 
	 * @throws ResourceInitializationException
	 */
	private synchronized void initialize() throws ResourceInitializationException {
		// Built from testIp, which only the EngineInfo constructor sets.
		WebTarget target = this.client.target(this.baseUrl + "?test-ip="+testIp);
		// Only VPROBE engines create the resource with a PUT and need a 201 answer; other types go
		// straight to the readiness poll.
		if (this.type == EngineType.VPROBE) 
		{
			Response response;
			
			try{
					response = target.request().put(null);
			}catch(Exception e){
				log.error("Exception res :" + e.getMessage() + ", URI=" + target.getUri().toString());
				throw new ResourceInitializationException(getResourceId(),
						"Could not find TCP resource at " + hostname);
			}
			int statusCode = response.getStatus();
			
			log.info("Received status from server: "+statusCode);
			// 401 is reported as an authentication failure; any status other than 201 counts as a
			// failed create.
			if (statusCode == Response.Status.UNAUTHORIZED.getStatusCode()) {
				log.info("Failed to authenticate with " + hostname);
				throw new ResourceInitializationException(getResourceId(),
						"Failed to authenticate with " + hostname);
			} else if (statusCode == Response.Status.CREATED.getStatusCode()) {
				// resource created
			} else {
				log.info("Received unexpected error code: "+statusCode+" from: "+this.baseUrl);
				throw new ResourceInitializationException(getResourceId(),
						"Failed to create TCP resource at " + hostname);
			}
			response.close();
		}

		log.info(this.hostname + ": waiting for resource to be READY");
		long startTime = System.currentTimeMillis();
		boolean ready = false;
		long ONE_MINUTE = 60 * 1000;
		// Polls every 500 ms and records the reported local IP on each result seen. An interrupt
		// is logged and polling carries on; after one minute without READY, the resource is
		// deleted and initialization fails.
		while (ready == false) {

			EngineIperfResults results = this.getLatestResults();
			if (results != null) {
				VTSResultStateEnum state = results.getState();
				ready = (state == VTSResultStateEnum.READY);
				localIp = results.getLocalIp();
			}
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				log.info("Thread intruppted.. Initialize");
			}
			if (System.currentTimeMillis() - startTime > ONE_MINUTE) {
				delete();
				throw new ResourceInitializationException(getResourceId(),
						"Ready check of TCP resource at " + hostname
								+ " timed out");
			}
		}
		// Readiness polling fills the cache, so it is cleared here; the first results fetched
		// after a start then contain only data for that run.
		this.cachedEtag = null;
		this.currentResults.clear();
		log.info(this.hostname + ": Resource initialized and caches cleared");

	}

	private synchronized void updateResults() {
		if (!isClientConnected()){
			log.warn("updateResults: Client not connected!");
			return;
		}

		try{
			if (resultsTarget == null)
				resultsTarget = client.target(baseUrl + "/results");
	
			// With a cached ETag, the server can answer 304; any status other than 200, including
			// 304, leaves the cache unchanged.
			Invocation.Builder resultTargetBuilder = resultsTarget.request();
			if (cachedEtag != null) {
				log.debug("updateResults:" + hostname + ": Sending e-tag: "+ cachedEtag.toString() + " \nURL:" + baseUrl + "/results");
				resultTargetBuilder.header(HttpHeaders.IF_NONE_MATCH,cachedEtag).header(HttpHeaders.ETAG, this.cachedEtag);
			}
			Response response = resultTargetBuilder.get();

			if (response.getStatus() == Response.Status.OK.getStatusCode()) {
				log.debug("updateResults:" + hostname + ": received results...");
				List<EngineIperfResults> results = response
						.readEntity(new GenericType<List<EngineIperfResults>>() {
						});
				logResultsUpdated(results);
				// New results are appended rather than replacing the list, and the new ETag is
				// saved even if it is null, which makes the next GET unconditional.
				currentResults.addAll(results);
				cachedEtag = response.getEntityTag();
				if (cachedEtag != null)
					log.debug("updateResults:" + hostname + ": Saving e-tag: "+ cachedEtag.toString());
			}
			else{
				log.info("updateResults:" + hostname + ": result query failed with "+response.getStatus());
			}
			response.close();
		}catch(Exception e){
			log.error("updateResults: Update result failed with exception "+e.getMessage());
		}
	}

	/**
	 * Serializes each result to JSON only for debug logging; an entry that fails to serialize is
	 * skipped.
	 */
	private synchronized void logResultsUpdated(List<EngineIperfResults> results) {
		ObjectMapper mapper = new ObjectMapper();

		for (int i=0;i<results.size();i++){
		try {
			log.debug("ogResultsUpdated: "+mapper.writeValueAsString(results.get(i)));

		} catch (Exception e) {
			
		}
		}
	}

	private synchronized boolean isClientConnected() {
		return (client != null);
	}

	private synchronized String getResourceId() {
		return resourceId;
	}

	public String getSecDeviceType() {
		if( secDeviceType != null ){
			return secDeviceType;
		}
		
		try {
			// getToken throws if no token comes back; the catch below turns that into a null
			// return, so nothing is cached and the next call tries again.
			String token = getToken();
			
			ClientBuilder clientBuilder= ClientBuilder.newBuilder().register(buildJaxbJsonProvider());
			Client client = clientBuilder
				        .build();
			
			String controllerIp = SystemProperties.getPropValue("LMAP", "controller_addr");
			String controllerPort = SystemProperties.getPropValue("LMAP", "controller_port");

			String requestURL = "https://"+controllerIp+":"+controllerPort+"/sbi/restconf/data/ma-list";
			log.debug("getSecDeviceType: requestURL="+requestURL);
			Invocation.Builder request = client.target(requestURL).request();
			if( !token.isEmpty() ) {
				request.header( "Authorization", token );
			}

			Response response = request.get();
			V1_TestList maList = null;
			if ( (response != null) && (response.getStatus() == Response.Status.OK.getStatusCode() ) ) {
				maList = response.readEntity(V1_TestList.class);
				if( maList != null ) {
					ArrayList<V1_Probes> probeList = maList.getProbeList();
					// The outer loop stops as soon as a model is cached; the break below only
					// leaves the inner connection loop.
					for (Iterator<V1_Probes> iter = probeList.iterator(); (this.secDeviceType == null) && (iter.hasNext()); ) {
						V1_Probes probes = iter.next();
						if( probes != null ) {
							List<V1_ProbeConnections> connectionList = probes.getConnections();
							for (Iterator<V1_ProbeConnections> connIter = connectionList.iterator(); connIter.hasNext();) {
								V1_ProbeConnections connections = connIter.next();
								// Only connections of type "probe" (ignoring case) are checked for
								// an address match.
								if( (connections.getType() != null) && connections.getType().equalsIgnoreCase("probe")) {
									String uri = connections.getUri();
									if( uri != null ) {
										uri = uri.trim();
										String ipPort = uri.substring("tcp://".length()); 
										String[] tokens = ipPort.split(":");
										if( tokens.length == 2) {
											String ip = tokens[0];
											// A probe matches when its IP equals this engine's
											// hostname field; that probe's model becomes the
											// cached device type.
											if( ip.equals(hostname)) {
												this.secDeviceType = probes.getModel().getModel();
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			} else {
				log.error("getSecDeviceType: MAList request failed status="+response.getStatus());
			}
			response.close();
		} catch (Exception e) {
			log.error("Error while getting device-type: " + e.getMessage());
		}
		return this.secDeviceType;
	}
	
	/**
	 * Asks the local LMAP listener for a token and returns it prefixed with "Bearer ". A non-200
	 * status, a missing or empty token, or a null body all lead to a RuntimeException.
	 */
	private String getToken() {
    	String token = "";

    	String lmapPort = SystemProperties.getPropValue("LMAP", "listeningPort");
		String requestURL = "http://localhost:"+lmapPort+"/restconf/data/token";
    	Client client = ClientBuilder.newClient();
		client.register(buildJaxbJsonProvider());
		WebTarget target = client.target(requestURL);
		Response response = target.request().get();
		
		if( response.getStatus() == Response.Status.OK.getStatusCode() ) {
			Map<String, String> resp = response.readEntity(new GenericType<HashMap<String,String>>(){});
			log.debug("getToken: resp received="+(resp != null));
			if( resp != null ) {
				if( resp.containsKey("token") ) {
					String t = resp.get("token");
					if( !t.isEmpty() ) {
						token = "Bearer " + resp.get( "token" );
					} else {
						log.error("getToken: token is empty");
					}
				} else {
					log.error("getToken: resp doesn't have token key");
				}
			} else {
				log.error("getToken: resp is null");
			}
		} else {
			log.error("getToken: status="+response.getStatus());
		}
		if( token.isEmpty() ) {
			throw new RuntimeException( "Failed to receive the token from MAF-Portal" );
		}
		log.debug("getToken: token received");
		return token;
	}

	public String getSecDeviceTypeForDirectMode() {
		// This local variable hides the field, so this lookup never fills or reads the cache used
		// by getSecDeviceType.
		String secDeviceType = null;

		try {
	        String urlTodevType = "http://" + hostname + ":25080/restconf/data/ietf-lmap-control:lmap-state";
	        log.info("url to deviceType get request: " + urlTodevType);
	        ResteasyClientBuilder builder = (ResteasyClientBuilder) javax.ws.rs.client.ClientBuilder
	                .newBuilder();
	        // Three-second connect and socket timeouts stop an unreachable device from blocking
	        // the caller for long.
	        Client subClient = builder.establishConnectionTimeout(3, TimeUnit.SECONDS).socketTimeout(3,
	                TimeUnit.SECONDS).build();
	        WebTarget target = subClient.target(urlTodevType);
	        Response response = target.request().get();

	        if (response.getStatus() == Response.Status.OK.getStatusCode()) {
	            final String responseData = response.readEntity(String.class);
	            log.info("device-type data received : "+responseData);
	            final Matcher matcher = RESPONSE_PATTERN.matcher(responseData);
	            // For example, a body containing model:X1:mac gives X1; with no match, the result
	            // is null.
	            secDeviceType =  matcher.find() ? matcher.group(1) : null;
	            log.info("grepping done :"+secDeviceType);
            }
            response.close();
			} catch (Exception e) {
				log.error("Error while getting device-type"+e.getMessage());
			}
			return secDeviceType;
		}

	
	public boolean isIperfServerRunning() {
		// Polls the iperf state through the shared client on a fixed port, up to 600 times with 50
		// ms pauses (about 30 seconds plus request time). It returns true on the first 200 answer
		// whose body starts with "Running", and false on timeout or any exception.
		String iperfServerRunning = null;

		try {
	        String urlToConfigState = "http://" + hostname + ":28080/truespeed/tcpcontroller/rest/v2/"+ resourceId+"/iperfstate";
	        WebTarget target = client.target(urlToConfigState);

	        int count = 0 ;
	        do {
		        Response response = target.request().get();

		        // The body is read before the status check, so the logged text may be an error
		        // body.
		        iperfServerRunning = response.readEntity(String.class);
		        log.info(" iperf-state received : "+iperfServerRunning + " response.getStatus() "+response.getStatus());
		        if (response.getStatus() == Response.Status.OK.getStatusCode()) {
		        	if( iperfServerRunning != null && iperfServerRunning.startsWith("Running") ) {
		        		return true;
		        	}
		        }
	            response.close();
	            
	            try {
	            	Thread.sleep(50);
	            }catch(Exception e) {
	            }
	        } while(++count < 10*60);
	        return false;
		} catch (Exception e) {
			log.error("Error while getting iperf state"+e.getMessage());
			return false;
		}
	}



	@Override
	public String toString() {
		return "TCPEngine [resourceId=" + resourceId + ", hostname=" + hostname
				+ ", port=" + port + ", contextPath=" + contextPath
				+ ", baseUrl=" + baseUrl + ", currentResults=" + currentResults
				+ ", localIp=" + localIp + ", type=" + type
				+ ", sequenceCounter=" + sequenceCounter + ", testVLAN="
				+ testVLAN + ", testIp=" + testIp + ", testSubnetMask="
				+ testSubnetMask + ", testGateway=" + testGateway + "]";
	}

	/**
	 * This function sends DELETE to tcpcontroller to delete test with test_id.
	 * 
	 * @param test_id
	 * @return status_code
	 */
	public static int deleteTcpControllerResource(String test_id) {
		// Always targets the loopback controller; for example, test_id abc gives .../rest/v2/abc.
		String baseUrl = "http://127.0.0.1:28080/truespeed/tcpcontroller/rest/v2/%s";
		int status = Response.Status.OK.getStatusCode();
		try {
			String url = String.format(baseUrl, test_id);
			Client client = ClientBuilder.newClient();
			client.register(buildJaxbJsonProvider());

			WebTarget target = client.target(url);
			Response response = target.request().delete();
			status = response.getStatus();
			response.close();
		} catch (Exception e) {
			// Any exception during the request is reported as status 500 instead of being thrown.
			status = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
		}

		return status;
	}

	/**
	 * Each call builds a new mapper with the provider's default Jackson and JAXB annotation
	 * handling; instances are not shared between clients.
	 */
	private static JacksonJaxbJsonProvider buildJaxbJsonProvider() {
		ObjectMapper mapper = new ObjectMapper();
		JacksonJaxbJsonProvider jaxbJsonProvider = new JacksonJaxbJsonProvider(
				mapper, JacksonJaxbJsonProvider.DEFAULT_ANNOTATIONS);
		return jaxbJsonProvider;
	}
}
