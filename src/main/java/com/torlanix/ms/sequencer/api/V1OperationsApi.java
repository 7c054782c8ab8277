/*
 * Declares the HTTP contract of the task executor: each method binds a URL and HTTP verb to a
 * typed JSON response. The Swagger annotations only describe that contract for generated API
 * documentation and do not change runtime behaviour. Per-task calls carry the task identifier as
 * the text after the literal "task=" in the path, so PUT /data/taskexecutor:task/task=t1 binds id
 * "t1". Request bodies marked @Valid are bean-validated before any implementation runs, and
 * implementations choose the actual status code and body through the returned ResponseEntity.
 */
package com.torlanix.ms.sequencer.api;

import com.torlanix.ms.sequencer.model.CreateTaskRequestInput;
import com.torlanix.ms.sequencer.model.CreateTaskRequestOutput;
import com.torlanix.ms.sequencer.model.ErrorResponse;
import com.torlanix.ms.sequencer.model.ErrorTemplateResponse;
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

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Groups every operation below under one Swagger API entry; it has no effect on request routing.
 */
@Api(value = "V1Operations", description = "the V1Operations API")

public interface V1OperationsApi {

    /**
     * Shares its path with deleteTask and getTaskInfo, and Spring separates the three by HTTP
     * method alone, so changing the verb here would collide with one of them. It is the only
     * mapping with a consumes restriction, so a PUT whose Content-Type is not application/json is
     * rejected before the body is read. The 409 entry documents that reusing an existing id is
     * reported as a conflict rather than treated as an overwrite.
     */
    @ApiOperation(value = "", notes = "Create a task in the task executor. The created task should return an initial state of 'enabled' upon creation. The identifier used to create the task will be the same ID expected by the results component for that task", response = CreateTaskRequestOutput.class, tags={ "v1 Operations", })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Created.  Task successfully submitted to task executor system", response = CreateTaskRequestOutput.class),
        
        @ApiResponse(code = 400, message = "Bad Request.  Malformed JSON, specified task name cannot be instantiated in the system, or parameter validation failure. If parameter validation failure, \"errors\" JSON will be returned.", response = ErrorResponse.class),
        
        @ApiResponse(code = 409, message = "Conflict.  Task with identifier already exists in this system", response = ErrorTemplateResponse.class),
        
