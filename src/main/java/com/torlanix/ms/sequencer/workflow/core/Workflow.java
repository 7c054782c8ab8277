package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.model.TaskResourcesTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.model.TaskStateTemplate;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jdsu.vts.shared.transferobjects.RunInfo;
import jdsu.vts.shared.transferobjects.WorkflowResults;
import jdsu.vts.shared.transferobjects.WorkflowState;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Contract for one workflow instance: parameter parsing, resource checks, initialization, running,
 * results and cleanup.
 */
public interface Workflow {
    /**
     * Sentinel -1 for the run argument of getWorkflowResults.
     */
    int GET_ALL_RESULTS = -1;

    String getName();
    String getId();
    Object getParameters();

    /**
     * Used to setup/initialize workflow
     * @throws ResourceInitializationException
     */
    void initialize()  throws ResourceInitializationException;

    /**
     * Process parameters
     * @param paramsDoc - parameter list document
     * @param workflowName - name of the workflow
     * @param requestedResultsList - request results
     * @return success/failure
     * @throws ParameterValidationException
     */
    boolean parseJsonParameters(String paramsDoc, String workflowName, List<TaskResultsConfigurationTemplate> requestedResultsList)
        throws ParameterValidationException, JsonParseException, JsonMappingException;

    /**
     * Check available resources
     * @param listTaskRes - resources
     */
    String checkResources(HashMap<String,Object> listTaskRes);

    /**
     * Start workflow execution
     * @throws InterruptedException
     * @throws WorkflowAbortedException
     * @throws ResourceInitializationException
     */
    void run()  throws InterruptedException, WorkflowAbortedException, ResourceInitializationException;

    void setState(WorkflowState.State state);
    WorkflowState.State getState();

    void setErrorMessage(String errorMsg);
    String getErrorMessage();

    /**
     * Results configuration and run info are keyed by the uriPart string.
     */
    void addResultsConfig(String uriPart, String className, List<TaskResultsConfigurationTemplate> requestedResultsList);

    void setRunInfo(String uriPart, RunInfo runInfo);
    RunInfo getRunInfo(String uriPart);

    List<WorkflowResults> getWorkflowResults(int run);
    List<WorkflowResults> getSystemSnapshots();

    Date getStartTime();
    Date getLastCompletionTime();

    TaskStateTemplate getTaskState();
    TaskResourcesTemplate getTaskResources();

    /**
     * destroy and cleanUpDevice are separate calls; implementations may leave either empty.
     */
    void destroy();
    void cleanUpDevice();

    boolean isSecondarySequencer();

    /**
     * Test-interface, management and port settings are plain setters with no getters here, so
     * implementations keep the values for their own use.
     */
    void setTestNetworkInterfaceName(String testNetworkInterfaceName);

    void setTestNetworkInterfaceGateway(String testNetworkInterfaceGateway);

    void setTestNetworkInterfaceSubnetMask(String testNetworkInterfaceSubnetMask);

    void setTestNetworkInterfaceSourceIP(String testNetworkInterfaceSourceIP);

    void setManagementNetworkInterfaceName(String managementNetworkInterfaceName);

    void setTestNetworkInterfaceManagementIP(String testNetworkInterfaceManagementIP);

    void setEnableControlPlaneRouting(boolean enableControlPlaneRouting);

    void setSpeed(String speed);

    void setPhyId(int phyId);
}
