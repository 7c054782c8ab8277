/*
 * Read-only result of a client information query. Jackson fills the three private fields from JSON
 * keys named like them, which works because each field has a public getter. Any other keys are
 * dropped.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * What the TrueSpeed test controller reports about the client of a test (.../clientinfo): its
 * private and public IP and its device type. Read by a Jackson 2 provider.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientInfo {

	/**
	 * There are no setters and no constructor arguments, so an instance gets values only by being
	 * read from JSON. Any key absent from the JSON leaves its field null.
	 */
	private String clientPrivateIp;
	private String clientPublicIp;
	private String deviceType;

	public String getClientPrivateIp() {
		return clientPrivateIp;
	}

	public String getClientPublicIp() {
		return clientPublicIp;
	}

	public String getDeviceType() {
		return deviceType;
	}

	@Override
	public String toString() {
		return "ClientInfo [clientPrivateIp=" + clientPrivateIp + ", clientPublicIp=" + clientPublicIp
				+ ", deviceType=" + deviceType + "]";
	}
}
