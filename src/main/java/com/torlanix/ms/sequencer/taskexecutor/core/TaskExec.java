package com.torlanix.ms.sequencer.taskexecutor.core;

import com.torlanix.ms.sequencer.model.TaskActionEnum;
import com.torlanix.ms.sequencer.model.TaskActionStatusEnum;
import com.torlanix.ms.sequencer.model.TaskCapabilitiesTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesActionTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowBuilderFoundException;
import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowFoundException;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;

import java.io.IOException;
import java.util.List;

/**
 * Contract for driving one task by its id: build it, validate its parameters, check its resources,
 * run actions and read its capabilities. checkResources returns a plain string holding either the
 * resources or a failure message, so callers have to tell the two apart. getCapabilities declares
 * no checked exception, unlike the other calls.
 */
public interface TaskExec {
    /**
     * build task execution
     * @param id - task id
     * @param params - parameters in JSON format
     * @return success/fail
     */
    boolean build(String id, String params) throws NoWorkflowBuilderFoundException;

    /**
     * validate parameters
     * @param id - task id
     * @param params - parameters in JSON format
     * @param resultConfigurations - results configuration
     * @return success/fail
     */
    boolean validateParams(String id, String params, List<TaskResultsConfigurationTemplate> resultConfigurations) throws NoWorkflowFoundException, ParameterValidationException, IOException;

    /**
     * check task resources
     * @param id - task id
     * @param requestedResources - requested resources
     * @return task response - Task resource or Failure message
     */
    String checkResources(String id, List<TaskResourcesActionTemplate> requestedResources) throws NoWorkflowFoundException;

    /**
     * run an action
     * @param id - task id
     * @param action - action
     * @return task states - TaskActionStatusEnum
     */
    TaskActionStatusEnum run(String id, TaskActionEnum action) throws NoWorkflowFoundException;

    /**
     * get task capabilities
     * @param id - task id
     * @return task capabilities - Task capabilities or Failure message
     */
    TaskCapabilitiesTemplate getCapabilities(String id);
}
