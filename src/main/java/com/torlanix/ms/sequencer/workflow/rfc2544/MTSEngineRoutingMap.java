package com.torlanix.ms.sequencer.workflow.rfc2544;

import com.torlanix.ms.sequencer.workflow.core.StreamGobbler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helper class used to setup ROUTES on local ENGINE, in order to communicate
 * with REMOTE ENGINE.
 *
 */
public class MTSEngineRoutingMap
{
	private static final Logger infoLog = LogManager.getLogger("seqserver");

	private String localMgntIntfName; 				// Management INTERFACE name for LOCAL ENGINE	
	private String localTestIntfName; 				// Test INTERFACE name for LOCAL ENGINE
	private String localTestIntfGateway; 			// Test INTERFACE Gateway configs for LOCAL ENGINE
	private String localTestIntfsubnetMask; 		// Test INTERFACE Subnet MASK configs for LOCAL ENGINE
	private String localTestIntfIp;					// Test INTERFACE IP for LOCAL ENGINE

	private boolean forceSeparationOfMgntVSTestTraffic = false; // OPTIONAL SERVER CONFIG FLAG.... control plane in Managment INTF, test traffic on test INTERFACE


	/**
	 * Lock counts per route: the key is the joined command string built in startRoute/stopRoute,
	 * and the value is an Integer count.
	 */
	private Map routesMap = Collections.synchronizedMap(new HashMap());

    private static String IP_FLUSH_CACHE = "ip route flush cache >/dev/null 2>&1";

    
    private RFC2544Workflow workflow;
    
    
	/**
	 * Copies the workflow's interface, gateway, mask and flag values once. Later changes on the
	 * workflow are not seen, except through the sameSubnet and isSrcIpLocalHost calls.
	 */
	public MTSEngineRoutingMap(RFC2544Workflow workflow)
	{
		setManagementNetworkInterfaceName(workflow.getManagementNetworkInterfaceName());
		setTestNetworkInterfaceName(workflow.getTestNetworkInterfaceName());
		setTestNetworkInterfaceGateway(workflow.getTestNetworkInterfaceGateway());
		setTestNetworkInterfaceSubnetMask(workflow.getTestNetworkInterfaceSubnetMask());
		setEnableControlPlaneRouting(workflow.getEnableControlPlaneRouting());
		setTestNetworkInterfaceSourceIP(workflow.getTestNetworkInterfaceSourceIP());
		this.workflow=workflow;
	}
	

	private void setManagementNetworkInterfaceName(String intfName)
	{
		localMgntIntfName=intfName; // "eth0"
	}


	private void setTestNetworkInterfaceName(String intfName)
	{
		localTestIntfName=intfName; // "eth0"
	}


	private void setTestNetworkInterfaceGateway(String gwName)
	{
		localTestIntfGateway=gwName;
	}


	private void setTestNetworkInterfaceSubnetMask(String submask)
	{
		localTestIntfsubnetMask=submask; // "255.255.255.0"
	}


	private void setEnableControlPlaneRouting(boolean yesno)
	{
		forceSeparationOfMgntVSTestTraffic=yesno;
	}

    
	private void setTestNetworkInterfaceSourceIP(String ip)
	{
		localTestIntfIp=ip;
	}

	/**
	 * Start a ROUTE for transmitting traffic to remoteIp.
	 * Add the route and increment its lock counter.
	 * @param localIp = for new route setting, the "src" IP source field in the command
	 * @param remoteIp = REMOTE ADDRESS to communicate with
	 * @param subnet = subnet used for determining "same-subnet" vs "via gateway".
	 * @throws Exception 
	 */
	public void startRoute(String localIp, String remoteIp, String subnet) throws Exception
	{
		infoLog.info("*** startRouteSetup localIp="+localIp+", remoteIp="+remoteIp+", subnet="+subnet+"\n"); 
		// The command is built before the shouldRouteBeSet check so it can be logged in both
		// cases. A missing or empty test interface name therefore throws even when no route would
		// be set.
		String[] cmdArray=generateAddRouteCommandArray(localIp, remoteIp, subnet);
		StringBuffer sbuf=new StringBuffer();
		for(int i=0; i<cmdArray.length; i++)
		  {
			sbuf.append(" ");
			sbuf.append(cmdArray[i]);
		  }

		String cmdID=sbuf.toString(); // used as ID into lock-count map 
		infoLog.info("*** RouteSetup CMD="+localTestIntfIp+"]: \""+cmdID+"\"");

		// check if we really need to setup a REMOTE ROUTE
		if (!shouldRouteBeSet(remoteIp))
		  {
			infoLog.info("*** NO ROUTE SETUP REQUIRED. IGNORING CMD="+localTestIntfIp+"]: \""+cmdID+"\"");
			return;
		  }
		
		String[] cmdInputArray=new String[0];
		// The count below is raised whatever exit code the command returns.
		execute(cmdArray, cmdInputArray, cmdID);
		if (routesMap.containsKey(cmdID))
		  {
			Integer count=(Integer)routesMap.get(cmdID);
			count+=1;
			routesMap.put(cmdID, count);
		  }
		else
		  {
			routesMap.put(cmdID, new Integer(1));
		  }
	}


