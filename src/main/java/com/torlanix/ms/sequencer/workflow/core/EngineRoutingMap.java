package com.torlanix.ms.sequencer.workflow.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used by WorkflowEngine(s) to setup Routes. ENs are supposed to create
 * a new instance of this object. RouteSetup is executed per "startRoute" and "stopRoute"
 * operation. The "routesMap" stores the route command as a key, and a reference counter
 * that is incremented by "startRoute" and decremented by "stopRoute".
 * The following parameters are used to setup Routes:
 * 	1. Physical Management Interface name
 *  2. Physical Test Interface
 *  3. Physical Test Interface GW
 *  4. IP Address
 *  5. IP Subnet
 *  6. forceSeparationOfMgntVSTestTraffic (false by default).
 */

public class EngineRoutingMap {
	private static final Logger infoLog = LoggerFactory.getLogger(EngineRoutingMap.class);

	private String localMgntIntfName; // Physical interface name used for management
	private String localTestIntfName; // Physical interface name used for test
	private String localTestIntfGateway; // Test interface gateway
	private String localTestIntfsubnetMask; // Test interface subnet mask
	private String localTestIntfIp; // IP used by testInterface on my side.
	private boolean forceSeparationOfMgntVSTestTraffic=false; // By default false.
	private Map routesMap = Collections.synchronizedMap(new HashMap()); // route command -> reference count

	private static String IP_FLUSH_CACHE = "ip route flush cache >/dev/null 2>&1";
	/**
	 * Keep reference of workflow that created
	 */
	private WorkflowBase workflow;
	
	
	public EngineRoutingMap(WorkflowBase workflow) {
		setManagementNetworkInterfaceName(workflow.getManagementNetworkInterfaceName());
		setTestNetworkInterfaceName(workflow.getTestNetworkInterfaceName());
		setTestNetworkInterfaceGateway(workflow.getTestNetworkInterfaceGateway());
		setTestNetworkInterfaceSubnetMask(workflow.getTestNetworkInterfaceSubnetMask());
		setEnableControlPlaneRouting(workflow.getEnableControlPlaneRouting());
		setTestNetworkInterfaceSourceIP(workflow.getTestNetworkInterfaceSourceIP());
		this.workflow=workflow;
	}
	
