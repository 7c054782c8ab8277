package com.torlanix.ms.sequencer.workflow.l1bert;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base REST client for a BERT engine. Every request URL is baseUrl followed by a resource path.
 */
public class L1BertEngineBase {
	private static final Logger log = LoggerFactory.getLogger(L1BertEngineBase.class);
	/**
	 * Used for both the connect and socket timeouts, so each phase of a request waits at most 120
	 * seconds.
	 */
	private static final int WEBCLIENT_TIMEOUT = 120; // seconds for connection and socket

	private Client client;
	private String engineHttpAddr;
	private int engineHttpPort;
	protected String baseUrl;
	protected Map<Integer, EntityTag> cachedResultsEtags;
	protected long lastResultReadTimeMs;
	protected String testIdStr;
	protected int testId;

	private ObjectMapper jsonMapper = new ObjectMapper();
	private boolean transmitFlag = false;
	private int phyId = 0;
	private String speed = null;

	/**
	 * Build a L1 engine instance
	 * 
	 * @param engineHttpAddr address of the bert engine
	 * @param engineHttpPort port of the bert engine
	 * @param testIdStr      (BERT instance id) test id as a numeric string; 0 means
	 *                       no engine
	 */
	public L1BertEngineBase(String engineHttpAddr, int engineHttpPort, String testIdStr) {
		// configure request timeout
		ResteasyClientBuilder builder = (ResteasyClientBuilder) ClientBuilder.newBuilder();
		// The cast needs RESTEasy as the JAX-RS implementation; another provider's builder fails
		// with ClassCastException.
		client = builder.establishConnectionTimeout(WEBCLIENT_TIMEOUT, TimeUnit.SECONDS)
				.socketTimeout(WEBCLIENT_TIMEOUT, TimeUnit.SECONDS).build();
		client.register(buildJaxbJsonProvider());
		this.engineHttpAddr = engineHttpAddr;
		this.engineHttpPort = engineHttpPort;
		this.testIdStr = testIdStr;
		// A non-numeric testIdStr throws NumberFormatException here. A testId of 0 makes getStats
		// return null without sending a request.
		this.testId = Integer.parseInt(testIdStr);
	}

	/**
	 * Sends data as JSON, using POST only when request is exactly "POST" and PUT otherwise. Only
	 * 200 and 204 count as success; any other status throws with the response body as the message.
	 */
	protected <T, G> G send(final String request, String url, T data, Class<G> clazz)
			throws TestEngineFailureException {
		WebTarget target = getWebTarget(url);

		G resp = null;
		Response response = null;
		try {
			log.info("send: url= " + url);
			// JSON logging runs inside the try, so a serialization failure is also reported as a
			// communication timeout.
			log.info("send: " + request + "ing data=" + this.jsonMapper.writeValueAsString(data));
			if (request.equals("POST")) {
				response = target.request().post(Entity.entity(data, MediaType.APPLICATION_JSON));
			} else {
				response = target.request().put(Entity.entity(data, MediaType.APPLICATION_JSON));
			}
		} catch (Exception e) {
			if (response != null) {
				response.close();
			}
			log.error("send: Exception=" + e.getMessage());
			throw new TestEngineFailureException("Test Engine Communications Timeout could not communicate with engine");
		}

		Integer status = response.getStatus();
		if (status != Response.Status.OK.getStatusCode() && status != Response.Status.NO_CONTENT.getStatusCode()) {
			String body = response.readEntity(String.class);
			log.error(request + " failed: status=" + response.getStatus() + ", body=" + body);
			response.close();
			throw new TestEngineFailureException(body);
		} else { // handle some cases: (i) ok; (ii) ok with body; (iii) no-content
			// For Integer the status code itself is returned (for example 204) and no body is
			// read.
			if (clazz == Integer.class) {
				resp = (G) status;
				response.close();
			} else {
				resp = response.readEntity(clazz);
			}
		}

		return resp;
	}

	/**
	 * send a POST or PUT request, only care about the http status returned
	 * 
	 * @param <T>
	 * @param request
	 * @param url
	 * @param data
	 * @return the http status code for the request
	 * @throws TestEngineFailureException
	 */
	protected <T> int send(final String request, String url, T data) throws TestEngineFailureException {
		return send(request, url, data, Integer.class).intValue();
	}

	/**
	 * send GET stats request: the test engine may return status 200 and null entity.
	 * 
	 * @param <T>      returned entity
	 * @param url
	 * @param clazz
	 * @return entity
	 * @throws TestEngineFailureException
	 */
	protected <T> T getStats(String url, Class<T> clazz) throws TestEngineFailureException {
		log.debug("getStats() IN");
		synchronized (this) {
			if (this.testId == 0) {
				return null;
			}
			T stats = null;
			log.info("getStats: url= " + url);
			WebTarget target = getWebTarget(url);
			Response response = null;

			try {
				response = target.request().get();
				int status = response.getStatus();
				// Unlike send, only 200 is accepted here; a 204 fails.
				if (status != Response.Status.OK.getStatusCode()) {
					String msg = "Engine returns error. status=" + status + ", message="
							+ response.readEntity(String.class);
					log.error("getStats: " + msg);
					throw new TestEngineFailureException(msg);
				} else {
					stats = response.readEntity(clazz);
				}
			} catch (Exception e) {
				String msg = "Engine request Exception=" + e.getMessage();
				log.error("getStats: " + msg + " for " + clazz.getName());
				throw new TestEngineFailureException(msg);
			} finally {
				if (response != null) {
					response.close();
				}
			}

			// A 200 response with no entity is also a failure.
			if (stats == null) {
				throw new TestEngineFailureException("Not receive the stats from engine");
			}
			log.debug("getStats() OUT");
			return stats;
		}
	}

	protected void delete(String url) {
		log.info("DELETE url=" + url);
		WebTarget target = getWebTarget(url);
		// The status is ignored and the response is closed at once.
		target.request().delete().close();
	}

	protected static JacksonJaxbJsonProvider buildJaxbJsonProvider() {
		ObjectMapper mapper = new ObjectMapper();
		JacksonJaxbJsonProvider jaxbJsonProvider = new JacksonJaxbJsonProvider(mapper,
				JacksonJaxbJsonProvider.DEFAULT_ANNOTATIONS);
		return jaxbJsonProvider;
	}

	private WebTarget getWebTarget(String resourceName) {
		// No separator is inserted between baseUrl and resourceName; one of them must supply the
		// slash.
		WebTarget webTarget = client.target(baseUrl + resourceName);
		log.debug("URL=" + baseUrl + resourceName);
		return webTarget;
	}
}
