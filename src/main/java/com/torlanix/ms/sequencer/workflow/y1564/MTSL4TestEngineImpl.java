/*
 * Layer-4 variant of the local-or-remote engine setup. It reports layer L4, so LoopController
 * waits for transmit readiness before the loop-up. When the engine's HTTP address is the local
 * management IP, REST calls go to LOCAL_HOST. A route from the test IP to the remote peer is added
 * in initialize and removed in releaseResources through MTSEngineRoutingMap. For a remote engine,
 * the base URL uses the test IP and no route is touched. Route exceptions are logged and
 * swallowed.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;

public class MTSL4TestEngineImpl extends L3TestEngineImpl
{
	private static final WorkflowLogger infoLog = WorkflowLogger.getLogger ("MTSL4TestEngineImpl");

	/**
	 * Non-null only for a local engine; initialize and releaseResources act on routes only when
	 * both are set.
	 */
	private String routeSourceIp = null;
	private String routeRemoteIp = null;
	private String targetIp = null;
	private MTSEngineRoutingMap routingMap = null;

	public MTSL4TestEngineImpl (EngineTrafficOriginator engineName, 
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

		infoLog.info ("MTSL4TestEngineImpl(TrafficDirection=" + engineName + "), baseUrl=" + baseUrl);
		if (targetIp.equals (LOCAL_HOST))
			infoLog.info ("  targIp=LOCALHOST, routeSrcIp=" + routeSourceIp + ", routeRemIp=" + routeRemoteIp);
		else
			infoLog.info("  targIp=" + targetIp + ", NO Route Setup");
	} /* constructor */


	@Override
	public synchronized void initialize (int numStreams, Y1564Workflow workflow) throws TestEngineFailureException 
	{
		infoLog.info ("initialize()");

		try 
		{
			if (routeSourceIp != null && routeRemoteIp != null) 
			{
				// A new map per initialize means the route's reference count is tracked only
				// within this instance.
				routingMap = new MTSEngineRoutingMap (workflow);
				routingMap.startRoute (routeSourceIp, routeRemoteIp, subnetMask);
			}
		} 
		catch (Exception e) 
		{
			infoLog.error ("***initialize() EXCEPTION: ", e);
		}
		// The parent initialization proceeds even if the route could not be added.
		super.initialize (numStreams, workflow);
	} /* initialize */

	@Override
	public CreateEngineTest.Layer getLayerSetting() 
	{
		// Any value other than L2 makes LoopController poll txReady instead of the fixed 5 s wait.
		return CreateEngineTest.Layer.L4;
	}


	@Override
	public void releaseResources() 
	{
		infoLog.info ("===>MTSL4TestEngineImpl.releaseResources()");

		try 
		{
			if (routeSourceIp !=null && routeRemoteIp != null && routingMap != null) 
			{
				// routingMap is null if initialize was never called or the engine is remote, and
				// then nothing is removed.
				routingMap.stopRoute (routeSourceIp, routeRemoteIp, subnetMask);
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
		// Both branches yield the constructor's testIp, since routeSourceIp holds testIp in the
		// local case.
		if (targetIp.equals (LOCAL_HOST))
			return routeSourceIp;
		else
			return targetIp;
	}
}
