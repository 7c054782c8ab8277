package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.core.StreamGobbler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// ************************************************
// MTSEngineRoutingMap
// - responsible for tracking any MTS specific
//   routes for this MTS Engine, and then setting
//   up and tearing them down as needed.
//
// Routes are added and deleted with the "ip route"
// command, and the route cache is flushed after
// each command.
//
// NOTES:
// =====
//  - No route is set up when CONTROL-PLANE-ROUTING
//    is enabled, or when the remote IP is the
//    local engine's address.
//
//  - Utilities used:
//    StreamGobbler
//    InputStreamHandler
//
// ************************************************
public class MTSEngineRoutingMap
{
	private static final Logger infoLog = LogManager.getLogger ("seqserver");

	// Field Members ========================
	private String localMgntIntfName;
	private String localTestIntfName;
	private String localTestIntfGateway;
	private String localTestIntfsubnetMask;
	private String localTestIntfIp;
	private boolean forceSeparationOfMgntVSTestTraffic = false; 
	/**
	 * The key is the space-joined command array, with a leading space, for example " ip route add
	 * <remote> dev eth0 src <local>". The value is an Integer count of startRoute calls for that
	 * command.
	 */
	private Map routesMap = Collections.synchronizedMap (new HashMap());
	private static String IP_FLUSH_CACHE = "ip route flush cache >/dev/null 2>&1";
	private Y1564Workflow workflow = null;

	/**
	 * Interface settings are read once here. Only the local-host check in shouldRouteBeSet goes
	 * back to the workflow later.
	 */
	public MTSEngineRoutingMap (Y1564Workflow workflow)  
	{
		// Keep Track of the interface names
		setManagementNetworkInterfaceName (workflow.getManagementNetworkInterfaceName());
		setTestNetworkInterfaceName (workflow.getTestNetworkInterfaceName());
		setTestNetworkInterfaceGateway (workflow.getTestNetworkInterfaceGateway());
		setTestNetworkInterfaceSubnetMask (workflow.getTestNetworkInterfaceSubnetMask());
		setEnableControlPlaneRouting (workflow.getEnableControlPlaneRouting());
		setTestNetworkInterfaceSourceIP (workflow.getTestNetworkInterfaceSourceIP());
		this.workflow = workflow;
	} /* constructor */

	private void setManagementNetworkInterfaceName (String intfName) 
	{
		localMgntIntfName = intfName;
	}

	private void setTestNetworkInterfaceName (String intfName) 
	{
		localTestIntfName = intfName;
	}

	private void setTestNetworkInterfaceGateway (String gwName) 
	{
		localTestIntfGateway = gwName;
	}   

	private void setTestNetworkInterfaceSubnetMask (String submask) 
	{
		localTestIntfsubnetMask = submask;
	}

	private void setEnableControlPlaneRouting (boolean yesno) 
	{
		forceSeparationOfMgntVSTestTraffic = yesno; 
	}   

	private void setTestNetworkInterfaceSourceIP (String ip) 
	{
		localTestIntfIp = ip;
	}

	/**
	 * The command string is built before the shouldRouteBeSet check so that the skip message can
	 * still show it.
	 */
	public void startRoute (String localIp, String remoteIp, String subnet) throws Exception
	{
		infoLog.info("*** startRouteSetup localIp=" + localIp + ", remoteIp=" + remoteIp + ", subnet=" + subnet + "\n");

		String[] cmdArray = generateAddRouteCommandArray (localIp, remoteIp, subnet);
		StringBuffer sbuf = new StringBuffer();

		for (int i=0; i<cmdArray.length; i++) 
		{
			sbuf.append(" ");
			sbuf.append(cmdArray[i]);
		}
		String cmdID = sbuf.toString();

		infoLog.info ("*** RouteSetup CMD=" + localTestIntfIp + "]: \"" + cmdID + "\"");

		// NOTE: "shouldRouteBeSet()" determines
		// whether or not the route should be set...
		if (!shouldRouteBeSet (remoteIp))
		{
			infoLog.info ("*** NO ROUTE SETUP REQUIRED. IGNORING CMD=" + localTestIntfIp + "]: \"" + cmdID + "\"");
			return;
		}

		String[] cmdInputArray = new String[0];

		execute (cmdArray, cmdInputArray, cmdID);

		// The add command runs on every call. The first call for a command stores 1 and each later
		// call adds 1.
		if (routesMap.containsKey (cmdID))
		{
			Integer count = (Integer) routesMap.get (cmdID);
			count = count + 1;
			routesMap.put (cmdID, count);
		}
		else
		{
			routesMap.put (cmdID, 1);
		}

	} /* startRoute */

