/*
 * Declares the contract every workflow offers to the sequencer. It covers identity and parameters,
 * the calls to set up, validate and run a workflow, and checks of resources against those of the
 * tasks in use. It also covers state, error message and timing, result configurations and run
 * information keyed by a URI part, collected results and system snapshots, and cleanup. Further
 * settings describe the test port: network interface values, speed, application name and phy id,
 * and whether the workflow runs as a secondary sequencer.
 */
package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.model.TaskResourcesActionTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.model.TaskStateTemplate;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import jdsu.vts.shared.transferobjects.RunInfo;
import jdsu.vts.shared.transferobjects.WorkflowResults;
import jdsu.vts.shared.transferobjects.WorkflowState;

public interface Workflow {
    /**
     * Named value -1 for the run argument of getWorkflowResults, as opposed to a single run
     * number.
     */
    int GET_ALL_RESULTS = -1;

    String getName();
    String getId();
    Object getParameters();

    /**
     * Used to setup/initialize workflow
     * @param id - task id
     * @throws ResourceInitializationException
     */
    void initialize(String id)  throws ResourceInitializationException;

    /**
     * Process parameters
     * @param paramsDoc - parameter list document
     * @param workflowName - name of the workflow
     * @param requestedResultsList - request results
     * @return success/failure
     * @throws ParameterValidationException
     * @throws IOException - a JSON parse or mapping failure, of either Jackson version
     */
    boolean parseJsonParameters(String paramsDoc, String workflowName, List<TaskResultsConfigurationTemplate> requestedResultsList)
        throws ParameterValidationException, IOException;

    /**
     * Check available resources
     * @param usedResources - resources of the tasks in use
     */
    String checkResources(List<TaskResourcesActionTemplate> usedResources);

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
     * Result configurations and run information are both addressed by the same uriPart string.
     */
    void addResultsConfig(String uriPart, String className, List<TaskResultsConfigurationTemplate> requestedResultsList);

    void setRunInfo(String uriPart, RunInfo runInfo);
    RunInfo getRunInfo(String uriPart);

    /**
     * Takes a run number, or GET_ALL_RESULTS for every run.
     */
    List<WorkflowResults> getWorkflowResults(int run);
    List<WorkflowResults> getSystemSnapshots();

    Date getStartTime();
    void setStartTime(Date startTime);
    Date getLastCompletionTime();

    TaskStateTemplate getTaskState();
    TaskResourcesTemplate getTaskResources();

    void destroy();
    void cleanUpDevice();

    boolean isSecondarySequencer();

    boolean getSecondary();
    void setSecondary(boolean isSecondary);

    /**
     * The test network values below are write-only in this interface; no getters are declared for
     * them.
     */
    void setTestNetworkInterfaceName(String testNetworkInterfaceName);

    void setTestNetworkInterfaceGateway(String testNetworkInterfaceGateway);

    void setTestNetworkInterfaceSubnetMask(String testNetworkInterfaceSubnetMask);

    void setTestNetworkInterfaceSourceIP(String testNetworkInterfaceSourceIP);

    void setManagementNetworkInterfaceName(String managementNetworkInterfaceName);

    void setTestNetworkInterfaceManagementIP(String testNetworkInterfaceManagementIP);

    void setEnableControlPlaneRouting(boolean enableControlPlaneRouting);

    String getSpeed();
    void setSpeed(String speed);

    String getAppName();

    /**
     * Port numbering matches the phy ids 1 and 2 that MTSUtils uses for interfaces and application
     * names.
     */
    int getPhyId();
    void setPhyId(int phyId);
}
