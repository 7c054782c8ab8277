package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.model.TaskCapabilitiesTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesActionTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.model.TaskStateTemplate;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdsu.vts.shared.transferobjects.EngineInfo;
import jdsu.vts.shared.transferobjects.L1BertParameters;
import jdsu.vts.shared.transferobjects.ParameterBase;
import jdsu.vts.shared.transferobjects.RFC2544Parameters;
import jdsu.vts.shared.transferobjects.RunInfo;
import jdsu.vts.shared.transferobjects.SystemProperties;
import jdsu.vts.shared.transferobjects.SystemSnapshot;
import jdsu.vts.shared.transferobjects.UpgradeParameters;
import jdsu.vts.shared.transferobjects.WorkflowResults;
import jdsu.vts.shared.transferobjects.WorkflowState;
import jdsu.vts.shared.transferobjects.WorkflowStatusUpdate;
import jdsu.vts.shared.transferobjects.Y1564Parameters;

/**
 * WorkflowBase provides a default implementation of a {@link Workflow} with a
 * number of useful features. These include (1) {@link WorkflowState} machine,
 * (2) {@link WorkflowLogger}. Classes that extend this class must meet a
 * contract of initializable, runnable, stoppable, and clearable.
 *
 */
public abstract class WorkflowBase implements Workflow 
{
	/**
	 * Cached MTS model shared by every workflow. An empty value means it has not been looked up
	 * yet, so an empty result from MTSUtils is looked up again on the next call.
	 */
	private static String model = "";
	/**
	 * Whether this test set is a MAP-2100, read once from the model when the class loads.
	 */
	public static final boolean isMAP2100 = "MAP-2100".equals(getModel());
    private WorkflowLogger log;
    private WorkflowState state = new WorkflowState();
    private ResultCollection results;
    private ResultCollection systemSnapshots;
    private String id;
    private String name;
    private Object parameters;
    private Date startTime;
    private Date lastCompletionTime;
    private HashMap<String, RunInfo> resultsConfig;
    private int phyId = 1;
    private String speed = "10G";
    private String appName = "";
    /**
     * These two are static, so the instance setters below change them for every workflow in the
     * process, not just this one.
     */
    protected static  String managementInterfaceName = "eth0";
    protected static  String networkInterfaceManagementIP = "0.0.0.0";
    protected String networkInterfaceName = "fpeth0:0";
    protected String networkInterfaceSrcIP = "";
    protected String networkInterfaceSubnetMask = "";
    protected String networkInterfaceGateWay = "";
    protected boolean isControlPlaneRoutingEnabled = false;
    protected boolean isSecondary = false;
    /**
     * Default result interval, used when a results configuration gives none.
     */
    private final String oneStr = "1";
  
   
    /*
     * Constructor
     */
    public WorkflowBase(String id, String name) 
    {
        this.id = id;
        this.name = name;
        this.results = new ResultCollection();
        this.systemSnapshots = new ResultCollection();
        this.log = WorkflowLogger.getLogger("WorkflowBase");
        this.startTime = null;
        this.lastCompletionTime = null;
        this.resultsConfig = new HashMap<String, RunInfo>();
        this.state.setLog(log);
    }

    @Override
    public String getId() 
    {
        return id;
    }

    @Override
    public String getName() 
    {
        return name;
    }

    @Override
    public Object getParameters() 
    {
        return parameters;
    }

    @Override
    public void setState(WorkflowState.State state) 
    {
        this.state.setState(state);
    }

    @Override
    public WorkflowState.State getState() 
    {
        return state.getState();
    }

    @Override
    public void setErrorMessage(String errorMessage) 
    {
        state.setErrorMessage(errorMessage);
    }

    @Override
    public String getErrorMessage() 
    {
        return state.getErrorMessage();
    }

    /**
     * Output progress of the workflow's run method.  This action
     * should only be performed from within the context of the
     * workflow's run method otherwise behavior is undefined.
     *
     * @param name the name of the progress event
     * @param value the data related to the progress event
     */
	public void outProgress(String name, Object value) 
    {
        getLog().info("outProgress " + name + "=" + value);
        state.outProgress(name, value);
    }
    
    /*
     * Get the MTS model, looked up once and then cached.
     */
    public static String getModel()
    {
    	// Only the first call with a non-empty result reaches MTSUtils; later calls return the
    	// cached value.
    	if (model.isEmpty())
    		model = MTSUtils.getModel();
    	return model;
    }

    public String getModelName()
    {
    	return getModel();
    }

