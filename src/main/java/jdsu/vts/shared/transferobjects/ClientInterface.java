/*
 * Read-only description of one network interface. Jackson fills it from JSON keys named like its
 * fields. With no setters, every value comes from the JSON, and any absent key leaves its field
 * null.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One network interface of a client engine's system, as listed in its ProcState. The buffer
 * sizes are kept as reported.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientInterface
{
	/**
	 * Extra details in the report are skipped, so new keys from the sender do not break reading.
	 */
	private String interfaceName;
	private String hostIp;
	private String transmitBuffers;
	private String receiveBuffers;

	public String getInterfaceName()
	{
		return interfaceName;
	}
	public String getHostIp()
	{
		return hostIp;
	}
	public String getTransmitBuffers()
	{
		return transmitBuffers;
	}
	public String getReceiveBuffers()
	{
		return receiveBuffers;
	}
}