	/**
	 * Stop transmitting traffic to remoteIp.
	 * Decrement the lock count and remove the route when it reaches 0
	 * (or when the route was never counted).
	 * @param localIp = for new route setting, the "src" IP source field in the command
	 * @param remoteIp = REMOTE ADDRESS to communicate with
	 * @param subnet = subnet used for determining "same-subnet" vs "via gateway".
	 * @throws Exception 
	 */
	public void stopRoute(String localIp, String remoteIp, String subnet) throws Exception
	{
		String[] cmdArray=generateDeleteRouteCommandArray(localIp, remoteIp, subnet);
		StringBuffer sbuf=new StringBuffer();
		for(int i=0; i<cmdArray.length; i++)
		  {
			sbuf.append(" ");
			sbuf.append(cmdArray[i]);
		  }
		// cmdID holds "del" where startRoute's key holds "add"; routeID is startRoute's key.
		String cmdID=sbuf.toString();
		String routeID=cmdID.replaceFirst(" del ", " add "); // used as ID into lock-count map 

		// check if we REALLY NEED TO DELETE THE ROUTE FIRST !
		if (!shouldRouteBeSet(remoteIp))
		  {
			infoLog.error("*** NO ROUTE SETUP REQUIRED. IGNORING CMD="+localTestIntfIp+"]: \""+cmdID+"\"");
			return;
		  }

		// check on UN-matched START/STOP Route requests
		if (routesMap.containsKey(routeID))
		  {
			Integer count=(Integer)routesMap.get(routeID);
			count-=1;
			if (count<0)
			  {
				count=0; // user supposed to MATCH "start"/"stop" calls, but just in case, do not try to delete route more than once
			  }

			if (count==0)
			  {
				// The entry is dropped before the delete runs, so a failing delete still clears
				// the count.
				routesMap.remove(routeID);
				// then delete the route
				String[] cmdInputArray=new String[0];
				execute(cmdArray, cmdInputArray, cmdID);
			  }      
			else
			  {
				routesMap.put(routeID, count);
			  }
		  }
		else
		  {
			// route not counted: delete it anyway
			String[] cmdInputArray=new String[0];
			execute(cmdArray, cmdInputArray, cmdID);
		  }
	}

	
	/**
	 * Utility method to determine if special route have to be setup
	 * It makes NO SENSE TO SET THE REMOTE ROUTE IF THE IP ADDRESSES ARE BOTH LOCAL-HOST!
	 * @param engineHttpAddr -- LOCAL or REMOTE ENGINE address TO SETUP ROUTE for
	 * @return true if special route required
	 */
	protected boolean shouldRouteBeSet(String engineHttpAddr)
    {
		// Checked first: with the flag on, no route is ever added or removed, whatever the
		// address.
		if (forceSeparationOfMgntVSTestTraffic) // active ONLY if flags says so...
		  {
			infoLog.error("===>shouldRouteBeSet(*1*, Setting \'CONTROL-PLANE-ROUTING=true\'), return=false");
		    return false;
		  }

		if (workflow.isSrcIpLocalHost(engineHttpAddr))
		  {
			infoLog.error("===>shouldRouteBeSet(4), engineHttpAddr="+engineHttpAddr+" IS THE IPADDRESS of local ENGINE ...no need for route setup), return=false");
			return false;
		  }

		infoLog.info("===>shouldRouteBeSet(5), return=true");
        return true;
    }