    /**
     * Capabilities of a task type from its port sections in system.properties: each section
     * "<task>_p1." and "<task>_p2." with properties becomes one JSON object, with the section prefix
     * removed from its keys, in the "list" entry. Sections without properties are left out.
     */
    public static TaskCapabilitiesTemplate getCapabilities(String task)
    {
    	TaskCapabilitiesTemplate capabilities = new TaskCapabilitiesTemplate();
    	capabilities.setTask(task);
    	String capabilitiesList = "";
    	for (int i = 1; i < 3; i++)
    	{
    		String section = task + "_p" + String.valueOf(i) + ".";
    		Map<String, String> props = SystemProperties.getAllProperties(section);
    		String sectionProperties = "";
    		for (String key : props.keySet())
    		{
    			sectionProperties += (sectionProperties.isEmpty() ? "{" : ",") + "\"" + key.replace(section, "") + "\":\"" + props.get(key) + "\"";
    		}
    		if (!sectionProperties.isEmpty())
    		{
    			capabilitiesList += (capabilitiesList.isEmpty() ? "[" : ",") + sectionProperties + "}";
    		}
    	}
    	if (!capabilitiesList.isEmpty())
    	{
    		capabilities.put("list", capabilitiesList + "]");
    	}
    	return capabilities;
    }
    
    public int getPhyId() 
    {
    	return phyId;
    }
    @Override
    public void setPhyId(int phyId) 
    {
        this.phyId = phyId;
    }
   
    public String getSpeed()
    {
    	return speed;
    }
    
    @Override
    public void setSpeed(String speed)
    {
    	this.speed = speed;
    }
    
    /**
     * Takes the schedule number from an id shaped like "66890789:::21-1:::y1564", giving "21". A
     * secondary workflow gets one less, so "20". Any other id shape gives "".
     */
    public String getPrimaryTestId()
    {
    	String workflowId = ""; // will be set later.
    	String[] idS = id.split(":::"); // 66890789:::21-1:::y1564
        if ((idS != null) && (idS.length == 3))
        {
        	String schRun = idS[1]; // 21-1
        	String[] schRunS = schRun.split("-"); // "21", "1"
        	if ((schRunS != null) && (schRunS.length == 2))
        	{
        		workflowId = schRunS[0];
        	} // if
        } // if
        
        if (isSecondary == true)
        {
        	// When the id did not match, workflowId is "" here and parseInt throws
        	// NumberFormatException.
        	int idInt = Integer.parseInt(workflowId);
        	workflowId = String.valueOf(idInt-1);
        }
        return workflowId;
    } // getPrimaryTestId
    
    @Override
    public void addResultsConfig(String id, String task, List<TaskResultsConfigurationTemplate> resultsList) 
    {
    	// resultsList must not be null; its size is read before the loop.
    	getLog().info("addResConf id " + id + " task " + task + " size " + resultsList.size());
    	for (TaskResultsConfigurationTemplate trConfig : resultsList)
    	{
    		getLog().info( " ResType " + trConfig.getResultType() + " Interval " + trConfig.getInterval() 
       		 + " Channel " + trConfig.getChannel());
      
    		// Default the interval to 1 when none is given
    		if (trConfig.getInterval() == null)
    			trConfig.setInterval(this.oneStr);
    		
    		// RunInfo(String resType, String id, int interval, int channel, String taskName)
    		RunInfo ri = new RunInfo(trConfig.getResultType(), id, Integer.parseInt(trConfig.getInterval()), trConfig.getChannel(), task);
    		// Entries are keyed by result type only, so a later entry with the same type replaces
    		// an earlier one, even from another task.
    		setRunInfo(trConfig.getResultType(), ri);
    	} 
    }
    
    @Override
    public void setRunInfo(String rt, RunInfo info)
    {
    	// A null type or info is dropped without notice.
    	if ((resultsConfig != null) && (rt != null) && (info != null))
    		resultsConfig.put(rt, info);
    } // setRunInfo
    
    @Override
    public RunInfo getRunInfo(String rt)
    {
    	if ((resultsConfig != null) && (rt != null))
    		return resultsConfig.get(rt);
    	else
    		return null;
   }
    
    public void printRunInfo()
    {
    	if (resultsConfig != null)
    	{   
    		getLog().info("ResConf size " + resultsConfig.size());
    		for (Map.Entry<String, RunInfo> entry : resultsConfig.entrySet()) 
    		{
    			RunInfo ri = entry.getValue();
    			getLog().info( "ResConf " + entry.getKey() + " resT " + ri.getResType() + 
    					" chan " + ri.getChannel() + " tName " + ri.getTaskName() );
    		}
    	} 
    }

