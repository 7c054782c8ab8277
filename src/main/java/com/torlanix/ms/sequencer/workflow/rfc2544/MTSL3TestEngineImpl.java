package com.torlanix.ms.sequencer.workflow.rfc2544;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import jdsu.vts.shared.transferobjects.RFC2544Parameters;

//MTSL3TestEngine is a special MultiTenancy version
public class MTSL3TestEngineImpl extends L3TestEngineImpl
{
	private static final WorkflowLogger infoLog=WorkflowLogger.getLogger("MTSL3TestEngineImpl");

	private String routeSourceIp=null;
	private String routeRemoteIp=null;
	private String targetIp=null;

	private MTSEngineRoutingMap routingMap=null;
	private RFC2544Parameters params;

	public MTSL3TestEngineImpl(RFC2544Parameters params, String engineHttpAddr, int engineHttpPort, String workflowId)
	{
		super(params, engineHttpAddr, engineHttpPort, workflowId);
		this.params=params;

		// The test source IP serves as both the route's source and its remote address.
		String testIP=params.getSrcIP();
		String remoteIpAddr=testIP;
		int remotePort=engineHttpPort;

		String subnet=params.getSrcSubnet();
		String gateway=params.getSrcGateway();
    
		// settings for multi-tenancy tests....
		if (RFC2544Workflow.isLocalIpMgmtIp(engineHttpAddr))
		  {
		    targetIp=LOCAL_HOST; // pure LOCALHOST, ROUTES must be setup
			routeSourceIp=testIp;
			routeRemoteIp=remoteIpAddr;
		  }
		else // special "REMOTE" setting case ...no routes needed
		  {
			targetIp=testIp;
		  }
	    
        baseUrl="http://"+targetIp+":"+engineHttpPort+"/restconf";
		infoLog.info("MTSL3TestEngineImpl baseUrl="+baseUrl);

	    if (targetIp.equals(LOCAL_HOST))
	      {
	        infoLog.info("  targIp=LOCALHOST, routeSrcIp="+routeSourceIp+", routeRemIp="+routeRemoteIp);
	      }
	    else
	      {
	        infoLog.info("  targIp="+targetIp+", NO Route Setup");
	      }
	}


	/**
	 * set the route to be able to get results from remote engine
	 * @param workflow
	 */
	@Override
	public synchronized void initialize(RFC2544Workflow workflow) throws TestEngineFailureException
	{
		infoLog.info("initialize()");

		try
		  {
			// Route failures are only logged, so super.initialize always runs.
			if ((routeSourceIp!=null) && (routeRemoteIp!=null))
			  {
				routingMap=new MTSEngineRoutingMap(workflow);
				routingMap.startRoute(routeSourceIp, routeRemoteIp, subnetMask); // setup route to the remote peer
			  }
		  }
		catch(Exception e)
		  {
			infoLog.error("***initialize() EXCEPTION: ", e);
		  }

		super.initialize(workflow);
	}

	@Override
	public void releaseResources()
	{
		infoLog.info("===>MTSL3TestEngineImpl.releaseResources()");

		try
		  {
			// routingMap stays null when initialize did not create it. Same arguments as
			// startRoute.
			if ((routeSourceIp!=null) && (routeRemoteIp!=null) && (routingMap!=null))
			  {
				routingMap.stopRoute(routeSourceIp, routeRemoteIp, subnetMask);
			  }
		  }
		catch(Exception e)
		  {
			infoLog.error("***destroy() EXCEPTION: ", e);
		  }
	}


    /**
     * Return the target IP.  For MTS mode this will be
     * the route source address if targetIP is LOCAL_HOST.
     * @return java.lang.String target IP address
     */
	@Override
	protected String getTargetIP()
    {
    	// When requests go through LOCAL_HOST, the test source IP is reported instead.
    	if (targetIp.equals(LOCAL_HOST))
    	  {
    		return routeSourceIp;
    	  }
    	else
    	  {
    		return targetIp;
    	  }
    }
}