	private void setManagementNetworkInterfaceName(String intfName) {
		this.localMgntIntfName = intfName;
	}
	private void setTestNetworkInterfaceName(String intfName) {
		this.localTestIntfName = intfName;
	}
	private void setTestNetworkInterfaceGateway(String gwName) {
		this.localTestIntfGateway = gwName;
	}
	private void setTestNetworkInterfaceSubnetMask(String submask) {
		this.localTestIntfsubnetMask = submask;
	}
	private void setEnableControlPlaneRouting(boolean yesno) {
		this.forceSeparationOfMgntVSTestTraffic = yesno;
	}
	private void setTestNetworkInterfaceSourceIP(String ip) {
		this.localTestIntfIp = ip;
	}
	/**
	 * The first start of a command runs it and stores 0; each further identical start adds 1. The
	 * stored value therefore counts extra users. A non-zero exit stores nothing, so the next start
	 * runs the command again.
	 */
	public void startRoute(String localIp, String remoteIp, String subnet) throws Exception {
		infoLog.info("*** startRoute localIp="+localIp+", remoteIp="+remoteIp+", subnet="+subnet+"\n");
		String [] cmdArray = generateAddRouteCommandArray(localIp, remoteIp, subnet);
		StringBuffer sbuf = new StringBuffer();
		for (int i=0;i<cmdArray.length;i++) {
			sbuf.append(" ");sbuf.append(cmdArray[i]);
		}
		String cmdID = sbuf.toString();
		infoLog.debug("*** "+"RouteSetup CMD="+this.localTestIntfIp+"]: \""+cmdID+"\"");
		//
		// Check if need to create a route and increment reference counter by 1
		//
		if (workflow.getName().equals("truespeed")==false && shouldRouteBeSet( remoteIp)== false) {
			infoLog.info("*** "+"NO ROUTE SETUP REQUIRED. IGNORING CMD="+this.localTestIntfIp+"]: \""+cmdID+"\"");
		} else {
			if (routesMap.containsKey(cmdID)) {
				Integer count = (Integer) routesMap.get(cmdID);
				++count;
				routesMap.put(cmdID, count);
			} else {
				String [] cmdInputArray = new String[0];
				int status = execute( cmdArray, cmdInputArray, cmdID);
				if (status == 0) {
					routesMap.put(cmdID, new Integer(0));
				}
			}
		} 
	}
	public void stopRoute(String localIp, String remoteIp, String subnet) throws Exception {
		infoLog.info("*** "+"stopRoute: "+"localIp="+localIp+", remoteIp="+remoteIp+", subnet="+subnet+"\n");
		String [] cmdArray = generateDeleteRouteCommandArray(localIp, remoteIp, subnet);
		StringBuffer sbuf = new StringBuffer();
		for (int i=0;i<cmdArray.length;i++) {
			sbuf.append(" ");sbuf.append(cmdArray[i]);
		}
		String cmdID = sbuf.toString();
		String keyID = cmdID.replaceFirst(" del ", " add "); // startRoute's key
		//
		// Check if need to delete a route and decrement reference counter by 1
		//
		if (workflow.getName().equals("truespeed")==false && shouldRouteBeSet( remoteIp)== false) {
			infoLog.error("*** "+"NO ROUTE SETUP REQUIRED. IGNORING CMD="+this.localTestIntfIp+"]: \""+cmdID+"\"");
		} else {
			//
			// Route Setup is required.--- Check if Route Entry exist.
			//
			if (routesMap.containsKey(keyID)) {
				//
				// Route exist. Decrement counter
				//
				Integer count = (Integer) routesMap.get(keyID);
				// At 0 the entry is removed and the command runs. Above 0 only the count drops.
				if (count<=0) {
					routesMap.remove(keyID);
					String [] cmdInputArray = new String[0];
					execute( cmdArray, cmdInputArray, cmdID);
				} else {
					--count;
					routesMap.put(keyID, count);
				}
			} else {
				//
				// Route DOES NOT EXIST
				//
				String [] cmdInputArray = new String[0];
				// With no entry, the command still runs and its exit code is ignored.
				execute( cmdArray, cmdInputArray, cmdID);
			}
		}
	}
	/**
	 * Returns false when control-plane routing is enabled or when the address is local; otherwise
	 * returns true.
	 */
	protected boolean shouldRouteBeSet(String engineHttpAddr) {
		if (forceSeparationOfMgntVSTestTraffic) {
			infoLog.error("===>"+"shouldRouteBeSet(*1*, Setting 'CONTROL-PLANE-ROUTING=true'), return=false");
			return false;
		}
		if (workflow.isSrcIpLocalHost(engineHttpAddr)) {
			infoLog.error("===>"+"shouldRouteBeSet(4), engineHttpAddr="+engineHttpAddr+" IS THE IPADDRESS of local ENGINE ...no need for route setup), return=false");
			return false;
		}
		infoLog.debug("===>"+"shouldRouteBeSet(5), return=true");
		return true;
	}
	
