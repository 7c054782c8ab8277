package com.torlanix.ms.sequencer.workflow.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import jdsu.vts.shared.transferobjects.ClientInfo;
import jdsu.vts.shared.transferobjects.EngineInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for getting clientinfo from VTS device for
 * truespeed workflow: private and public IP of the client and the device
 * type.
 *
 */
public class TestClientInfo {
	private static final Logger log = LoggerFactory
			.getLogger(TestClientInfo.class);
	private ClientInfo clientInfo = null;

	private EngineInfo engineB = null;
	private String scheduleId;

	/**
	 * The %s is filled with the schedule or test id, and the request always goes to port 80 on the
	 * local host.
	 */
	private static final String URL_GET_CLIENT_INFO = "http://127.0.0.1:80/truespeed/testcontroller/rest/v1/%s/clientinfo";

	/**
	 * The schedule id for Truespeed App running on the VTS device.
	 * 
	 * @param id
	 */
	public TestClientInfo(String id, EngineInfo engineB) {
		this.scheduleId = id;
		this.engineB = engineB;
		log.info("TestClientInfo created");
	}

	/**
	 * When engineB is set no request is made and the empty string is returned. The same holds for
	 * the public IP and device type.
	 */
	public String getClientPrivateIp() {
		String clientPrivateIp = "";
		ClientInfo info = engineB == null ? this.getClientInfo() : null;
		if (info != null) {
			clientPrivateIp = info.getClientPrivateIp();
		}
		log.info("ClientPrivateIp: " + clientPrivateIp);
		return clientPrivateIp;
	}

	public String getClientPublicIp() {
		String clientPublicIp = "";
		ClientInfo info = engineB == null ? this.getClientInfo() : null;
		if (info != null) {
			clientPublicIp = info.getClientPublicIp();
		}
		log.info("ClientPublicIp: " + clientPublicIp);
		return clientPublicIp;
	}

	/**
	 * Fetches the device type of the remote terminator ("pc", "vts" or the
	 * lower-cased reported type).
	 * 
	 */
	public String getDeviceType() {
		// "vts client" must be tested before "vts", since it also contains "vts". "VTS Client X"
		// gives "pc", "VTS-1" gives "vts", and anything else is returned lower-cased.
		String deviceType = "";
		ClientInfo info = engineB == null ? this.getClientInfo() : null;
		if (info != null) {
			deviceType = info.getDeviceType().toLowerCase();
			if (deviceType.contains("vts client")) {
				deviceType = "pc";
			} else if (deviceType.contains("vts")) {
				deviceType = "vts";
			}
		}
		log.info("Device Type: " + deviceType);
		return deviceType;
	}

	/**
	 * To get clientInfo from Truespeed App @(devicetype,
	 * clientPrivateIp,clientPublicIp etc)
	 * 
	 * @return ClientInfo
	 */
	private ClientInfo getClientInfo() {
		// The fetched info is cached, so the HTTP request is repeated only while no ClientInfo has
		// been stored.
		if (clientInfo == null) {
			log.info("getClientInfo scheduleId=" + this.scheduleId);
			clientInfo = getClientInfo(this.scheduleId);
			log.info("ClientInfo: " + clientInfo);
		}
		return clientInfo;
	}

	/**
	 * To get client info from remote terminator
	 * 
	 * @param test_id
	 *            The test-id of remote test run under Truespeed app
	 * @return ClientInfo
	 * 
	 */
	public static ClientInfo getClientInfo(String test_id) {

		// Null is returned on a non-200 status or on any exception. Failures are logged, not
		// thrown.
		ClientInfo clientInfo = null;
		try {
			String url = String.format(URL_GET_CLIENT_INFO, test_id);
			log.info(" url to client info get request: " + url);

			// Each call builds its own client, registering a Jackson provider so the JSON body
			// maps to ClientInfo.
			Client client = ClientBuilder.newClient().register(
					getJaxbJsonProvider());
			WebTarget target = client.target(url);
			Response response = target.request().get();

			if (response.getStatus() == Response.Status.OK.getStatusCode()) {
				clientInfo = response.readEntity(ClientInfo.class);
				log.info("ClientInfo : " + clientInfo.toString());
			}
			// Disconnect from the server, the response object and its data are
			// still accessible.
			response.close();

		} catch (Exception e) {
			log.error("Error while getting client info " + e.getMessage());
		}

		return clientInfo;
	}

	/**
	 * To create JaxbJsonProvider with ObjectMapper
	 * 
	 */
	private static JacksonJaxbJsonProvider getJaxbJsonProvider() {
		JacksonJaxbJsonProvider jaxbJsonProvider = new JacksonJaxbJsonProvider();
		ObjectMapper mapper = new ObjectMapper();
		jaxbJsonProvider.setMapper(mapper);
		return jaxbJsonProvider;
	}

}
