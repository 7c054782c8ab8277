/*
 * A SystemState report that adds overall CPU utilization as a percentage and free memory, both
 * zero until set.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("CpuState")
public class CpuState extends SystemState
{
	// Overall CPU utilization as a %
	private double cpuUsage = 0.0;
	
	// Available (free) memory
	private float memFree = 0;

	public double getCpuUsage() 
	{
		return cpuUsage;
	}
	public void setCpuUsage(double cpuUsage) 
	{
		this.cpuUsage = cpuUsage;
	}
	public float getMemFree() 
	{
		return memFree;
	}
	public void setMemFree(float memFree) 
	{
		this.memFree = memFree;
	}	
}
