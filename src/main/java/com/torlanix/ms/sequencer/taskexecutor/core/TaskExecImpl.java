/*
 * Executes sequencer tasks by keeping a registry of test workflows keyed by task id and driving
 * each one through its life. A factory builds a workflow of the requested type and registers it,
 * then parameters are parsed and resources initialized. Start and stop requests, state, resource
 * and result queries, and deletion each look the workflow up by id again. Calls follow that order:
 * build must come before validateParams, and getPhyIdAndRole and parseSystemProperties need the
 * registered workflow to set its port, role and interface settings. Operations on one workflow
 * lock on the workflow object, and application restarts after configure or delete run
 * asynchronously on a shared executor.
 */
package com.torlanix.ms.sequencer.taskexecutor.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.torlanix.ms.sequencer.model.ExecuteTaskActionOutput;
import com.torlanix.ms.sequencer.model.ExecuteTaskActionOutputTemplate;
import com.torlanix.ms.sequencer.model.ExecuteTaskExecActionInput;
import com.torlanix.ms.sequencer.model.ExecuteTaskExecActionInputTemplate;
import com.torlanix.ms.sequencer.model.GetAllTaskStatesOutput;
import com.torlanix.ms.sequencer.model.GetTaskRequestOutput;
import com.torlanix.ms.sequencer.model.GetTaskResourcesOutput;
import com.torlanix.ms.sequencer.model.GetTaskStateOutput;
import com.torlanix.ms.sequencer.model.TaskActionEnum;
import com.torlanix.ms.sequencer.model.TaskActionStatusEnum;
import com.torlanix.ms.sequencer.model.TaskCapabilitiesTemplate;
import com.torlanix.ms.sequencer.model.TaskExecActionEnum;
import com.torlanix.ms.sequencer.model.TaskInfoTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesActionTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.model.TaskStateTemplate;
import com.torlanix.ms.sequencer.workflow.core.MTSUtils;
import com.torlanix.ms.sequencer.workflow.core.Workflow;
import com.torlanix.ms.sequencer.workflow.core.WorkflowBase;
import com.torlanix.ms.sequencer.workflow.core.WorkflowFactoryImpl;
import com.torlanix.ms.sequencer.workflow.core.WorkflowManagerImpl;
import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowBuilderFoundException;
import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowFoundException;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowStateConflictException;
import com.torlanix.ms.sequencer.workflow.l1bert.L1BertWorkflow;
import com.torlanix.ms.sequencer.workflow.rfc2544.RFC2544Workflow;
import com.torlanix.ms.sequencer.workflow.truespeed.TruespeedWorkflow;
import com.torlanix.ms.sequencer.workflow.upgrade.UpgradeWorkflow;
import com.torlanix.ms.sequencer.workflow.y1564.Y1564Workflow;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.enterprise.concurrent.ManagedScheduledExecutorService;
import javax.naming.InitialContext;

import jdsu.vts.shared.transferobjects.SystemProperties;
import jdsu.vts.shared.transferobjects.WorkflowResults;
import jdsu.vts.shared.transferobjects.WorkflowState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Capability templates are read and replaced through static methods of the workflow classes, not
 * stored in this instance.
 */
public class TaskExecImpl implements TaskExec {

	private final static Logger infoLog = LoggerFactory.getLogger(TaskExecImpl.class);

	/**
	 * One registry per instance; every id-based method resolves ids through it, so a workflow
	 * built by one instance is not visible to another.
	 */
	private WorkflowManagerImpl workflowManager = new WorkflowManagerImpl();
	private WorkflowFactoryImpl workflowFactory = new WorkflowFactoryImpl();

	/**
	 * Runs the application restarts of configureApplication and deleteTask off the caller's
	 * thread; both methods skip the restart when this is null.
	 */
	private ExecutorService executorService;
	
	// JSON strings for System Properties
	private final static String sysPropStr = "system_properties";
	private final static String sysPropErrStr = "Could not find \"system_properties\" definition";
	/**
	 * Task type names; configureApplication, getCapabilities and parseSystemProperties compare
	 * against these, and parseSystemProperties also uses them as prefixes of the _p1/_p2
	 * capability sections.
	 */
	private final static String systemStr="system";
	private final static String y1564Str="y1564";
	private final static String y1564p1Str="y1564_p1";
	private final static String y1564p2Str="y1564_p2";
	private final static String l1bertStr="l1bert";
	private final static String truespeedStr="truespeed";
	/**
	 * Section that carries the control-plane-routing switch.
	 */
	private final static String unofficialSysPropsStr = "unofficial";
	private final static String controlPlaneRoutingStr = "control-plane-routing";
	private final static String capabiltiesStr = "capabilities_phy";
	/**
	 * Section whose keys use underscores; the per-port phy sections carry the same test interface
	 * settings under hyphenated keys.
	 */
	private final static String environmentStr = "Environment";
	/**
	 * Per-port sections: phyId 1 selects _p1, and any other value selects _p2.
	 */
	private final static String phyP1Str = "capabilities_phy_p1";
	private final static String phyP2Str = "capabilities_phy_p2";
	// Mgnt Interface info
	private final static String mgntItfNameStr = "mgmt_ifc_name";
	/**
	 * Read from both the Environment section and capabilities_phy; the section applied later wins.
	 */
	private final static String mgntIpStr = "management-ip";
	// Test Interface info
	private final static String testItfNameStr = "test_ifc_name";
	private final static String testItfSrcIpStr = "source_ip";
	private final static String testItfSubnetMaskStr = "subnet_mask";
	private final static String testItfGatewayStr = "gateway";
	private final static String testItfSpeedStr = "speed";
	/**
	 * Names of the test interface settings inside a capabilities_phy_p1 or capabilities_phy_p2
	 * section.
	 */
	private final static String testItfNameInPhyStr = "test-ifc-name";
	private final static String testItfSrcIpInPhyStr = "default-test-ip";
	private final static String testItfSubnetMaskInPhyStr = "default-test-mask";
	private final static String testItfGatewayInPhyStr = "default-test-gateway";
	private final static String testItfSpeedInPhyStr = "link-speed";
	