        @ApiResponse(code = 500, message = "Errors handled by spring/swagger template", response = ErrorTemplateResponse.class) })
    @RequestMapping(value = "/data/taskexecutor:task/task={id}",
        produces = { "application/json" }, 
        consumes = { "application/json" }, 
        method = RequestMethod.PUT)
    ResponseEntity<CreateTaskRequestOutput> createTask(@ApiParam(value = "The identifier used to create the task",required=true) @PathVariable("id") String id,@ApiParam(value = "test specific parameters to start the test" ,required=true )  @Valid @RequestBody CreateTaskRequestInput content);


    /**
     * DELETE on the same task path as createTask. The documented success is 204, so callers should
     * not rely on a SuccessResponse body even though the return type allows one. The notes say a
     * running task is forcibly stopped first, but nothing in this declaration enforces that.
     */
    @ApiOperation(value = "", notes = "Delete a task from the executor. If the task is already running, it will forcefully stop the task first.", response = SuccessResponse.class, tags={ "v1 Operations", })
    @ApiResponses(value = { 
        @ApiResponse(code = 204, message = "No content.  Task successfully deleted from the task executor system", response = SuccessResponse.class),
        
        @ApiResponse(code = 400, message = "Bad Request.  No task with specified ID exists in the system", response = ErrorTemplateResponse.class) })
    @RequestMapping(value = "/data/taskexecutor:task/task={id}",
        produces = { "application/json" }, 
        method = RequestMethod.DELETE)
    ResponseEntity<SuccessResponse> deleteTask(@ApiParam(value = "Task identifier to delete",required=true) @PathVariable("id") String id);


    @ApiOperation(value = "", notes = "Change the task's state to start/stop a task in the system.", response = ExecuteTaskActionOutput.class, tags={ "v1 Operations", })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "OK.  task's action executed", response = ExecuteTaskActionOutput.class),
        
        @ApiResponse(code = 400, message = "Bad Request.  No task with specified ID exists in the system or invalid action.", response = ErrorTemplateResponse.class) })
    @RequestMapping(value = "/operations/task={id}/taskexecutor:task-actions",
        produces = { "application/json" }, 
        method = RequestMethod.PUT)
    ResponseEntity<ExecuteTaskActionOutput> executeTaskAction(@ApiParam(value = "The identifier used to execute task's action",required=true) @PathVariable("id") String id,@ApiParam(value = "Task's action input" ,required=true )  @Valid @RequestBody ExecuteTaskActionInput content);


    /**
     * Uses the same action suffix as executeTaskAction but has no task segment, so the action
     * applies to the executor as a whole. The body type differs, while the response type is shared
     * with the per-task action.
     */
    @ApiOperation(value = "", notes = "Stop all tasks in the system.", response = ExecuteTaskActionOutput.class, tags={ "v1 Operations", })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "OK.  action executed", response = ExecuteTaskActionOutput.class),
        
        @ApiResponse(code = 400, message = "Bad Request.  stopalltasks action not implemented.", response = ErrorTemplateResponse.class) })
    @RequestMapping(value = "/operations/taskexecutor:task-actions",
        produces = { "application/json" }, 
        method = RequestMethod.PUT)
    ResponseEntity<ExecuteTaskActionOutput> executeTaskExecAction(@ApiParam(value = "Task's action input" ,required=true )  @Valid @RequestBody ExecuteTaskExecActionInput content);


    /**
     * Takes no parameters and returns the states of all tasks in one response, unlike
     * getTaskState, which needs one id. The literal "states" segment does not start with "task=",
     * so it never matches the per-task template.
     */
    @ApiOperation(value = "", notes = "Get the state of all tasks from the executor along with any other relevant execution information.", response = GetAllTaskStatesOutput.class, tags={ "v1 Operations", })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "OK.  All Task states successfully retrieved", response = GetAllTaskStatesOutput.class),
        
        @ApiResponse(code = 400, message = "Bad Request.", response = ErrorTemplateResponse.class) })
    @RequestMapping(value = "/data/taskexecutor:task/states",
        produces = { "application/json" }, 
        method = RequestMethod.GET)
    ResponseEntity<GetAllTaskStatesOutput> getAllTaskStates();


    /**
     * Also parameterless; it differs from getAllTaskStates only in its path and in the output
     * model it returns, so a client choosing between them has to go by the response model.
     */
    @ApiOperation(value = "", notes = "Get the list of tasks and their state.", response = GetExecutorStateOutput.class, tags={ "v1 Operations", })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "OK.  get list of Tasks and their states", response = GetExecutorStateOutput.class),
        
        @ApiResponse(code = 400, message = "Bad Request.  No task with specified ID exists in the system", response = ErrorTemplateResponse.class) })
    @RequestMapping(value = "/data/taskexecutor:task/executorstate",
        produces = { "application/json" }, 
        method = RequestMethod.GET)
    ResponseEntity<GetExecutorStateOutput> getExecutorState();


    /**
     * Keyed by task name or type through the "name=" segment rather than by a task id. A request
     * for /data/taskexecutor:task/name=probe/capabilities passes "probe" as name.
     */
    @ApiOperation(value = "", notes = "Get the capabilities for a given task type/name.", response = GetTaskCapabilitiesOutput.class, tags={ "v1 Operations", })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "OK.  Task's capabilities successfully retrieved", response = GetTaskCapabilitiesOutput.class),
        
        @ApiResponse(code = 400, message = "Bad Request.  No task with specified ID exists in the system", response = ErrorTemplateResponse.class) })
    @RequestMapping(value = "/data/taskexecutor:task/name={name}/capabilities",
        produces = { "application/json" }, 
        method = RequestMethod.GET)
    ResponseEntity<GetTaskCapabilitiesOutput> getTaskCapabilities(@ApiParam(value = "Task name/type identifier",required=true) @PathVariable("name") String name);


    /**
     * GET on the shared task path returns the combined top-level view. getTaskState and
     * getTaskResources below expose only the state or only the resources, under /state and
     * /resources suffixes of the same path.
     */
    @ApiOperation(value = "", notes = "Get the task's top-level information including state and resources", response = GetTaskRequestOutput.class, tags={ "v1 Operations", })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "No content.  Successfully retrieved task information", response = GetTaskRequestOutput.class),
        
        @ApiResponse(code = 400, message = "Bad Request.  No task with specified ID exists in the system", response = ErrorTemplateResponse.class) })
    @RequestMapping(value = "/data/taskexecutor:task/task={id}",
        produces = { "application/json" }, 
        method = RequestMethod.GET)
    ResponseEntity<GetTaskRequestOutput> getTaskInfo(@ApiParam(value = "Task identifier",required=true) @PathVariable("id") String id);


    /**
     * The /resources suffix follows the task segment, so task=t1/resources matches here and not
     * the bare task path used by getTaskInfo.
     */
    @ApiOperation(value = "", notes = "Get the task's resources from the executor.", response = GetTaskResourcesOutput.class, tags={ "v1 Operations", })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "OK.  Task's resources successfully retrieved", response = GetTaskResourcesOutput.class),
        
        @ApiResponse(code = 400, message = "Bad Request.  No task with specified ID exists in the system", response = ErrorTemplateResponse.class) })
    @RequestMapping(value = "/data/taskexecutor:task/task={id}/resources",
        produces = { "application/json" }, 
        method = RequestMethod.GET)
    ResponseEntity<GetTaskResourcesOutput> getTaskResources(@ApiParam(value = "Task identifier",required=true) @PathVariable("id") String id);


    /**
     * Narrower than getTaskInfo: the /state suffix selects only the execution state of one task,
     * making this the per-id counterpart of getAllTaskStates.
     */
    @ApiOperation(value = "", notes = "Get the task's state from the executor along with any other relevant execution information.", response = GetTaskStateOutput.class, tags={ "v1 Operations", })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "OK.  Task's state successfully retrieved", response = GetTaskStateOutput.class),
        
        @ApiResponse(code = 400, message = "Bad Request.  No task with specified ID exists in the system", response = ErrorTemplateResponse.class) })
    @RequestMapping(value = "/data/taskexecutor:task/task={id}/state",
        produces = { "application/json" }, 
        method = RequestMethod.GET)
    ResponseEntity<GetTaskStateOutput> getTaskState(@ApiParam(value = "Task identifier",required=true) @PathVariable("id") String id);


    /**
     * The only POST in this interface. It sends the text of a system.properties file wrapped in
     * LoadSystemPropertiesInput rather than as a multipart upload, and, like the action endpoints,
     * sets no consumes restriction.
     */
    @ApiOperation(value = "", notes = "Post the contents of system.properties file.", response = SuccessResponse.class, tags={ "v1 Operations", })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "OK.  system properties loaded", response = SuccessResponse.class),
        
        @ApiResponse(code = 400, message = "Bad Request.  No task with specified ID exists in the system or invalid action.", response = ErrorTemplateResponse.class) })
    @RequestMapping(value = "/data/taskexecutor:task/systemproperties",
        produces = { "application/json" }, 
        method = RequestMethod.POST)
    ResponseEntity<SuccessResponse> loadSystemProperties(@ApiParam(value = "contents of system.properties file" ,required=true )  @Valid @RequestBody LoadSystemPropertiesInput content);

}