	/**
	 * Skipped entirely when shouldRouteBeSet is false, matching startRoute. With a stored count
	 * the delete runs only when the count reaches 0. For example, a count of 2 is stored as 1 with
	 * no command, and a count of 1 removes the entry and runs the delete. With no entry the delete
	 * runs at once.
	 */
	public void stopRoute (String localIp, String remoteIp, String subnet) throws Exception
	{
		// Check the map's reference count before removing the route,
		// then send the command
		String[] cmdArray = generateDeleteRouteCommandArray (localIp, remoteIp, subnet);
		StringBuffer sbuf = new StringBuffer();

		for (int i=0; i<cmdArray.length; i++) 
		{
			sbuf.append(" ");
			sbuf.append(cmdArray[i]);
		}
		String cmdID = sbuf.toString();

		if (!shouldRouteBeSet (remoteIp)) 
		{
			infoLog.error ("*** NO ROUTE SETUP REQUIRED. IGNORING CMD=" + localTestIntfIp + "]: \"" + cmdID + "\"");
			return;
		} 
		else
		{
			String routeKey = cmdID.replaceFirst (" del ", " add "); // startRoute's key
			if (routesMap.containsKey (routeKey)) 
			{
				Integer count = (Integer) routesMap.get (routeKey);
				count = count - 1;
				// Clamping keeps a bad stored value from going below zero.
				if (count < 0) 
				{
					count = 0;
				}

				if (count == 0)
				{
					routesMap.remove (routeKey);

					String[] cmdInputArray = new String[0];

					execute (cmdArray, cmdInputArray, cmdID);
				}
				else
				{
					routesMap.put (routeKey, count);
				}
			} /* if map contains key */
			else 
			{
				String[] cmdInputArray = new String[0];
				execute (cmdArray, cmdInputArray, cmdID);
			}
		}
	} /* stopRoute */

	/**
	 * Control-plane routing is checked first and wins over the local-host check. Callers pass the
	 * remote IP as engineHttpAddr.
	 */
	protected boolean shouldRouteBeSet (String engineHttpAddr)
	{
		if (forceSeparationOfMgntVSTestTraffic) 
		{
			infoLog.error("===>shouldRouteBeSet(*1*, Setting 'CONTROL-PLANE-ROUTING=true'), return=false");
			return false;
		}
		else if (workflow.isSrcIpLocalHost (engineHttpAddr)) 
		{
			infoLog.error("===>shouldRouteBeSet(4), engineHttpAddr="+engineHttpAddr+" IS THE IPADDRESS of local ENGINE" + " ...no need for route setup), return=false");
			return false;
		}
		else
		{
			infoLog.info("===>shouldRouteBeSet(5), return=true");
			return true;
		}
	} /* shouldRouteBeSet */

	/**
	 * sameSubnet decides between a direct route on the interface and a route via the test gateway.
	 * nextToken throws NoSuchElementException if the interface name is empty or contains only
	 * colons.
	 */
	private String[] generateAddRouteCommandArray (String localIp, String remoteIp, String subnet) throws Exception 
	{
		try 
		{
			if (Y1564Workflow.sameSubnet (localIp, remoteIp, subnet))
			{
				// ADD ROUTE...
				//   ip route add [remote ip addr] dev [intf] src [local ip]
				// localTestIntfName may be something like "eth0:1".  "eth0:1" is what the mts server knows about
				// route-add wants us to strip that off, so that "eth0:1" => "eth0".
				StringTokenizer tok = new StringTokenizer (localTestIntfName, ":");

				String testItf = tok.nextToken();
				infoLog.info ("ORIG INTERFACE=" + localTestIntfName + ", parsed INTERFACE=" + testItf);

				String[] cmdArray = { "ip", "route", "add", remoteIp, "dev", testItf, "src", localIp };
				return cmdArray;
			}
			else
			{
				// ADD ROUTE...
				//   ip route add [remote ip addr] via [gateway] dev [intf] src [local ip]
				// localTestIntfName may be something like "eth0:1".  "eth0:1" is what the mts server knows about
				// route-add wants us to strip that off, so that "eth0:1" => "eth0",
				StringTokenizer tok = new StringTokenizer (localTestIntfName, ":");

				String testItf = tok.nextToken();
				infoLog.info ("ORIG INTERFACE=" + localTestIntfName + ", parsed INTERFACE=" + testItf + " Mgmt=" + localMgntIntfName);

				String[] cmdArray = { "ip", "route", "add", remoteIp, "via", localTestIntfGateway, "dev", testItf, "src", localIp };
				return cmdArray;
			}
		} 
		catch (Exception e) 
		{
			throw e;
		}
	} /* generateAddRouteCommandArray */