    @Override
    public List<WorkflowResults> getWorkflowResults(int index) 
    {
        // -1 asks for every saved result; any other index is passed to tailFrom.
        if (index == -1) 
        {
            return results.getAll();
        } else 
        {
            return results.tailFrom(index);
        }
    }

    @Override
    public List<WorkflowResults> getSystemSnapshots() 
    {
        return systemSnapshots.getAll();
    }

    @Override
    public void run() throws InterruptedException, WorkflowAbortedException, ResourceInitializationException 
    {
        /*
         * Clear existing results
         */
        clearResults();

        /*
         * Let workflow runtime myRun method handle state
         * changes until execution completes or aborted.
         */
        startTime = new Date();
        
        // On failure a status result is saved before the exception is rethrown. An abort gives
        // "TEST_ABORTED_<message>", an interrupt gives plain "TEST_ABORTED", and anything else
        // gives "TEST_ABORTED_INTERNAL_SERVER_ERROR".
        try 
        {
            myRun();
        } catch (Exception e) 
        {
        	System.out.println(e);
        	e.printStackTrace();
            String statusMessage = "TEST_ABORTED";
            if (e instanceof WorkflowAbortedException) 
            {
                WorkflowAbortedException abortedException
                        = (WorkflowAbortedException) e;
                statusMessage = statusMessage + "_" + abortedException.getMessage();
            } else if (!(e instanceof InterruptedException)) 
            {
                statusMessage = statusMessage + "_INTERNAL_SERVER_ERROR";
            }
            // If saving the status throws, that exception is the one that leaves run, not the
            // original.
            updateStatus(statusMessage);
            // Rethrowing the caught Exception compiles because the try block can only throw the
            // checked exceptions that run declares.
            throw e;
        } finally 
        {
            // This runs after success as well as failure, so myAbort serves as cleanup after every
            // run. An exception from myAbort replaces any exception already leaving run.
            lastCompletionTime = new Date();
            myAbort();
        }
    }

    @Override
    public Date getStartTime() 
    {
        return startTime;
    }

    @Override
    public void setStartTime(Date startTime) 
    {
        this.startTime = startTime;
    }

    @Override
    public Date getLastCompletionTime() 
    {
        return lastCompletionTime;
    }

    @Override
    public TaskStateTemplate getTaskState() 
    {
        TaskStateTemplate tsTemp = new TaskStateTemplate();
        tsTemp.setId(getId());
        tsTemp.setState(state.getTaskStatus());
        String message = state.getMessage();
        tsTemp.setMessage(message);
        getLog().info("TaskStateTemplate: message=" + message);

        // Times are sent as whole seconds since the epoch; 1,700,000,123,456 ms becomes
        // 1,700,000,123. 0 means the workflow has not started yet.
        Integer secs = (getStartTime() != null) ? (int) (getStartTime().getTime() / 1000L) : 0;
        tsTemp.setStartTime(secs);
        Date lcTime = getLastCompletionTime();
        if (lcTime != null) 
        {
            Integer lcTimeSecs = (int) (lcTime.getTime() / 1000L);
            tsTemp.setLastCompletionTime(lcTimeSecs);
        } else 
        {
            // 0 means no run has completed yet.
            tsTemp.setLastCompletionTime(0);
        }
        return tsTemp;
    }

    @Override
    public TaskResourcesTemplate getTaskResources() 
    {
        return new TaskResourcesTemplate();
    }

    /**
     * Checks the resources of each task in use with checkResources(HashMap) and returns the first
     * conflict, or null when there is none.
     */
    @Override
    public String checkResources(List<TaskResourcesActionTemplate> usedResources) 
    {
        for (TaskResourcesActionTemplate usedTaskResources : usedResources) 
        {
            String error = checkResources(usedTaskResources.getTaskResources());
            if (error != null) 
            {
                return error;
            }
        }
        return null;
    }

    /**
     * Checks the resources of one task in use. No conflict unless a workflow says otherwise.
     */
    public String checkResources(HashMap<String, Object> listTaskRes) 
    {
        return null;
    }

    /**
     * Custom implementation of Workflow runtime
     *
     * @throws InterruptedException thrown if the run is interrupted
     * @throws WorkflowAbortedException thrown if the run was aborted for a
     * reason other than being interrupted
     */
    protected abstract void myRun()
            throws InterruptedException,
            WorkflowAbortedException, ResourceInitializationException;