	/**
	 * On the same subnet the route goes straight out the device; otherwise it goes via the test
	 * gateway. The interface name is cut at the first ':', so "eth1:0" becomes "eth1". A null name
	 * throws NullPointerException, and an empty name throws NoSuchElementException.
	 */
	private String[] generateAddRouteCommandArray(String localIp, String remoteIp, String subnet) throws Exception {
	    try {
	        if (workflow.sameSubnet(localIp, remoteIp, subnet)) {
	            StringTokenizer tok = new StringTokenizer(this.localTestIntfName,":");
	            String testItf= tok.nextToken();
	            infoLog.debug("ORIG INTERFACE="+this.localTestIntfName+", parsed INTERFACE="+testItf);
	            String [] cmdArray = {
	                    "ip",
	                    "route",
	                    "add",
	                    remoteIp,
	                    "dev",
	                    testItf,
	                    "src",
	                    localIp
	                    };
	            return cmdArray;
	        } else {
	            StringTokenizer tok = new StringTokenizer(this.localTestIntfName,":");
	            String testItf= tok.nextToken();
	            infoLog.debug("ORIG INTERFACE="+this.localTestIntfName+", parsed INTERFACE="+testItf
	                    + " Mgmt="+this.localMgntIntfName);
	            String [] cmdArray = {
	                    "ip",
	                    "route",
	                    "add",
	                    remoteIp,
	                    "via",
	                    this.localTestIntfGateway,
	                    "dev",
	                    testItf,
	                    "src",
	                    localIp
	                    };
	            return cmdArray;
	        }
	    } catch (Exception e) {
	        throw e;
	    }
	}

	/**
	 * Builds the same command shape as the add variant with "del"; stopRoute looks up the stored
	 * entry by the add command.
	 */
	private String[] generateDeleteRouteCommandArray(String localIp, String remoteIp, String subnet) throws Exception {
		try {
		    if (workflow.sameSubnet(localIp, remoteIp, subnet)) {
	            StringTokenizer tok = new StringTokenizer(this.localTestIntfName,":");
	            String testItf= tok.nextToken();
	            infoLog.debug("ORIG INTERFACE="+this.localTestIntfName+", parsed INTERFACE="+testItf);

	            String [] cmdArray = {
	                    "ip",
	                    "route",
	                    "del",
	                    remoteIp,
	                    "dev",
	                    testItf,
	                    "src",
	                    localIp
	                    };
	            return cmdArray;
		    } else {
		        StringTokenizer tok = new StringTokenizer(this.localTestIntfName,":");
                String testItf= tok.nextToken();
                infoLog.debug("ORIG INTERFACE="+this.localTestIntfName+", parsed INTERFACE="+testItf
                        + " Mgmt="+this.localMgntIntfName);
                String [] cmdArray = {
                        "ip",
                        "route",
                        "del",
                        remoteIp,
                        "via",
                        this.localTestIntfGateway,
                        "dev",
                        testItf,
                        "src",
                        localIp
                        };
                return cmdArray;
		    }
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * Returns the exit code of the route command. The cache flush runs afterwards whatever that
	 * code was, and the flush's own exit code is ignored.
	 */
	private int execute(String [] cmdArray, String []inputArray, String cmdID) throws Exception {
		try {
			infoLog.info("*** "+"Executing[interface.src_ip="+this.localTestIntfIp+"]: \""+    cmdID+"\"");
			// The array form starts the program without a shell, so arguments are not
			// shell-parsed.
			Process p = Runtime.getRuntime().exec(cmdArray);
			
	        // any error message?
	        StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "ERROR");        
	        
	        // any output?
	        StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "OUTPUT");
	            
	        // Consume the process output
	        errorGobbler.start();
	        // Each output stream is drained on its own thread so the process cannot stall on a
	        // full pipe before waitFor returns.
	        outputGobbler.start();
	        
	        // Handle command inputArray (if required)
	        InputStreamHandler inputHandler = new InputStreamHandler(p.getOutputStream(), inputArray);
	        // The handler closes stdin after writing. With an empty array it only closes it, so
	        // the command sees end of input.
	        inputHandler.start();
	        
	        // wait for the process to finish
	        int rCode = p.waitFor();	        
	        
	        // Flush Cache
	        Process flushP = Runtime.getRuntime().exec(IP_FLUSH_CACHE);
	        flushP.waitFor();
	        return rCode;
		} catch (Exception e) {
			throw e;
		}
	}
}
