/*
 * Layer-3 test engine whose REST address depends on where the engine lives. When the engine's HTTP
 * address is the local management IP, it reaches its REST interface on LOCAL_HOST. In that case it
 * adds a route from the test IP to the remote peer in initialize and removes it in
 * releaseResources through MTSEngineRoutingMap. Otherwise the base URL uses the test IP and no
 * route is managed. Route errors are only logged, so engine initialization continues.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;

public class MTSL3TestEngineImpl extends L3TestEngineImpl
{
	private static final WorkflowLogger infoLog = WorkflowLogger.getLogger ("MTSL3TestEngineImpl");

	/**
	 * The two route IPs are non-null only for a local engine, and that pair alone triggers route
	 * setup and teardown.
	 */
	private String routeSourceIp = null;
	private String routeRemoteIp = null;
	private String targetIp = null;
	private MTSEngineRoutingMap routingMap = null;

	public MTSL3TestEngineImpl (EngineTrafficOriginator engineName, 
			String engineHttpAddr, 
			int engineHttpPort, 
			String testIp, 
			String subnetMask, 
			String gateway, 
			String workflowId, 
			String remoteIpAddr, 
			int remotePort)
	{
		super (engineName, engineHttpAddr, engineHttpPort, testIp, subnetMask, gateway, workflowId, remoteIpAddr, remotePort);

		if (Y1564Workflow.isLocalIpMgmtIp (engineHttpAddr)) 
		{
			targetIp = LOCAL_HOST;
			routeSourceIp = testIp;
			routeRemoteIp = remoteIpAddr;
		} 
		else
		{
			targetIp = testIp;
		}

		baseUrl = "http://" + targetIp + ":" + engineHttpPort + "/restconf";

		infoLog.info ("MTSL3TestEngineImpl(TrafficDirection=" + engineName + "), baseUrl=" + baseUrl);
		if ( targetIp.equals (LOCAL_HOST) )
			infoLog.info ("  targIp=LOCALHOST, routeSrcIp=" + routeSourceIp + ", routeRemIp=" + routeRemoteIp);
		else
			infoLog.info ("  targIp=" + targetIp + ", NO Route Setup");
	} /* constructor */


	@Override
	public synchronized void initialize (int numStreams, Y1564Workflow workflow) throws TestEngineFailureException 
	{
		infoLog.info ("initialize()");

		try 
		{
			if (routeSourceIp != null && routeRemoteIp != null) 
			{
				// Each initialize builds a new routing map, so its reference count starts fresh
				// and replaces any earlier instance.
				routingMap = new MTSEngineRoutingMap (workflow);
				routingMap.startRoute (routeSourceIp, routeRemoteIp, subnetMask);
			}
		} 
		catch (Exception e) 
		{
			infoLog.error ("***initialize() EXCEPTION: ", e);
		}
		// Runs even when route setup failed.
		super.initialize (numStreams, workflow);
	} /* initialize */


	@Override
	public void releaseResources()
	{
		infoLog.info ("===>MTSL3TestEngineImpl.releaseResources()");

		try 
		{
			if (routeSourceIp !=null && routeRemoteIp != null && routingMap != null) 
			{
				routingMap.stopRoute(routeSourceIp, routeRemoteIp, subnetMask);
			}
		} 
		catch (Exception e) 
		{
			infoLog.error ("***destroy() EXCEPTION: ", e);
		}
	} /* releaseResources */

	@Override
	protected String getTargetIP()
	{
		// Both branches return the constructor's testIp, because routeSourceIp is set to testIp in
		// the local case.
		if ( targetIp.equals(LOCAL_HOST) )
			return routeSourceIp;
		else
			return targetIp;
	}
}