    /**
     * Custom implementation for aborting a currently running workflow.
     *
     * @throws InterruptedException thrown if the stop is interrupted
     * @throws WorkflowAbortedException thrown if the stop was aborted for a
     * reason other than being interrupted
     */
    protected abstract void myAbort()
            throws InterruptedException, WorkflowAbortedException;

    /**
     * Custom implementation for clearing a stopped workflow. This should
     * produce similar runtime results as calling this workflow in
     * myRun or myAbort. 
     */
    protected abstract void myClear();

    /**
     * Save results to internal test result store.
     *
     * @param workflowResults test results to be saved
     * @throws WorkflowAbortedException if a workflow is aborted
     */
    protected void saveResults(WorkflowResults workflowResults) throws WorkflowAbortedException 
    {
        getLog().debug("WorkflowBase::saveResults");
        // A time of 0 counts as unset and is stamped with the current time in milliseconds.
        if (workflowResults.getTime() == 0L) 
        {
            workflowResults.setTime(System.currentTimeMillis());
        }
        results.save(workflowResults);
    }

    /**
     * Save system snapshot to internal test result store.
     *
     * @param systemSnapshot system snapshot to be saved
     * @throws WorkflowAbortedException if a workflow is aborted
     */
    protected void saveSystemSnapshot(SystemSnapshot systemSnapshot) throws WorkflowAbortedException 
    {
        if (systemSnapshot.getTime() == 0L) 
        {
            systemSnapshot.setTime(System.currentTimeMillis());
        }
        systemSnapshots.save(systemSnapshot);
    }

    /**
     * Log the message and save it as a workflow status update.
     *
     * @param message Message to display in workflow progress.
     * @throws WorkflowAbortedException if a workflow is aborted
     */
    protected void updateStatus(String message) throws WorkflowAbortedException 
    {
        getLog().info(message);
        WorkflowStatusUpdate status = new WorkflowStatusUpdate(message);
        getLog().debug("WorkflowBase::updateStatus");
        saveResults(status);
    }

    /**
     * Return workflow instance's {@link WorkflowLogger}.
     *
     * @return workflow instance's {@link WorkflowLogger}
     */
    protected WorkflowLogger getLog() 
    {
        return log;
    }

    private void clearResults() 
    {
        results.clear();
        systemSnapshots.clear();
        myClear();
    }
    
    @Override
    public boolean isSecondarySequencer()
    {
    	return false;
    }

    @Override
    public boolean getSecondary()
    {
    	return isSecondary;
    }

    @Override
    public void setSecondary(boolean isSecondary)
    {
    	this.isSecondary = isSecondary;
    }

   
    /*
     * Return the Lt application name; empty until it has been generated.
     */
    public String getAppName()
    {
    	return appName;
    }
    
    /*
     * Generate a Lt application name using the speed, test layer and phy id,
     * unless one was generated already.
     */
    protected String getAppName(ParameterBase params) throws ResourceInitializationException
    {
    	// The name is built once. Later changes to speed or phyId do not alter it.
    	if (appName.isEmpty())
    	{
    		String testLayer = getTestLayer(params);
    		appName = MTSUtils.getAppName(speed, testLayer, phyId, id);
    	} // if
    	return appName;
    } // getAppName
    
    protected int startApplication(ParameterBase params)
    {
		String appName = "";
		String sourceIp = "";
		String netmask = "";
		String gateway = "";
		
		// Uses the cached name, so getAppName(ParameterBase) must have run first or an empty name
		// is passed.
		appName = getAppName();
		// Depending on the type of parameter, get the test IP, subnet and gateway.
    	if (params instanceof Y1564Parameters)
    	{
    		sourceIp = getSourceIp(params);
    		netmask = getNetmask(params);
    		gateway = getGateway(params);
    	} else if (params instanceof RFC2544Parameters)
    	{
    		RFC2544Parameters rfcParams = (RFC2544Parameters) params;
    		sourceIp = rfcParams.getSrcIP();
    		netmask = rfcParams.getSrcSubnet();
    		gateway = rfcParams.getSrcGateway();
    	}

        // Start the application.
        int status = MTSUtils.startApplication(appName, sourceIp, netmask, gateway);
        return status;
    } // startApplication

    /*
     * Upgrade the Lt application from the package at the url of the parameters.
     */
    protected int upgradeApplication(UpgradeParameters params)
    {
        int status = MTSUtils.upgradeApplication(getAppName(), params.getUrl());
        return status;
    } // upgradeApplication
    