	private final static String y1564ErrStr = "Could not find \"y1564\" definition";
	private final static String rfc2544ErrStr = "Could not find \"rfc2544\" definition";
	
	// JSON strings for Capabilities
	private final static String rfc2544Str="rfc2544";
	private final static String rfc2544p1Str="rfc2544_p1";
	private final static String rfc2544p2Str="rfc2544_p2";
	private final static String truespeedErrStr = "Could not find \"truespeed\" definition";
	private final static String upgradeStr="upgrade";
	
	public TaskExecImpl()
	{
		// Any failure, from a missing JNDI name to a resource that is not a
		// ManagedScheduledExecutorService, falls back to the local pool.
		try
		{
			// The container's managed scheduler is looked up by JNDI name, and the cast makes a
			// resource of the wrong type fail here.
			this.executorService = (ManagedScheduledExecutorService) new InitialContext().lookup("java:jboss/ee/concurrency/scheduler/workflow");
			
		}
		catch (Exception e)
		{
			// Fall back to a local scheduled pool when the managed executor is not available
			this.executorService = Executors.newScheduledThreadPool(10);
		}
	}

	/**
	 * Builds a workflow of the given type, registers it under id and reports success; any
	 * exception from building or registering is caught and turned into false, so the caller gets
	 * no reason for the failure.
	 */
	public boolean build(String type, String id) throws NoWorkflowBuilderFoundException{
		try
		{
			infoLog.info("id:"+id+" buildWorkflow for type:"+type+"\n");
			Workflow workflow = this.workflowFactory.build(type,id);
			infoLog.info("id:"+id+" addworkflow for type:"+type+"\n");
			// Registering makes the workflow reachable by every later id-based call, starting with
			// validateParams.
			workflowManager.addWorkflow(workflow, id);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Parameter failure marks the workflow FAILED_TO_INITIALIZE, unregisters and destroys it, then
	 * rethrows so callers get the errors; a mapping failure is unregistered and rethrown too.
	 * Parameters that could not be read, and resource failure, do the same cleanup but return false
	 * instead of throwing.
	 */
	public boolean validateParams(String id, String paramsDoc, List<TaskResultsConfigurationTemplate> resultsList) throws NoWorkflowFoundException, ParameterValidationException, IOException{
		Workflow workflow = workflowManager.getWorkflow(id);
		// Parsing runs under the workflow's lock, so run and getTestResults, which lock the same
		// object, wait until the parameters are set.
		synchronized(workflow)
		{
			infoLog.info(id+" parseJson\n");
			try
			{
				if (!workflow.parseJsonParameters(paramsDoc, id, resultsList))
				{
					infoLog.info(id+" Parameters could not be read\n");
					// The workflow is unregistered before it is destroyed, so it is no longer
					// reachable by id once destroyed.
					workflowManager.removeWorkflow(id);
					workflow.destroy();
					return false;
				}
				infoLog.info(id+" Parameters Validated\n");
			}
			catch (ParameterValidationException p) //failed to validate parameters from the Json
			{
				// Java lets this thread take again the lock it already holds, so this inner block
				// adds no waiting.
				synchronized (workflow)
				{	
					workflow.setState(WorkflowState.State.FAILED_TO_INITIALIZE);
					// The error text is stored on the workflow before it is dropped; the rethrown
					// exception is what carries the errors back to the caller.
					workflow.setErrorMessage(p.getErrors().toString());
					infoLog.info(id+"Workflow could not complete initialization\n");
					workflowManager.removeWorkflow(id);
					workflow.destroy();
					infoLog.info("destroyed.");
					throw p;
				}
			}
			catch (IOException e) //parameters that do not map onto the workflow's parameters
			{
				workflowManager.removeWorkflow(id);
				workflow.destroy();
				throw e;
			}
		}
		
		// Resource initialization runs outside the lock; only the failure cleanup takes it.
		try
		{
			workflow.initialize(id);
			// A workflow that passed parsing and initialization starts in STOPPED, ready for a
			// START action through run.
			workflow.setState(WorkflowState.State.STOPPED);
			infoLog.debug(id+" Task initialized");
		}
		catch(ResourceInitializationException e)//resources could not be initialized
		{
			synchronized (workflow)
			{	
				workflow.setState(WorkflowState.State.FAILED_TO_INITIALIZE);
				workflow.setErrorMessage(e.getMessage());
				infoLog.info(id+"Workflow could not complete initialization\n");
				workflowManager.removeWorkflow(id);
				workflow.destroy();
			}
			// Unlike parameter failures, a resource failure reaches the caller only as false; the
			// message is set on the workflow just before it is unregistered.
			return false;
		}
		
		infoLog.info(id+" Task Created Successfully");
		return true;
	}
	
	/**
	 * Returns null when a new task may start, otherwise a reason. The new task counts as one more
	 * test: with max-concurrent-tests 4, three used resources pass because 3+1 is not above 4,
	 * while four are rejected. A null list skips both the count limit and the workflow's own
	 * check, but the workflow is still looked up first.
	 */
	@Override
	public String checkResources(String id,
			List<TaskResourcesActionTemplate> usedResources)
			throws NoWorkflowFoundException {
		Workflow workflow = workflowManager.getWorkflow(id);
		if(usedResources != null)
		{
			int runningTestCounts = usedResources.size();
			// A property value that is not a decimal integer makes Integer.valueOf throw
			// NumberFormatException, which this method does not catch.
			int maxTestCounts = Integer.valueOf(SystemProperties.getPropValue("capabilities_properties", 
						"max-concurrent-tests"));
			infoLog.info("checkResources: usedResources:size " + runningTestCounts + ", max-tests=" + maxTestCounts);
			if(runningTestCounts+1 > maxTestCounts)
			{
				return "Exceed max test counts(" + String.valueOf(maxTestCounts) + ").";
			}
			// The workflow's own check runs only after the count limit passes, and its non-null
			// message is returned unchanged.
			String errMsg = workflow.checkResources(usedResources);
			if(errMsg != null)
			{
				infoLog.error("checkResournces: error=" + errMsg);
				return errMsg;
			}
		}
		else
		{
			infoLog.info("checkResournces: usedResournces is null");
		}
		return null;
	}
	
	/**
	 * Only STOPALLTASKS has an effect; every other action is logged and ignored. Either way the
	 * output reports SUCCESS, even when some workflows were already stopped or not found.
	 */
	public ExecuteTaskActionOutput runExecutorAction(ExecuteTaskExecActionInput taskExecActionInput) throws Exception{
		
		ExecuteTaskExecActionInputTemplate taskActInTemp = taskExecActionInput.getTaskinput(); 
		
		TaskExecActionEnum taskExecAction = taskActInTemp.getActionType();
		if (TaskExecActionEnum.STOPALLTASKS == taskExecAction) {
			String workflowId;
			infoLog.warn("!!! Stopping All Tasks !!!");
			
			// Each id is stopped on its own, so a state conflict or a missing workflow for one id
			// does not end the loop.
			List<String> idList = workflowManager.getAllWorkflowIds();
			for(String string: idList)
			{
				workflowId=string;
				Workflow workflow = workflowManager.getWorkflow(workflowId);
				if(workflow!=null)
				{
					try 
					{
						workflowManager.stopWorkflow(workflowId);
						infoLog.warn("!!! Stopping " + workflowId);
					} 
					catch (WorkflowStateConflictException e) 
					{
						// A state conflict is read as the workflow being stopped already and is
						// only logged.
						infoLog.error("Workflow id=" + workflowId + " already stopped");
					}
				}
				else
				{
					infoLog.warn("Workflow id=" + workflowId + " not found");
				}
			}
		}
		else
		{
			infoLog.warn("runExecutorAction: No action. taskExecAction=" + taskExecAction.toString());
		}
		
		TaskActionStatusEnum taskActStatus = TaskActionStatusEnum.SUCCESS;

		ExecuteTaskActionOutputTemplate execTaskActOutTemp = new ExecuteTaskActionOutputTemplate();
		execTaskActOutTemp.setActionStatus(taskActStatus);

		ExecuteTaskActionOutput execTaskActOut  = new ExecuteTaskActionOutput();
		execTaskActOut.setTaskOutput(execTaskActOutTemp);
		
		return execTaskActOut;
	}
	
	/**
	 * Decides whether the test application on port phyId must be restarted for this task and, if
	 * so, does it asynchronously. Only truespeed in standard mode and y1564 when
	 * WorkflowBase.isMAP2100 is false go on; every other task name returns at once. A null
	 * taskName throws NullPointerException at the first equals.
	 */
	public void configureApplication(final int phyId, final String workflowId, final String taskName) 
	{

		boolean isTrueSpeedTest = taskName.equals(truespeedStr);

		if(isTrueSpeedTest) 
		{
			// Client mode expects the application to be running already, so nothing is restarted.
			if(!MTSUtils.isTruespeedStandardMode(phyId)) 
			{
				infoLog.info(" workflowId : " + workflowId + " is client mode. Application should be configured already");
				return;
			}
		} 
		else if(taskName.equals(y1564Str)) 
		{
			if(WorkflowBase.isMAP2100)
			{
				// do not restart application for 2100
				return;
			}

		} 
		else 
		{
			// do not restart application for any other tests
			return;
		}

		infoLog.info(" workflowId : " + workflowId + " is in standard mode. Configuring an application");
		
		// With no executor the restart is skipped without any log entry.
		if(executorService!=null)
		{
			executorService.execute(new Runnable() 
			{
				public void run() 
				{
					infoLog.info("setting up " + taskName + " application");
					try 
					{
						// The workflow is looked up again when the task runs, later than the call;
						// any exception from the lookup or the start is logged by the catch below.
						Workflow workflow = workflowManager.getWorkflow(workflowId);

						// Only secondary workflows have their state switched around the start; a
						// primary keeps whatever state it has.
						if(workflow.getSecondary()) 
						{
							// Set workflow state to waiting while the application starts.
							workflow.setState(WorkflowState.State.WAITING);
						}
						// isTrueSpeedTest tells the utility which application to start; a y1564
						// task passes false.
						MTSUtils.startApplicationsForSecondaryTest(phyId, isTrueSpeedTest);

						if(workflow.getSecondary()) 
						{
							// Application has started, restart the timer for the startTime
							workflow.setState(WorkflowState.State.RUNNING);
							workflow.setStartTime(new Date());
						}
					} 
					catch(Exception e) 
					{
						infoLog.error("Unable to configure " + taskName + " application", e);
					}
				}
			});
		}

	}

	/**
	 * Maps START to runWorkflow and STOP to stopWorkflow under the workflow's lock; any other
	 * action returns FAILED without touching the workflow. A state conflict is not an error for
	 * the caller: STOP reports SUCCESS because the workflow is already stopped, and START reports
	 * ALREADY_IN_STATE.
	 */
	public TaskActionStatusEnum run(String id, TaskActionEnum taskAction)
			throws NoWorkflowFoundException {
		infoLog.info(id+" Run taskAction:" + taskAction.toString());
		TaskActionStatusEnum taskActStatus = TaskActionStatusEnum.FAILED;
		// The lookup sits outside the try, whose only catch is for state conflicts, so any
		// exception from it reaches the caller.
		Workflow workflow = workflowManager.getWorkflow(id);
		try 
		{
			synchronized (workflow) 
			{
				if(taskAction == TaskActionEnum.START)
				{
					workflowManager.runWorkflow(id);
					taskActStatus = TaskActionStatusEnum.SUCCESS;
				}
				else if(taskAction == TaskActionEnum.STOP)
				{
					workflowManager.stopWorkflow(id);
					taskActStatus = TaskActionStatusEnum.SUCCESS;
				}
				else
				{
					taskActStatus = TaskActionStatusEnum.FAILED;
				}
			}
		} 
		catch (WorkflowStateConflictException e) 
		{
			infoLog.warn(id+" taskExecImpl.run(): state="+workflow.getState()+", msg="+workflow.getErrorMessage()+", exception="+ e.getMessage());
			// If stopTest, return SUCCESS.
			taskActStatus = (taskAction==TaskActionEnum.STOP) ? TaskActionStatusEnum.SUCCESS : TaskActionStatusEnum.ALREADY_IN_STATE;
		}

		return taskActStatus;
	}

	/**
	 * Unregisters and destroys the workflow, then restarts the Truespeed application on its port
	 * unless another registered workflow still uses that port. Returns true whenever the workflow
	 * existed; the restart runs asynchronously and a failure there is only logged.
	 */
	public boolean deleteTask(String id) throws NoWorkflowFoundException
	{
		Workflow workflow = workflowManager.getWorkflow(id);
		if (workflow != null)
		{
			// The port is read before destroy because the workflow is not used after it.
			int portNumber = workflow.getPhyId();
			workflowManager.removeWorkflow(id);
			workflow.destroy();
			
			// The deleted id is already unregistered, so this scan sees only the remaining
			// workflows.
			List<String> idList = workflowManager.getAllWorkflowIds();
			if(idList.size() > 0)
			{
				// Check if there is any running test on the deleted port
				for(String idStr:idList)
				{
					workflow = workflowManager.getWorkflow(idStr);
					int runningPort = workflow.getPhyId();
					infoLog.info("deleteTask: running testId=" + idStr + ", port=" + runningPort);
					if (runningPort == portNumber)
					{
						infoLog.info("deleteTask: disable application switch for active tests on port" + portNumber);
						// Another test shares the port, so the application is not restarted under
						// it.
						return true;
					}
				}
			}
			if(executorService != null)
			{
				// portNumber is effectively final, which lets the anonymous Runnable capture it.
				executorService.execute(new Runnable() 
				{
					public void run() 
					{
						infoLog.info("setting up an Truespeed application");
						try
						{
							MTSUtils.startTruespeedApplication(portNumber);
						} 
						catch (Exception e) 
						{
							infoLog.error("Unable to configure Truespeed application", e);
						}
					}
				});
			}
			return true;
		}
		else
		{
			// A null lookup result becomes NoWorkflowFoundException, as in getTaskState and
			// getTaskResources.
			throw new NoWorkflowFoundException("Workflow id=" + id + " not found");
		}
	}

	/**
	 * Returns the static capability template of the named task type; an unknown type yields a new
	 * empty template rather than null, and a null type throws NullPointerException.
	 */
	@Override
	public TaskCapabilitiesTemplate getCapabilities(String type) 
	{
		TaskCapabilitiesTemplate capMap = new TaskCapabilitiesTemplate();
		
		if(type.equals(y1564Str))
			capMap = Y1564Workflow.getCapabilities();
		else if(type.equals(l1bertStr))
			capMap = L1BertWorkflow.getCapabilities();
		else if(type.equals(rfc2544Str))
			capMap = RFC2544Workflow.getCapabilities();
		else if(type.equals(truespeedStr))
			capMap = TruespeedWorkflow.getCapabilities();
		else if(type.equals(upgradeStr))
			capMap = UpgradeWorkflow.getCapabilities();
			
		return capMap;
	}

	/**
	 * Wraps the workflow's current state template; a null lookup result becomes
	 * NoWorkflowFoundException.
	 */
	public GetTaskStateOutput getTaskState(String id) throws NoWorkflowFoundException {

		GetTaskStateOutput getTaskStateOut = new GetTaskStateOutput();
		
		Workflow workflow = workflowManager.getWorkflow(id);
		if (workflow != null) 
		{
			TaskStateTemplate tsTemp = workflow.getTaskState();
			getTaskStateOut.setTaskstate(tsTemp);
			return getTaskStateOut;
		}
		else 
		{
			throw new NoWorkflowFoundException("Workflow id=" + id+ " not found");
		}
	}
	
	/**
	 * Reply of getTestResults: etag is the result count at the time of the reply, to be sent back
	 * on the next call, and responseMap holds one entry keyed by the workflow name.
	 */
	public class GetTestResultsOutput
	{
		public String etag = null;
		public  Map<String, List<WorkflowResults>> responseMap = null;
	}

	/**
	 * resultId must have the form id:results:etag; without the separator ids has one element and
	 * reading ids[1] throws ArrayIndexOutOfBoundsException. The id is mapped to a task id before
	 * the workflow is found, and null is returned when either is missing, when there are no
	 * results yet or when nothing is new.
	 */
	public GetTestResultsOutput getTestResults(String resultId) throws NoWorkflowFoundException
	{
		String[] ids = resultId.split(":results:");
		String id = ids[0];
		String etag = ids[1];
		if (etag.equals("null"))
			etag = "0";
		String taskId = workflowManager.getTaskId(id);
		if (taskId == null)
		{
			infoLog.warn("getTestResults: taskId is null");
			return null;
		}
		Workflow workflow = workflowManager.getWorkflow(taskId);
		if (workflow == null)
		{
			infoLog.warn("getTestResults: workflow is null");
			return null;
		}
		
		synchronized (workflow)
		{
			// This call is used only for its size, the total number of results so far.
			List<WorkflowResults> results = workflow.getWorkflowResults(-1);
			infoLog.debug("getTestResults: resultId=" + resultId + ", id=" + id + ", etag=" + etag + ", taskId=" + taskId + ", results.size=" + results.size());
			if (results.size() == 0)
				return null;
			// Example: with 5 results, etag null becomes 0, the map holds the workflow's results
			// for index 0 and the new etag is 5; repeating with etag 5 returns null until a sixth
			// result exists. A non-numeric etag throws NumberFormatException.
			int indexToFetch = Integer.parseInt(etag);
			if (indexToFetch == results.size())
				return null;
			GetTestResultsOutput output = new GetTestResultsOutput();
			// Collections.singletonMap gives an immutable map with exactly one entry.
			output.responseMap = Collections.singletonMap(workflow.getName(), workflow.getWorkflowResults(indexToFetch));
			output.etag = String.valueOf(results.size());
			return output;
		}

	}
	
	/**
	 * Logs and wraps the workflow's resource template; a null template would throw
	 * NullPointerException at toString before anything is set.
	 */
	public GetTaskResourcesOutput getTaskResources(String id) throws NoWorkflowFoundException
	{
		GetTaskResourcesOutput getTaskResOut = new GetTaskResourcesOutput();
		
		Workflow workflow = workflowManager.getWorkflow(id);
		if (workflow != null) 
		{
			TaskResourcesTemplate trTemp = workflow.getTaskResources();
			infoLog.info("getTaskResources: id=" + id + ", resources=" + trTemp.toString());
			getTaskResOut.setTaskresources(trTemp);
			return getTaskResOut;
		}
		else 
		{
			throw new NoWorkflowFoundException("Workflow id=" + id+ " not found");
		}
	}
	
	/**
	 * Combines the state and resource templates of one workflow into a single task info reply.
	 */
	public GetTaskRequestOutput getTaskInfo(String id) throws NoWorkflowFoundException {
		
		GetTaskRequestOutput getTaskReqOut = new GetTaskRequestOutput();
		
		Workflow workflow = workflowManager.getWorkflow(id);

		if (workflow != null) 
		{
			TaskInfoTemplate tiTemp = new TaskInfoTemplate();
			
			//Get Task state
			TaskStateTemplate tsTemp = workflow.getTaskState();
			tiTemp.setTaskstate(tsTemp);
			
			//Get Task resource
			TaskResourcesTemplate trTemp = workflow.getTaskResources();
			tiTemp.setTaskresources(trTemp);
			
			getTaskReqOut.setTaskexecutortask(tiTemp);
			return getTaskReqOut;
		}
		else
		{
			infoLog.error("Workflow id=" + id+ " not found");
			throw new NoWorkflowFoundException("Workflow id=" + id+ " not found");
		}
	}
	
	/**
	 * Collects the state of every registered workflow and skips those whose state template is
	 * null. One id without a workflow ends the whole call with NoWorkflowFoundException instead of
	 * returning a partial list.
	 */
	public GetAllTaskStatesOutput getAllTaskStates() throws NoWorkflowFoundException {

		List<String> idList = workflowManager.getAllWorkflowIds();
		
		GetAllTaskStatesOutput allTasks = new GetAllTaskStatesOutput();
		for(String id:idList)
		{
			Workflow workflow = workflowManager.getWorkflow(id);
			if (workflow != null) 
			{
				TaskStateTemplate tsTemp = workflow.getTaskState();
				infoLog.debug("getAllTaskStates: tsTemp=" + tsTemp);
				if(tsTemp != null)
				{
					infoLog.info(workflow.getId()+", state="+tsTemp.getState().toString());
					allTasks = allTasks.addTaskstatesItem(tsTemp);
				}
			}
			else
			{
				infoLog.error("Workflow id=" + id+ " not found");
				throw new NoWorkflowFoundException("Workflow id=" + id+ " not found");
			}
		}

		return allTasks;
	}
	
	// Converts json data to corresponding Value Object
	private Object jsonToValue(JsonElement valueElement) {
		// Only JSON primitives convert: numbers to Number, booleans to Boolean and strings to
		// String. JSON null, arrays and objects give null, and a caller that then calls toString
		// on the result throws NullPointerException.
		if (valueElement.isJsonPrimitive()) {
			JsonPrimitive primitive = valueElement.getAsJsonPrimitive();
			if (primitive.isNumber()) {
				return primitive.getAsNumber();
			} else if (primitive.isBoolean()) {
				return primitive.getAsBoolean();
			} else if (primitive.isString()) {
				return primitive.getAsString();
			} else {
				return null;
			} 
		} else {
			return null;
		}
	}

	// Parse System Properties from Json doc and apply them to the workflow and the task capabilities
	public boolean parseSystemProperties(Object systemProperties, String id, int phyId)
		throws RuntimeException {
		
		// Applies interface settings to the workflow for id and replaces the task types'
		// capability templates from the same document. With an empty id and no workflow only the
		// capability part runs. Returns false only from the guard below; once past it the result
		// is true even when parsing fails, since errors are logged or printed.
		Workflow workflow = null;
		
		try
		{
			// A lookup failure is logged and leaves workflow null for the guard; a null id then
			// throws NullPointerException at id.isEmpty().
			workflow = workflowManager.getWorkflow(id);
		}
		catch (Exception e1)
		{
			infoLog.error("parseSystemProperties: Exception: " + e1.getMessage());
		}
		
		// The global load (empty id) has no workflow and applies only the capabilities.
		if (systemProperties == null || (workflow == null && !id.isEmpty()))
		{
			infoLog.error("parseSystemProperties: systemProperties is null or no workflow for id=" + id);
			return false;
		}
		
		try {
			Gson gson = new Gson();
			// The incoming object is serialized and parsed again so that any map or bean shape can
			// be walked as a JsonObject; a document that is not a JSON object throws and goes to
			// the outer catch.
			String json = gson.toJson(systemProperties);
			infoLog.info("sysProp=" + json +"\n");
			JsonParser parser = new JsonParser();
			JsonElement jsonElement = parser.parse(json);
			JsonObject jsonObj = jsonElement.getAsJsonObject();
			
			// Workflow settings are applied in the order Environment, per-port phy section,
			// unofficial, so a test interface value in the phy section overrides the same setting
			// from Environment. Any exception in this block is logged and the capability part
			// still runs.
			if (workflow != null) try {
				JsonArray envirList = jsonObj.getAsJsonArray(environmentStr);
				if (envirList != null) {
					for (JsonElement loopEle : envirList) {
						JsonObject loopObj = loopEle.getAsJsonObject();
						Set<Map.Entry<String,JsonElement>> entrySet = loopObj.entrySet();
						for (Map.Entry<String,JsonElement> entry : entrySet) {
							infoLog.info ("[" + environmentStr + "] 1 Sys Key " + entry.getKey() + " Value " + entry.getValue() + "\n");
							String key = entry.getKey().toString();
							Object value = jsonToValue (entry.getValue());
							// Management settings apply on every platform; the Environment test
							// interface keys are used only when WorkflowBase.isMAP2100 is false.
							if (mgntItfNameStr.equals(key)) {
								infoLog.info("***Setting ManagementInterface.NAME to '" + value.toString() + "'" );
								workflow.setManagementNetworkInterfaceName(value.toString());
							} else if (mgntIpStr.equals(key)) {
								infoLog.info("***Setting MgmtInterface.SRC_IP to '" + value.toString() + "'" );
								workflow.setTestNetworkInterfaceManagementIP(value.toString());
							} else if (!WorkflowBase.isMAP2100)
							{												
								if (testItfNameStr.equals(key)) {
									infoLog.info("***Setting TestInterface.NAME to '" + value.toString() + "'" );
									workflow.setTestNetworkInterfaceName(value.toString());
								} else if (testItfGatewayStr.equals(key)) {
									infoLog.info("***Setting TestInterface.GATEWAY to '" + value.toString() + "'" );
									workflow.setTestNetworkInterfaceGateway(value.toString());
								} else if (testItfSubnetMaskStr.equals(key)) {
									infoLog.info("***Setting TestInterface.SUBNET_MASK to '" + value.toString() + "'" );
									workflow.setTestNetworkInterfaceSubnetMask(value.toString());
								} else if (testItfSrcIpStr.equals(key)) {
									infoLog.info("***Setting TestInterface.SRC_IP to '" + value.toString() + "'" );
									workflow.setTestNetworkInterfaceSourceIP(value.toString());
								} else if (testItfSpeedStr.equals(key)) {
									infoLog.info("***Setting TestInterface.Speed to '" + value.toString() + "'" );
									workflow.setSpeed(value.toString());
								}
							}
						}
					}
				} // if (envirList != null)
				
				// Example: phyId 1 reads capabilities_phy_p1, while 2 or any other value, 0
				// included, reads capabilities_phy_p2.
				String phySectionStr = (phyId == 1) ? phyP1Str : phyP2Str;
				envirList = jsonObj.getAsJsonArray(phySectionStr);
				if (envirList != null) {
					for (JsonElement loopEle : envirList) {
						JsonObject loopObj = loopEle.getAsJsonObject();
						Set<Map.Entry<String,JsonElement>> entrySet = loopObj.entrySet();
						for (Map.Entry<String,JsonElement> entry : entrySet) {
							infoLog.info ("[capabilities_phy_p" + phyId + "] 1 Sys Key " + entry.getKey() + " Value " + entry.getValue() + "\n");
							String key = entry.getKey().toString();
							Object value = jsonToValue (entry.getValue());
												
							// Unlike in Environment, the phy section's test interface keys are
							// applied whatever WorkflowBase.isMAP2100 holds.
							if (testItfNameInPhyStr.equals(key)) {
								infoLog.info("***Setting TestInterface.NAME to '" + value.toString() + "'" );
								workflow.setTestNetworkInterfaceName(value.toString());
							} else if (testItfGatewayInPhyStr.equals(key)) {
								infoLog.info("***Setting TestInterface.GATEWAY to '" + value.toString() + "'" );
								workflow.setTestNetworkInterfaceGateway(value.toString());
							} else if (testItfSubnetMaskInPhyStr.equals(key)) {
								infoLog.info("***Setting TestInterface.SUBNET_MASK to '" + value.toString() + "'" );
								workflow.setTestNetworkInterfaceSubnetMask(value.toString());
							} else if (testItfSrcIpInPhyStr.equals(key)) {
								infoLog.info("***Setting TestInterface.SRC_IP to '" + value.toString() + "'" );
								workflow.setTestNetworkInterfaceSourceIP(value.toString());
							} else if (testItfSpeedInPhyStr.equals(key)) {
								infoLog.info("***Setting TestInterface.Speed to '" + value.toString() + "'" );
								workflow.setSpeed(value.toString());
							}
						}
					}
				} // if (envirList != null)	
				
				envirList = jsonObj.getAsJsonArray(unofficialSysPropsStr);
				if (envirList != null) {
					for (JsonElement loopEle : envirList) {
						JsonObject loopObj = loopEle.getAsJsonObject();
						Set<Map.Entry<String,JsonElement>> entrySet = loopObj.entrySet();
						for (Map.Entry<String,JsonElement> entry : entrySet) {
							infoLog.info ("[Unofficial] 2 Unofficial Key " + entry.getKey() + " Value " + entry.getValue() + "\n");
							String key = entry.getKey().toString();
							Object value = jsonToValue (entry.getValue());
							if (controlPlaneRoutingStr.equals(key)) {
								infoLog.info("***Setting Unofficial.CONTROL-PLANE-ROUTING to '" + value.toString() + "' (Boolean value:" + Boolean.parseBoolean(value.toString()) +")" );
								// Boolean.parseBoolean is true only for the text true in any
								// letter case, so a number or any other text disables routing.
								workflow.setEnableControlPlaneRouting(Boolean.parseBoolean(value.toString()));
							}														
						}
					}
				} // if (envirList != null)
			} catch (Exception exx) {
				infoLog.warn("***TaskExecImpl.parseSystemProperties EXCEPTION(*1*)", exx);
			}
			
			// Each task type builds its capabilities before they are replaced below.
			for (String type : new String[] {y1564Str, l1bertStr, rfc2544Str, truespeedStr, upgradeStr})
				getCapabilities(type);
			// With WorkflowBase.isMAP2100 each of the five task types gets a one-entry template
			// whose list value is the text from getTaskNameCapabilities closed here with ]; a type
			// with neither section keeps its current template. Otherwise only y1564 is replaced,
			// from its flat section.
			if(WorkflowBase.isMAP2100)
			{
				String y1564Capabilities = getTaskNameCapabilities(jsonObj,y1564Str);
				if(!y1564Capabilities.isEmpty())
				{
					y1564Capabilities += "]";
					infoLog.info("[Y1564] capabilities=" + y1564Capabilities);
					TaskCapabilitiesTemplate taskCapa = new TaskCapabilitiesTemplate();
					taskCapa.put("list", y1564Capabilities);

					Y1564Workflow.setCapabilities(taskCapa);
				}
				else
					infoLog.info("[Y1564] No capabilities");
				
				
				String l1bertCapabilities = getTaskNameCapabilities(jsonObj,l1bertStr);
				if(!l1bertCapabilities.isEmpty())
				{
					l1bertCapabilities += "]";
					infoLog.info("[L1bert] capabilities=" + l1bertCapabilities);
					TaskCapabilitiesTemplate taskCapa = new TaskCapabilitiesTemplate();
					taskCapa.put("list", l1bertCapabilities);

					L1BertWorkflow.setCapabilities(taskCapa);
				}
				else
					infoLog.info("[L1bert] No capabilities");
				
				String rfc2544Capabilities = getTaskNameCapabilities(jsonObj,rfc2544Str);
				if(!rfc2544Capabilities.isEmpty())
				{
					rfc2544Capabilities += "]";
					infoLog.info("[rfc2544] capabilities=" + rfc2544Capabilities);
					TaskCapabilitiesTemplate taskCapa = new TaskCapabilitiesTemplate();
					taskCapa.put("list", rfc2544Capabilities);

					RFC2544Workflow.setCapabilities(taskCapa);
				}
				else
					infoLog.info("[rfc2544] No capabilities");
				
				String truespeedCapabilities = getTaskNameCapabilities(jsonObj,truespeedStr);
				if(!truespeedCapabilities.isEmpty())
				{
					truespeedCapabilities += "]";
					infoLog.info("[truespeed] capabilities=" + truespeedCapabilities);
					TaskCapabilitiesTemplate taskCapa = new TaskCapabilitiesTemplate();
					taskCapa.put("list", truespeedCapabilities);
					
					TruespeedWorkflow.setCapabilities(taskCapa);
				}
				else
					infoLog.info("[truespeed] No capabilities");
				
				String upgradeCapabilities = getTaskNameCapabilities(jsonObj,upgradeStr);
				if(!upgradeCapabilities.isEmpty())
				{
					upgradeCapabilities += "]";
					infoLog.info("[upgrace] capabilities=" + upgradeCapabilities);
					TaskCapabilitiesTemplate taskCapa = new TaskCapabilitiesTemplate();
					taskCapa.put("list", upgradeCapabilities);
					
					UpgradeWorkflow.setCapabilities(taskCapa);
				}
				else
					infoLog.info("[upgrade] No capabilities");
			}
			else
			{
				JsonArray y1564List = jsonObj.getAsJsonArray(y1564Str);
				// A missing y1564 section throws, but the outer catch only prints the stack trace,
				// so the method still returns true and capabilities_phy below is skipped.
				if (y1564List == null)
					throw new RuntimeException(y1564ErrStr);
				// Convert List of HashMap to HashMap
				TaskCapabilitiesTemplate capabilities = new TaskCapabilitiesTemplate();
				// Entries of every object in the array are merged into one template with values
				// stored as text, e.g. [{"a":1},{"b":true}] gives a as "1" and b as "true".
				for (JsonElement loopEle : y1564List) {
					JsonObject loopObj = loopEle.getAsJsonObject();
					Set<Map.Entry<String,JsonElement>> entrySet = loopObj.entrySet();
					for (Map.Entry<String,JsonElement> entry : entrySet) {
						// Convert data from Json to Value Object
						String key = entry.getKey().toString();
						Object value = jsonToValue (entry.getValue());
						capabilities.put(key, value.toString());
						infoLog.info ("[Y1564] 2 Sys Key " + key + " Value " + value.toString() + "\n");
					}
				}
				Y1564Workflow.setCapabilities(capabilities);
			}
			
			// Runs last, so a management-ip here overrides the one from Environment; skipped when
			// there is no workflow.
			JsonArray capabilitiesList = jsonObj.getAsJsonArray(capabiltiesStr);
			if (capabilitiesList != null && workflow != null) {
				for (JsonElement loopEle : capabilitiesList) {
					JsonObject loopObj = loopEle.getAsJsonObject();
					Set<Map.Entry<String,JsonElement>> entrySet = loopObj.entrySet();
					for (Map.Entry<String,JsonElement> entry : entrySet) {
						infoLog.info ("[" + capabiltiesStr + "] 3 Key " + entry.getKey() + " Value " + entry.getValue() + "\n");
						String key = entry.getKey().toString();
						Object value = jsonToValue (entry.getValue());
						if (mgntIpStr.equals(key)) {
							infoLog.info("***Setting MgmtInterface.SRC_IP to '" + value.toString() + "'" );
							workflow.setTestNetworkInterfaceManagementIP(value.toString());
						}
					}
				}
			}
					
		} catch (Exception ex) {
			// Failures here are printed rather than logged, and the method still returns true.
			ex.printStackTrace();
		}
		
		return true;
	}
	
	// Get current phyId and role for test
	// Accepts data in Json format and parse it to find phyId and role
	public int getPhyIdAndRole(String passThru, String id) throws RuntimeException {
		
		// Reads the test port and role from the first LMAP schedule action whose task is not
		// results, stores both on the workflow and returns the port number; returns 0 with no
		// changes when passThru is null or no workflow is found.
		final String PHY_ID = "phy-id";
		final String ROLE = "role";
		final String PRIMARY = "primary";
		String phyIdStr = "";
		String roleStr = "";
		Workflow workflow = null;
		
		try
		{
			workflow = workflowManager.getWorkflow(id);
		}
		catch (Exception e)
		{
			infoLog.error("getPhyId: Exception: " + e.getMessage());
		}
			
		if (passThru != null && workflow != null) 
		{
			try {
				infoLog.info("passThru=" + passThru +"\n");
				JsonParser parser = new JsonParser();
				JsonElement jsonElement = parser.parse(passThru);
				JsonObject jsonObj = jsonElement.getAsJsonObject();
																
				// Get schedule
				jsonElement = jsonObj.get("ietf-lmap-control:lmap");
				jsonObj = jsonElement.getAsJsonObject();
				jsonElement = jsonObj.get("schedules");
				jsonObj = jsonElement.getAsJsonObject();
				JsonArray scheduleArray = jsonObj.getAsJsonArray("schedule");
			
				Boolean PhyIdFound = false;
				Boolean RoleFound = false;
				for (JsonElement schEle : scheduleArray) 
				{
					JsonObject schObj = schEle.getAsJsonObject();
					JsonArray actionArray = schObj.getAsJsonArray("action");
					for (JsonElement actEle : actionArray) 
					{
						JsonObject actObj = actEle.getAsJsonObject();
						
						actObj = actEle.getAsJsonObject();
						
						// Actions with no task, or whose task is results in any letter case, are
						// skipped.
						if(actObj.has("task"))
						{
							String task=actObj.get("task").isJsonPrimitive() ? actObj.get("task").getAsString() : actObj.get("task").toString();
							if(task.compareToIgnoreCase("results")==0)
							{
								infoLog.info("getPhyIdAndRole: skipped action->task=" + task);
								continue;
							}
						}
						else // Continue parsing if task is not defined
							continue;
						
						JsonArray optionArray = actObj.getAsJsonArray("option");
						for (JsonElement optEle : optionArray) 
						{
							JsonObject optObj = optEle.getAsJsonObject();
							Set<Map.Entry<String,JsonElement>> entrySet = optObj.entrySet();
							// prevKeyValue restarts for each option object, so a name and its
							// value must sit in the same object, name first. Example:
							// {"id":"a","name":"phy-id","value":"p2"} marks phy-id found at name
							// and takes p2 from value.
							String prevKeyValue = "";
							for (Map.Entry<String,JsonElement> entry : entrySet) 
							{
								String key = entry.getKey().toString();
								String keyValue = jsonToValue (entry.getValue()).toString();
								infoLog.debug("getPhyIdAndRole: key=" + key + ", keyValue=" + keyValue);
								
								// The found flags stay set across options, but only the entry
								// right after the name is taken, because prevKeyValue must still
								// equal that name.
								if (PhyIdFound && prevKeyValue.equals(PHY_ID))
								{
									phyIdStr = keyValue;
									infoLog.debug("getPhyIdAndRole: phyId=" + keyValue);
								}
								else if (RoleFound && prevKeyValue.equals(ROLE))
								{
									roleStr = keyValue;
									infoLog.debug("getPhyIdAndRole: role=" + keyValue);
								}
								else if (keyValue.equals(PHY_ID)) 
								{
									PhyIdFound = true;
								} 
								else if (keyValue.equals(ROLE)) 
								{
									RoleFound = true;
								}
								if (!phyIdStr.isEmpty() && !roleStr.isEmpty()) 
								{
									// This break leaves only the entry loop; the remaining option
									// objects are still scanned.
									break;
								}
								prevKeyValue = keyValue;
							} // for (Map.Entry<String,JsonElement> entry : entrySet)
						
						} // for (JsonElement optEle : optionArray)
						
						// The defaults below make both flags true, so the loops always stop after
						// the first action that gets this far.
						if((phyIdStr.isEmpty()))
						{
							if(WorkflowBase.isMAP2100)
							{
								phyIdStr = "p1";
							}
							else
							{
								// get Phy port id from offload-app-controller
								int phyid = MTSUtils.getPhyIdFromOffloadControllerApp();
								// A controller answer of 0 is treated as port 1.
								if(phyid == 0)
									phyid = 1;
								
								phyIdStr = "p" + String.valueOf(phyid);
							}
							PhyIdFound = true;
						}

						if(roleStr.isEmpty())
						{
							roleStr = PRIMARY;
							RoleFound = true;
						}
						
						if (PhyIdFound && RoleFound) 
						{
							break;
						}
					} // for (JsonElement actEle : actionArray)
				
					if (PhyIdFound && RoleFound) 
					{
						break;
					}
				} // for (JsonElement schEle : scheduleArray)
			} 
			catch (Exception e1) 
			{
				// Any parsing failure falls back to port p1 and the primary role.
				infoLog.error("getPhyId(): Exception:" + e1.getMessage());
				phyIdStr = "p1";
				roleStr = PRIMARY;
			}
			
			// If no action qualified, both strings are still empty: the port stays 1 and, because
			// the empty role is not primary, the workflow is marked secondary.
			int phyId = 1;
			if (!phyIdStr.isEmpty()) 
			{
				// Only the last character is parsed, e.g. p2 gives 2.
				phyId = Integer.parseInt(phyIdStr.substring(phyIdStr.length()-1));
			}
			workflow.setPhyId(phyId);
			// The role comparison is case sensitive; anything other than exactly primary makes the
			// workflow secondary.
			workflow.setSecondary(!roleStr.equals(PRIMARY));
			infoLog.info("getPhyIdAndRole(): phyIdStr=" + phyIdStr + ", phyId=" + phyId + ", role=" + roleStr + ", isSecondary=" + workflow.getSecondary());
			return phyId;
		} // if (passThru != null && workflow != null)
		
		infoLog.error("getPhyId: passThru is null or no workflow for id=" + id);
		return 0;
		
	} // public int getPhyIdAndRole(String passThru, String id)
	
	/**
	 * Builds capability text from "<taskName>_p1" and then "<taskName>_p2". All entries of one
	 * section go into a single brace group, written as "key":"value". The closing "]" is not
	 * added; callers append it. Example: y1564_p1 = [{"a":1},{"b":true}] with no y1564_p2 gives
	 * [{"a":"1","b":"true"}. Returns "" when neither section has entries.
	 */
	public String getTaskNameCapabilities(JsonObject jsonObj, String taskName)
	{
		String capabilities = "";
		
		// Sections are read in this order, so p1 text always comes before p2 text.
		String[] sections = {taskName+"_p1", taskName+"_p2"};
		for(String section : sections)
		{
			JsonArray list = jsonObj.getAsJsonArray(section);
			// dataEntry starts empty for each section, which makes the section's first entry open
			// its brace group.
			String dataEntry = "";
			if (list != null) 
			{
				for (JsonElement loopEle : list) 
				{
					JsonObject loopObj = loopEle.getAsJsonObject();
					Set<Map.Entry<String,JsonElement>> entrySet = loopObj.entrySet();
					
					for (Map.Entry<String,JsonElement> entry : entrySet) 
					{
						dataEntry += (dataEntry.isEmpty()) ? "{" : ",";
						String key = entry.getKey().toString();
						Object value = jsonToValue (entry.getValue());
						// Every value is written as a quoted string, numbers and booleans
						// included.
						dataEntry += "\""+key+"\":\""+value.toString()+"\"";
					}
				}
			}
			if(!dataEntry.isEmpty())
			{
				dataEntry += "}";
				// The first non-empty section opens the list with [ and later ones are joined with
				// a comma, e.g. both sections give [{...},{...}.
				capabilities += (capabilities.isEmpty()) ? "[" : ",";
				capabilities += dataEntry;
			}
		}
		return capabilities;
	}
	
}