	/**
	 * Each delete array matches the add array field for field apart from "del", so it names the
	 * same route.
	 */
	private String[] generateDeleteRouteCommandArray (String localIp, String remoteIp, String subnet) throws Exception 
	{
		try 
		{
			if (Y1564Workflow.sameSubnet (localIp, remoteIp, subnet))
			{
				// DELETE ROUTE...
				//   ip route del [remote ip addr] dev [intf] src [local ip]
				// localTestIntfName may be something like "eth0:1".  "eth0:1" is what the mts server knows about
				// route-del wants us to strip that off, so that "eth0:1" => "eth0".
				StringTokenizer tok = new StringTokenizer (localTestIntfName, ":");

				String testItf = tok.nextToken();
				infoLog.info ("ORIG INTERFACE=" + localTestIntfName + ", parsed INTERFACE=" + testItf);

				String[] cmdArray = { "ip", "route", "del", remoteIp, "dev", testItf, "src", localIp };
				return cmdArray;
			}
			else
			{
				// DELETE ROUTE...
				//   ip route del [remote ip addr] via [gateway] dev [intf] src [local ip]
				// localTestIntfName may be something like "eth0:1".  "eth0:1" is what the mts server knows about
				// route-del wants us to strip that off, so that "eth0:1" => "eth0",
				StringTokenizer tok = new StringTokenizer (localTestIntfName, ":");

				String testItf = tok.nextToken();
				infoLog.info ("ORIG INTERFACE=" + localTestIntfName + ", parsed INTERFACE=" + testItf + " Mgmt=" + localMgntIntfName);

				String[] cmdArray = { "ip", "route", "del", remoteIp, "via", localTestIntfGateway, "dev", testItf, "src", localIp };
				return cmdArray;
			}
		} 
		catch (Exception e) 
		{
			throw e;
		}
	} /* generateDeleteRouteCommandArray */

	/**
	 * Stdout and stderr are drained on separate threads so a full pipe cannot block the child. The
	 * input handler writes inputArray, which callers pass empty. The route cache is flushed after
	 * every command, and the command's exit code is returned. The flush exit code is ignored.
	 */
	private int execute (String[] cmdArray, String[] inputArray, String cmdID) throws Exception 
	{
		try 
		{
			infoLog.info ("*** Executing[interface.src_ip=" + localTestIntfIp + "]: \"" + cmdID + "\"");
			Process p = Runtime.getRuntime().exec (cmdArray);

			// any error message?
			StreamGobbler errorGobbler  = new StreamGobbler(p.getErrorStream(), "ERROR");        
			errorGobbler.start();
			// any output?
			StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "OUTPUT");
			outputGobbler.start();

			// kick off input handling thread
			InputStreamHandler inputHandler = new InputStreamHandler (p.getOutputStream(), inputArray);
			inputHandler.start();

			// Blocks with no timeout until the command exits.
			int rCode = p.waitFor(); // 0 for success, or error code

			// force-flush the Route Cache
			Process flushP = Runtime.getRuntime().exec (IP_FLUSH_CACHE);
			flushP.waitFor();

			return rCode;
		} 
		catch (Exception e) 
		{
			throw e;
		}
	} /* execute */

}    // MTSEngineRoutingMap