    /*
     * getTestLayer
     * Look at the test parameters to determine if the test is L2/L3 or L4.
     */
    protected String getTestLayer(ParameterBase params)
    {
    	// L4 applies to unknown parameter types and to any Y1564 layer other than L2 or L3.
    	String testLayer = "L4";
    	
    	if (params instanceof Y1564Parameters)
    	{
    		Y1564Parameters y1564Params = (Y1564Parameters) params;
    		
    		switch (y1564Params.getY1564Parameters().getLayer())
            {
                case L2:
                    testLayer = "L2";
                    break;
                case L3:
                    testLayer = "L3";
                    break;
                default:
                    break;
            }
    	} else if (params instanceof RFC2544Parameters)
    	{
    		RFC2544Parameters rfcParams = (RFC2544Parameters) params;
    		
    		// Get the test layer.  If L2Config exists, then we know it is L2,
    		// else if an L3 config exists, we know it's L3 else L4.
			if (rfcParams.getL2Config() != null)
			{
				testLayer = "L2";
			} else if ((rfcParams.getL3v4Config() != null) ||
					(rfcParams.getL3v6Config() != null))
			{
				testLayer = "L3";
			}
    	} else if (params instanceof L1BertParameters)
    	{
    		testLayer = "L1";
    	}
    	return testLayer;
    } // getTestLayer
    
	/*******************************************************
	 * Method: getSourceIp
	 * Description: This method will check to see if the test is a primary or 
	 * secondary test.  Depending on the type of test, either the testIp from 
	 * parameter-engineB will be returned or the testIp from parameter-engineA
	 * will be returned.
	 * @param params
	 * @return
	 *     
	 ********************************************************/
	private String getSourceIp(ParameterBase params) 
	{
		String sourceIp = "";

 
    	if (params instanceof Y1564Parameters)
    	{
    		Y1564Parameters y1564Params = (Y1564Parameters) params;
   
    		// If this is a secondary test
    		if (isSecondary == true)
    		{
    			sourceIp = y1564Params.getEngineB().getTestIp();
    		} else
    		{
    			sourceIp = y1564Params.getEngineA().getTestIp();
    		}
    	} 
    	return sourceIp;
	} // getSourceIp
	
	/*******************************************************
	 * Method: getNetmask
	 * Description: This method will check to see if the test is a primary or 
	 * secondary test.  Depending on the type of test, either the test subnet
	 * mask from parameter-engineB will be returned or the test subnet mask
	 * from parameter-engineA will be returned.
	 * @param params
	 * @return
	 *     
	 ********************************************************/
	private String getNetmask(ParameterBase params) 
	{
		String netmask = "";

 
    	if (params instanceof Y1564Parameters)
    	{
    		Y1564Parameters y1564Params = (Y1564Parameters) params;
   
    		// If this is a secondary test
    		if (isSecondary == true)
    		{
    			netmask = y1564Params.getEngineB().getTestSubnetMask();
    		} else
    		{
    			netmask = y1564Params.getEngineA().getTestSubnetMask();
    		}
    	} 
    	return netmask;
	} // getNetmask
	
	/*******************************************************
	 * Method: getGateway
	 * Description: This method will check to see if the test is a primary or 
	 * secondary test.  Depending on the type of test, either the test gateway
	 * from parameter-engineB will be returned or the test gateway from
	 * parameter-engineA will be returned.
	 * @param params
	 * @return
	 *     
	 ********************************************************/
	private String getGateway(ParameterBase params) 
	{
		String gateway = "";

 
    	if (params instanceof Y1564Parameters)
    	{
    		Y1564Parameters y1564Params = (Y1564Parameters) params;
   
    		// If this is a secondary test
    		if (isSecondary == true)
    		{
    			gateway = y1564Params.getEngineB().getTestGateway();
    		} else
    		{
    			gateway = y1564Params.getEngineA().getTestGateway();
    		}
    	} 
    	return gateway;
	} // getGateway
	
