/*
 * Adds a client engine's CPU, OS, memory and process details to the SystemState it extends,
 * exposed only through getters. No method here assigns any field, so the lists stay null and the
 * numbers zero unless something outside these methods sets them.
 */
package jdsu.vts.shared.transferobjects;

import java.util.List;

/**
 * Processes, network interfaces and platform of a client engine's system.
 */
public class ProcState extends SystemState
{
	// Descriptions of the running processes
	private List<String> processDescripts;

	// Network interfaces of the system
	private List<ClientInterface> interfaces;

	private int cpuNum;
	private String cpuModel;
	private String cpuVendor;
	private String osName;
	private String osVersion;
	private String osArch;
	private String hostName;

	// Total memory
	private long ramTotal;

	// Number of running processes
	private int processes;

	/**
	 * Returns the held list itself, so a caller's changes to it show up in this object.
	 */
	public List<String> getProcessDescripts()
	{
		return processDescripts;
	}
	public List<ClientInterface> getInterfaces()
	{
		return interfaces;
	}
	public int getCpuNum()
	{
		return cpuNum;
	}
	public String getCpuModel()
	{
		return cpuModel;
	}
	public String getCpuVendor()
	{
		return cpuVendor;
	}
	public String getOsName()
	{
		return osName;
	}
	public String getOsVersion()
	{
		return osVersion;
	}
	public String getOsArch()
	{
		return osArch;
	}
	public String getHostName()
	{
		return hostName;
	}
	/**
	 * Held as a long, so totals above 2147483647 fit; the unit is not fixed here.
	 */
	public long getRamTotal()
	{
		return ramTotal;
	}
	public int getProcesses()
	{
		return processes;
	}
}
