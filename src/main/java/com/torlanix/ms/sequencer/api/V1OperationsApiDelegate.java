/*
 * Defines the work behind each HTTP operation, with one method for each V1OperationsApi method,
 * using the same name and return type. These methods take plain arguments and carry no
 * request-mapping or validation annotations. The controller supplies the binding and validation,
 * then hands over the already converted values.
 */
package com.torlanix.ms.sequencer.api;

import com.torlanix.ms.sequencer.model.CreateTaskRequestInput;
import com.torlanix.ms.sequencer.model.CreateTaskRequestOutput;
import com.torlanix.ms.sequencer.model.ExecuteTaskActionInput;
import com.torlanix.ms.sequencer.model.ExecuteTaskActionOutput;
import com.torlanix.ms.sequencer.model.ExecuteTaskExecActionInput;
import com.torlanix.ms.sequencer.model.GetAllTaskStatesOutput;
import com.torlanix.ms.sequencer.model.GetExecutorStateOutput;
import com.torlanix.ms.sequencer.model.GetTaskCapabilitiesOutput;
import com.torlanix.ms.sequencer.model.GetTaskRequestOutput;
import com.torlanix.ms.sequencer.model.GetTaskResourcesOutput;
import com.torlanix.ms.sequencer.model.GetTaskStateOutput;
import com.torlanix.ms.sequencer.model.LoadSystemPropertiesInput;
import com.torlanix.ms.sequencer.model.SuccessResponse;

import org.springframework.http.ResponseEntity;

/**
 * An implementation must be available as a Spring bean for V1OperationsApiController to be
 * created.
 */
public interface V1OperationsApiDelegate {

    ResponseEntity<CreateTaskRequestOutput> createTask(String id, CreateTaskRequestInput content);

    ResponseEntity<SuccessResponse> deleteTask(String id);

    ResponseEntity<ExecuteTaskActionOutput> executeTaskAction(String id, ExecuteTaskActionInput content);

    /**
     * Receives only the body, since the executor-wide action has no task id.
     */
    ResponseEntity<ExecuteTaskActionOutput> executeTaskExecAction(ExecuteTaskExecActionInput content);

    ResponseEntity<GetAllTaskStatesOutput> getAllTaskStates();

    ResponseEntity<GetExecutorStateOutput> getExecutorState();

    /**
     * name is a task type, not a task id.
     */
    ResponseEntity<GetTaskCapabilitiesOutput> getTaskCapabilities(String name);

    ResponseEntity<GetTaskRequestOutput> getTaskInfo(String id);

    ResponseEntity<GetTaskResourcesOutput> getTaskResources(String id);

    ResponseEntity<GetTaskStateOutput> getTaskState(String id);

    ResponseEntity<SuccessResponse> loadSystemProperties(LoadSystemPropertiesInput content);

}