	/**
	 * returns the array or arguments to use in the "ip route add" command
	 * @param localIp = for new route setting, the "src" IP source field in the command
	 * @param remoteIp = REMOTE ADDRESS/or LOCALHOST to communicate with
	 * @param subnet = subnet used for determining "same-subnet" vs "via gateway".
	 * @return array of tokens (change according to sub-net or via gateway)
	 * @throws Exception 
	 */
	private String[] generateAddRouteCommandArray(String localIp, String remoteIp, String subnet) throws Exception
	{
		try
		  {
			// The direct form ("dev") is chosen when the peer is on the test interface's subnet.
			// Otherwise the route goes "via" the configured test gateway.
			if (workflow.sameSubnet(localIp, remoteIp, subnet)) // should be straight route if your destination and gateway are in your same subnet
			  {
				// Keeps only the part before the first ':', e.g. "eth1:0" gives "eth1". An empty
				// name makes nextToken throw NoSuchElementException.
				StringTokenizer tok=new StringTokenizer(localTestIntfName, ":");
				String testItf=tok.nextToken();
				infoLog.info("ORIG INTERFACE="+localTestIntfName+", parsed INTERFACE="+testItf);
				String[] cmdArray=
				{
						"ip", "route", "add", remoteIp, "dev", testItf, "src", localIp
				};
				return cmdArray;
			  }
			else
			  {
				StringTokenizer tok=new StringTokenizer(localTestIntfName, ":");
				String testItf=tok.nextToken();
				infoLog.info("ORIG INTERFACE="+localTestIntfName+", parsed INTERFACE="+testItf+" Mgmt="+localMgntIntfName);
				String[] cmdArray=
				{
						"ip", "route", "add", remoteIp, "via", localTestIntfGateway, "dev", testItf, "src", localIp
				};
				return cmdArray;
			  }
		  }
		catch(Exception e)
		  {
			throw e;
		  }
	}



	/**
	 * returns the array or arguments to use in the "ip route del" command
	 * @param localIp = for new route setting, the "src" IP source field in the command
	 * @param remoteIp = REMOTE ADDRESS/or LOCALHOST to communicate with
	 * @param subnet = subnet used for determining "same-subnet" vs "via gateway".
	 * @return array of tokens
	 * @throws Exception 
	 */
	private String[] generateDeleteRouteCommandArray(String localIp, String remoteIp, String subnet) throws Exception
	{
		try
		  {
			// The delete mirrors the add token for token apart from "del". The subnet result and
			// the gateway must match those used at add time for the same route to be removed.
			if (workflow.sameSubnet(localIp, remoteIp, subnet)) // should be straight route if your destination and gateway are in your same subnet
			  {
				StringTokenizer tok=new StringTokenizer(localTestIntfName, ":");
				String testItf=tok.nextToken();
				infoLog.info("ORIG INTERFACE="+localTestIntfName+", parsed INTERFACE="+testItf);
				String[] cmdArray=
				{
						"ip", "route", "del", remoteIp, "dev", testItf, "src", localIp
				};
				return cmdArray;
			  }
			else
			  {
				StringTokenizer tok=new StringTokenizer(localTestIntfName, ":");
				String testItf=tok.nextToken();
				infoLog.info("ORIG INTERFACE="+localTestIntfName+", parsed INTERFACE="+testItf+" Mgmt="+localMgntIntfName);
				String[] cmdArray=
				{
						"ip", "route", "del", remoteIp, "via", localTestIntfGateway, "dev", testItf, "src", localIp
				};
		    
				return cmdArray;
			  }
		  }
		catch(Exception e)
    	  {
			throw e;
    	  }
	}


	/**
	 * execute the command.
	 * @return the return code
	 * @throws Exception
	 */
	private int execute(String[] cmdArray, String[] inputArray, String cmdID) throws Exception
	{
		try
    	  {
			infoLog.info("*** Executing["+"interface.src_ip="+localTestIntfIp+"]: \""+cmdID+"\"");
			Process p=Runtime.getRuntime().exec(cmdArray);
			// stderr and stdout are drained on their own threads so the child cannot block on a
			// full pipe before waitFor returns.
			StreamGobbler errorGobbler=new StreamGobbler(p.getErrorStream(), "ERROR");
			errorGobbler.start();
			StreamGobbler outputGobbler=new StreamGobbler(p.getInputStream(), "OUTPUT");
			outputGobbler.start();
		  
			// Feeds inputArray to the child's stdin. All callers here pass an empty array.
			InputStreamHandler inputHandler=new InputStreamHandler(p.getOutputStream(), inputArray);
			inputHandler.start();
		    
			// Blocks until the ip command exits. Only this exit code is returned; the flush's code
			// is ignored.
			int rCode=p.waitFor();
    
			// EXECUTE ANOTHER COMMAND TO FLUSH THE ROUTE CACHE AFTER CHANGING ROUTES
			Process flushP=Runtime.getRuntime().exec(
					IP_FLUSH_CACHE);
			flushP.waitFor();

			return rCode;
    	  }
		catch(Exception e)
		  {
			throw e;
		  }
	}
}
