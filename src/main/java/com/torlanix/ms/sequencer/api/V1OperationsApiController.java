/*
 * Serves each route declared by V1OperationsApi by passing the bound path variables and validated
 * request bodies straight to one injected V1OperationsApiDelegate, then returning its
 * ResponseEntity unchanged. The controller holds no state beyond that delegate, so status codes,
 * bodies and errors all come from the delegate implementation.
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

import io.swagger.annotations.ApiParam;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;

@Controller
public class V1OperationsApiController implements V1OperationsApi {

    /**
     * Final and set once in the constructor, so every request this controller handles reaches the
     * same delegate instance.
     */
    private final V1OperationsApiDelegate delegate;

    /**
     * Constructor injection: a V1OperationsApiDelegate bean must be resolvable, otherwise the
     * application context cannot create this controller.
     */
    @Autowired
    public V1OperationsApiController(V1OperationsApiDelegate delegate) {
        this.delegate = delegate;
    }

    public ResponseEntity<CreateTaskRequestOutput> createTask(@ApiParam(value = "The identifier used to create the task",required=true) @PathVariable("id") String id,@ApiParam(value = "test specific parameters to start the test" ,required=true )  @Valid @RequestBody CreateTaskRequestInput content) {
        return delegate.createTask(id, content);
    }

    public ResponseEntity<SuccessResponse> deleteTask(@ApiParam(value = "Task identifier to delete",required=true) @PathVariable("id") String id) {
        return delegate.deleteTask(id);
    }

    public ResponseEntity<ExecuteTaskActionOutput> executeTaskAction(@ApiParam(value = "The identifier used to execute task's action",required=true) @PathVariable("id") String id,@ApiParam(value = "Task's action input" ,required=true )  @Valid @RequestBody ExecuteTaskActionInput content) {
        return delegate.executeTaskAction(id, content);
    }

    /**
     * Has no path variable, so only the body is forwarded to the delegate.
     */
    public ResponseEntity<ExecuteTaskActionOutput> executeTaskExecAction(@ApiParam(value = "Task's action input" ,required=true )  @Valid @RequestBody ExecuteTaskExecActionInput content) {
        return delegate.executeTaskExecAction(content);
    }

    /**
     * The parameterless reads forward directly and leave every result to the delegate.
     */
    public ResponseEntity<GetAllTaskStatesOutput> getAllTaskStates() {
        return delegate.getAllTaskStates();
    }

    public ResponseEntity<GetExecutorStateOutput> getExecutorState() {
        return delegate.getExecutorState();
    }

    /**
     * Forwards the name captured from the "name=" segment, so the delegate receives a type name,
     * not a task id.
     */
    public ResponseEntity<GetTaskCapabilitiesOutput> getTaskCapabilities(@ApiParam(value = "Task name/type identifier",required=true) @PathVariable("name") String name) {
        return delegate.getTaskCapabilities(name);
    }

    public ResponseEntity<GetTaskRequestOutput> getTaskInfo(@ApiParam(value = "Task identifier",required=true) @PathVariable("id") String id) {
        return delegate.getTaskInfo(id);
    }

    public ResponseEntity<GetTaskResourcesOutput> getTaskResources(@ApiParam(value = "Task identifier",required=true) @PathVariable("id") String id) {
        return delegate.getTaskResources(id);
    }

    public ResponseEntity<GetTaskStateOutput> getTaskState(@ApiParam(value = "Task identifier",required=true) @PathVariable("id") String id) {
        return delegate.getTaskState(id);
    }

    public ResponseEntity<SuccessResponse> loadSystemProperties(@ApiParam(value = "contents of system.properties file" ,required=true )  @Valid @RequestBody LoadSystemPropertiesInput content) {
        return delegate.loadSystemProperties(content);
    }

}