	/**
	 * Marks this workflow as secondary when engine B's address is this sequencer's test source IP
	 * or management IP. It only ever sets the flag and never clears it. A missing engine B leaves
	 * it unchanged.
	 */
	protected void secondarySequencerCheck(ParameterBase params)
	{
	   	if (params instanceof Y1564Parameters)
	   	{
	   		Y1564Parameters y1564Params = (Y1564Parameters) params;
	   		
	   		EngineInfo engB = y1564Params.getEngineB();
	   		if (engB == null)
	   			return;

	   		String engBAddress = engB.getAddress();
	   		
	   		getLog().info("secSeqCheck: networkInterfaceSrcIP=" + networkInterfaceSrcIP + 
	   				" networkInterfaceMngtIP=" + networkInterfaceManagementIP + " engB=" + engBAddress);
	   		// Check to see if this is the secondary sequencer.
	   		if ( (networkInterfaceSrcIP.equals(engBAddress)) ||
	   				(networkInterfaceManagementIP.equals(engBAddress)) )
	   		{
	   			isSecondary = true;
	   			getLog().info("secondarySequencerCheck: this Workflow IsSecondary!!!\n");
	   		} // IsSecondary
	   	} else if (params instanceof RFC2544Parameters)
	   	{
	   		getLog().info("rfc2544 loopback\n");
	   	}
	} // secondarySequencerCheck
	
    @Override
    public void setManagementNetworkInterfaceName(String intfName) 
    {
    	// Writes a static field, so all workflows see the new name.
    	managementInterfaceName = intfName;
    }
    
    public String getManagementNetworkInterfaceName() 
    {
    	return managementInterfaceName;
    }
    
    @Override
    public void setEnableControlPlaneRouting(boolean yesno)
    {
		isControlPlaneRoutingEnabled = yesno;
    } // setEnableControlPlaneRouting
    
    public boolean getEnableControlPlaneRouting()
    {
		return isControlPlaneRoutingEnabled;
    } // getEnableControlPlaneRouting
    
    @Override
    public void setTestNetworkInterfaceName(String intfName) 
    {
    	networkInterfaceName = intfName;
    }
    
    public String getTestNetworkInterfaceName() 
    {
    	return networkInterfaceName;
    }
    
    @Override
    public void setTestNetworkInterfaceGateway(String gateway) 
    {
    	networkInterfaceGateWay = gateway;
    }
    
    public String getTestNetworkInterfaceGateway() 
    {
    	return networkInterfaceGateWay;
    }
    
    @Override
    public void setTestNetworkInterfaceSubnetMask(String mask) 
    {
		networkInterfaceSubnetMask = mask;
    } // setTestNetworkInterfaceSubnetMask
    
    public String getTestNetworkInterfaceSubnetMask() 
    {
    	return networkInterfaceSubnetMask;
    }
    
    @Override
    public void setTestNetworkInterfaceSourceIP(String srcIp) 
    {
    	networkInterfaceSrcIP = srcIp;
    } // setTestNetworkInterfaceSourceIP
    
    public String getTestNetworkInterfaceSourceIP() 
    {
    	return networkInterfaceSrcIP;
    } // getTestNetworkInterfaceSourceIP
    
    @Override
    public void setTestNetworkInterfaceManagementIP(String ipAddr)
    { 
    	// Writes the static management IP, shared by all workflows and by isLocalIpMgmtIp.
    	networkInterfaceManagementIP = ipAddr;
    } // setTestNetworkInterfaceManagementIP
    
    public String getTestNetworkInterfaceManagementIP()
    {
    	return networkInterfaceManagementIP;
    } // getTestNetworkInterfaceManagementIP
    
    public static boolean isLocalIpMgmtIp(String ipAddr)
    {
 
    	if (networkInterfaceManagementIP.equals(ipAddr))
    	{
    		return true;
    	} else
    		return false;
    }
   
    
    /**
     * Determine if the provided address (destination ip) is same 
     * as current MTS's src ip.
     *
     * @param ipAddr destination ip address 
     * @return true if input ip address same as MTS src ip address else false
     */
    public boolean isSrcIpLocalHost(String ipAddr)
    {
    	if (networkInterfaceSrcIP.equals(ipAddr))
    	{
    		return true;
    	} else
    		return false;
    }
    
    /**
     * Determine if the two IP addresses are on the same subnet
     *
     * @param ip1 one of the IP addresses to compare
     * @param ip2 the other IP address to compare
     * @param mask the subnet mask IP value
     * @return true or false result depending upon comparison
     */
    public static boolean sameSubnet(String ip1 , String ip2, String mask) throws Exception
    {
        byte[] a1 = InetAddress.getByName(ip1).getAddress();
        byte[] a2 = InetAddress.getByName(ip2).getAddress();
        byte[] m  = InetAddress.getByName(mask).getAddress();    
        for(int i=0; i<a1.length; i++)
        {
            if((a1[i] & m[i]) != (a2[i] & m[i]))
                return false;
        }
        return true;
    } // sameSubnet
	 
}
