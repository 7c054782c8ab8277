/*
 * Answers the sequencer's REST operations by passing each one to a single TaskExecImpl and turning
 * its results or exceptions into HTTP responses. Task creation runs build, physical id lookup,
 * system property parsing and parameter validation, then configuration, all keyed by the caller's
 * task id. Later requests for that id (run, delete, state, info, resources) go to the same
 * executor instance. A static map, filled outside this class, carries each task's used resources
 * to executeTaskAction, which removes the entry as it reads it. Most handlers catch every
 * exception and answer 400, often with an empty body object; getTaskCapabilities and
 * getExecutorState have no such handling.
 */
package com.torlanix.ms.sequencer.service;

import com.torlanix.ms.sequencer.api.V1OperationsApiDelegate;
import com.torlanix.ms.sequencer.model.CreateTaskRequestInput;
import com.torlanix.ms.sequencer.model.CreateTaskRequestOutput;
import com.torlanix.ms.sequencer.model.CreateTaskRequestOutputTemplate;
import com.torlanix.ms.sequencer.model.ErrorResponse;
import com.torlanix.ms.sequencer.model.ExecuteTaskActionInput;
import com.torlanix.ms.sequencer.model.ExecuteTaskActionInputTemplate;
import com.torlanix.ms.sequencer.model.ExecuteTaskActionOutput;
import com.torlanix.ms.sequencer.model.ExecuteTaskActionOutputTemplate;
import com.torlanix.ms.sequencer.model.ExecuteTaskExecActionInput;
import com.torlanix.ms.sequencer.model.GetAllTaskStatesOutput;
import com.torlanix.ms.sequencer.model.GetExecutorStateOutput;
import com.torlanix.ms.sequencer.model.GetTaskCapabilitiesOutput;
import com.torlanix.ms.sequencer.model.GetTaskRequestOutput;
import com.torlanix.ms.sequencer.model.GetTaskResourcesOutput;
import com.torlanix.ms.sequencer.model.GetTaskStateOutput;
import com.torlanix.ms.sequencer.model.LoadSystemPropertiesInput;
import com.torlanix.ms.sequencer.model.SuccessResponse;
import com.torlanix.ms.sequencer.model.TaskActionStatusEnum;
import com.torlanix.ms.sequencer.model.TaskCapabilitiesTemplate;
import com.torlanix.ms.sequencer.model.TaskParametersTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesActionTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.taskexecutor.core.TaskExecImpl;
import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowBuilderFoundException;
import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowFoundException;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowExistsException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ws.rs.InternalServerErrorException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service bean, so by default the container holds one instance and every
 * request shares its fields.
 */
@Service

/**
 * @description  Sequencer REST interface implementation
 *
 */
public class SequencerApiService implements V1OperationsApiDelegate {
    private static final Logger infoLog = LogManager.getLogger(SequencerApiService.class);
    /**
     * Assigned only in init(). Every handler below dereferences it, so it must not be called
     * before the container has run init. One executor serves all requests and all task ids.
     */
    private TaskExecImpl taskExec;
    /**
     * Root key under which createTask wraps the raw parameters before serializing them for
     * validateParams.
     */
    private static final String PARAMETERS_WRAP_ROOT_VALUE = "parameters";
    /**
     * Failure reason sent with the 409 answer when run reports ALREADY_IN_STATE, whatever the
     * action type was.
     */
    private static final String TASK_ALREADY_RUNNING = "Task already running";
    private static final String NO_SYSTEM_PARAMS = "No \"system_parameters\" definition";
    /**
     * Status text set on every ErrorResponse built in this class.
     */
    private static final String FAIL_STR = "fail";
    /**
     * Message of the 400 answer given when validateParams returns false.
     */
    private static final String VALIDFAIL_STR = "validation failure";
    /**
     * The used resources of each task's last start/stop request, by task id, as
     * TaskResourcesTemplateDeserializerFilter read them from the request body.
     */
    static final Map<String, List<TaskResourcesActionTemplate>> usedResourcesMap = new ConcurrentHashMap<>();

    /**
     * Initialize the task execution
     */
    @PostConstruct
    public void init() {
        infoLog.info("*** init() - put anything here you want to happen before service starts ***");
        // Created with new rather than injected; this is the only place taskExec gets a value.
        this.taskExec = new TaskExecImpl();
    }

    /**
     * Called before the service stops
     */
    @PreDestroy
    public void cleanUp() {
        infoLog.info("*** cleanUp() - put anything here to clean up before service stops ***");
    }

    /**
     * Creates a task of a given name with a set of parameters and an id
     * @param id
     * @param content
     *
     * @return
     */
    @Override
    public ResponseEntity<CreateTaskRequestOutput> createTask(String id, CreateTaskRequestInput content) {
        // Only the inner taskexecutortask template is read from the request.
        TaskParametersTemplate taskParams = content.getTaskexecutortask();
        // Raw type, so the body can be either a CreateTaskRequestOutput or an ErrorResponse under
        // the declared return type; the other handlers use the same trick.
        ResponseEntity respEnt = null;
        infoLog.info("taskP-->"+taskParams.toString());

        try {
            // The private overload rethrows every failure as InternalServerErrorException. It is
            // caught here and answered as 400 with an ErrorResponse whose status and message are
            // unset, so the cause appears only in the error log.
            respEnt = createTask(id, taskParams);
        } catch (Exception e) {
            respEnt = ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ErrorResponse());
        }

        return respEnt;
    }

    /**
     * Deletes a task with a given id
     * @param id
     *
     * @return
     */
    @Override
    public ResponseEntity<SuccessResponse> deleteTask(String id) {
        ResponseEntity respEnt = null;
        infoLog.info("*** DeleteTask ***");

        try {
            // true gives 200 and false gives 412 Precondition Failed, both with an empty
            // SuccessResponse; an exception gives 400 carrying its message.
            if (taskExec.deleteTask(id)) {
                respEnt = ResponseEntity.status(HttpStatus.OK).body(new SuccessResponse());
            } else {
                respEnt = ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(new SuccessResponse());
            }
        } catch (Exception e) {
            ErrorResponse er = new ErrorResponse();
            er.setStatus(FAIL_STR);
            er.setMessage(e.getMessage());
            respEnt = ResponseEntity.status(HttpStatus.BAD_REQUEST).body(er);
        }

        return respEnt;
    }

    /**
     * Execute an action on the TaskExecutor service
     * @param content
     *
     * @return
     */
    @Override
    public ResponseEntity<ExecuteTaskActionOutput> executeTaskExecAction(ExecuteTaskExecActionInput content) {
        ResponseEntity respEnt = null;
        infoLog.info("*** executeTaskExecAction ***");

        try {
            // Any exception from the executor, or from logging its output, becomes 400 carrying
            // that exception's message.
            ExecuteTaskActionOutput output = taskExec.runExecutorAction(content);
            infoLog.info("*** ExecTaskActOut -->" + output.toString());
            respEnt = ResponseEntity.status(HttpStatus.OK).body(output);
        } catch (Exception e) {
            ErrorResponse er = new ErrorResponse();
            er.setStatus(FAIL_STR);
            er.setMessage(e.getMessage());
            respEnt = ResponseEntity.status(HttpStatus.BAD_REQUEST).body(er);
        }

        return respEnt;
    }

    /**
     * Execute an action with a given task ID
     * @param id
     * @param content
     *
     * @return
     */
    @Override
    public ResponseEntity<ExecuteTaskActionOutput> executeTaskAction(String id, ExecuteTaskActionInput content) {
        infoLog.info("*** executeTaskAction ***");
        ExecuteTaskActionInputTemplate inputTemp = content.getTaskinput();
        // Default answer: if run returns null or a status the switch does not handle, the caller
        // gets this 200 with an empty output.
        ResponseEntity respEnt = ResponseEntity.status(HttpStatus.OK).body(new ExecuteTaskActionOutput());

        try {
            ExecuteTaskActionOutputTemplate outputTemp = new ExecuteTaskActionOutputTemplate(); // inner
            ExecuteTaskActionOutput output = new ExecuteTaskActionOutput();
            // Logs the freshly built, still empty output, not a result.
            infoLog.info("*** ExecTaskActOut -->" + output.toString());

            //Check in-use resources before running the task
            String errMsg = taskExec.checkResources(id, usedResourcesMap.remove(id));
            if (errMsg != null) {
                outputTemp.setActionStatus(TaskActionStatusEnum.FAILED);
                outputTemp.setFailureReason(errMsg);
                output.setTaskOutput(outputTemp);

                respEnt = ResponseEntity.status(HttpStatus.BAD_REQUEST).body(output);
            } else {
                // Reached only when the resource check returned no error; the action type comes
                // from the request's taskinput.
                TaskActionStatusEnum taskActStatus = taskExec.run(id, inputTemp.getActionType());
                if (taskActStatus != null) {
                    outputTemp.setActionStatus(taskActStatus);

                    switch (taskActStatus) {
                        case SUCCESS:
                            infoLog.info("*** executeTaskAction SUCCESS ***");
                            output.setTaskOutput(outputTemp);
                            respEnt = ResponseEntity.status(HttpStatus.OK).body(output);
                            break;
                        case FAILED:
                            infoLog.info("*** executeTaskAction FAILED ***");
                            output.setTaskOutput(outputTemp);
                            respEnt = ResponseEntity.status(HttpStatus.BAD_REQUEST).body(output);
                            break;
                        // Only this case sets a failure reason after run; SUCCESS and FAILED carry
                        // just the status.
                        case ALREADY_IN_STATE:
                            infoLog.info("*** executeTaskAction Already_In_State ***");
                            outputTemp.setFailureReason(TASK_ALREADY_RUNNING);
                            output.setTaskOutput(outputTemp);
                            respEnt = ResponseEntity.status(HttpStatus.CONFLICT).body(output);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Here the body is an empty output with no status or reason, unlike the FAILED answers
            // above.
            respEnt = ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ExecuteTaskActionOutput());
        }

        return respEnt;
    }

    /**
     * Get the states of all the active TaskInfo's.
     *
     * @return
     */
    @Override
    public ResponseEntity<GetAllTaskStatesOutput> getAllTaskStates() {
        infoLog.info("*** GetAllTaskStates ***");
        ResponseEntity respEnt;

        try {
            // A failure answers 400 with an empty GetAllTaskStatesOutput rather than an
            // ErrorResponse. getTaskInfo, getTaskResources and getTaskState below follow the same
            // pattern with their own output types.
            GetAllTaskStatesOutput allTaskStates = taskExec.getAllTaskStates();
            respEnt = ResponseEntity.status(HttpStatus.OK).body(allTaskStates);
        } catch (Exception e) {
            respEnt = ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new GetAllTaskStatesOutput());
        }

        return respEnt;
    }

    /**
     * Get the states of the TaskInfo executor.
     *
     * @return
     */
    @Override
    public ResponseEntity<GetExecutorStateOutput> getExecutorState() {
        infoLog.info("*** GetExecutorState ***");
        // Does not consult taskExec; it always answers 200 with a new, unfilled output.
        return ResponseEntity.status(HttpStatus.OK).body(new GetExecutorStateOutput());
    }

    /**
     * Get the capabilities of a task
     * @param name
     *
     * @return
     */
    @Override
    public ResponseEntity<GetTaskCapabilitiesOutput> getTaskCapabilities(String name) {
        // There is no try block here, so an exception from getCapabilities is not turned into a
        // response by this method.
        TaskCapabilitiesTemplate taskCap = taskExec.getCapabilities(name);
        GetTaskCapabilitiesOutput taskCapOutput = new GetTaskCapabilitiesOutput();
        taskCapOutput.setTaskcapabilities(taskCap);
        infoLog.info("taskCap--> " + taskCapOutput.toString() + "\n");
        return ResponseEntity.status(HttpStatus.OK).body(taskCapOutput);
    }

    /**
     * Get the Task info
     * @param id
     *
     * @return
     */
    @Override
    public ResponseEntity<GetTaskRequestOutput> getTaskInfo(String id) {
        infoLog.info("*** GetTaskInfo *** " + id);
        ResponseEntity respEnt;

        try {
            GetTaskRequestOutput getTaskReqOut = taskExec.getTaskInfo(id);
            respEnt = ResponseEntity.status(HttpStatus.OK).body(getTaskReqOut);
        } catch (Exception e) {
            respEnt = ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new GetTaskRequestOutput());
        }

        return respEnt;
    }

    /**
     * Query task resources
     * @param id
     *
     * @return
     */
    @Override
    public ResponseEntity<GetTaskResourcesOutput> getTaskResources(String id) {
        infoLog.info("*** GetTaskResources *** " + id);
        ResponseEntity respEnt;

        try {
            GetTaskResourcesOutput getTaskResOut = taskExec.getTaskResources(id);
            respEnt = ResponseEntity.status(HttpStatus.OK).body(getTaskResOut);
        } catch (Exception e) {
            respEnt = ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new GetTaskResourcesOutput());
        }

        return respEnt;
    }

    /**
     * Get the task state
     * @param id
     *
     * @return
     */
    @Override
    public ResponseEntity<GetTaskStateOutput> getTaskState(String id) {
        infoLog.info("*** GetTaskState *** " + id);
        ResponseEntity respEnt;

        try {
            GetTaskStateOutput getTaskStateOut = taskExec.getTaskState(id);
            respEnt = ResponseEntity.status(HttpStatus.OK).body(getTaskStateOut);
        } catch (Exception e) {
            respEnt = ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new GetTaskStateOutput());
        }

        return respEnt;
    }

    /**
     * Load system properties
     * @param content
     *
     * @return
     */
    @Override
    public ResponseEntity<SuccessResponse> loadSystemProperties(LoadSystemPropertiesInput content) {
        ResponseEntity respEnt;

        try {
            if (content != null) {
                // Same parser createTask uses, but with an empty id and 0 in place of a task id
                // and physical id. A non-null body whose system properties are null still reaches
                // this call.
                taskExec.parseSystemProperties(content.getSystemProperties(), "", 0);
                respEnt = ResponseEntity.status(HttpStatus.OK).body(new SuccessResponse());
            } else {
                // Only a missing request body gets the NO_SYSTEM_PARAMS message; parser failures
                // carry their own message instead.
                ErrorResponse er = new ErrorResponse();
                er.setStatus(FAIL_STR);
                er.setMessage(NO_SYSTEM_PARAMS);
                respEnt = ResponseEntity.status(HttpStatus.BAD_REQUEST).body(er);
            }
        } catch (Exception e) {
            ErrorResponse er = new ErrorResponse();
            er.setStatus(FAIL_STR);
            er.setMessage(e.getMessage());
            respEnt = ResponseEntity.status(HttpStatus.BAD_REQUEST).body(er);
        }

        return respEnt;
    }

    /**
     * Create Task - this is a wrapper around taskExec.build(), which takes the value of the "task" key, then
     * pre-processes the pass-through and system properties and validates the parameters.
     * @param id
     * @param taskParams
     */
    private ResponseEntity createTask(String id, TaskParametersTemplate taskParams)
            throws NoWorkflowBuilderFoundException, NoWorkflowFoundException, WorkflowExistsException,
            ParameterValidationException, JsonMappingException, JsonParseException {
        // These values are read before the try, so a failure here leaves as its own exception
        // rather than as InternalServerErrorException. The public createTask catches both kinds
        // the same way.
        String taskName = taskParams.getTask();
        Object objParams = taskParams.getParameters();
        List<TaskResultsConfigurationTemplate> resultsList = taskParams.getResultsConfig();
        ResponseEntity respEnt;

        // pre-process passthru and System Properties
        try {
            // build runs first under the caller's id. getPhyIdAndRole, parseSystemProperties and
            // validateParams that follow all take the same id.
            taskExec.build(taskName, id);
            String objPassThru = taskParams.getPassThru();
            // The physical id returned here is passed on to parseSystemProperties and to
            // configureApplication.
            int phyId = taskExec.getPhyIdAndRole(objPassThru, id);
            Object objSysProps = taskParams.getSystemProperties();
            taskExec.parseSystemProperties(objSysProps, id, phyId);
            // Example: parameters {"rate":5} are wrapped as {"parameters":{"rate":5}}.
            // singletonMap accepts a null value, which Jackson then writes as {"parameters":null}.
            Map<String, Object> wrappedObj = Collections.singletonMap(PARAMETERS_WRAP_ROOT_VALUE, objParams);

            //Convert to string since validateParams works with a json string
            ObjectMapper mapper = new ObjectMapper();
            String wrappedObjStr = mapper.writeValueAsString(wrappedObj);

            // configureApplication runs only after validation passes. The 200 body echoes the
            // inputs back, with the unwrapped parameters, pass-through and system properties as
            // received.
            if (taskExec.validateParams(id, wrappedObjStr, resultsList)) {
                taskExec.configureApplication(phyId, id, taskName);
                CreateTaskRequestOutputTemplate ctReqOutTemp = new CreateTaskRequestOutputTemplate();
                ctReqOutTemp.setId(id);
                ctReqOutTemp.setTask(taskName);
                ctReqOutTemp.setParameters(objParams);
                ctReqOutTemp.setPassThru(objPassThru);
                ctReqOutTemp.setResultsConfig(resultsList);
                ctReqOutTemp.setSystemProperties(objSysProps);
                CreateTaskRequestOutput ctReqOut = new CreateTaskRequestOutput();
                ctReqOut.setTaskexecutortask(ctReqOutTemp);
                respEnt = ResponseEntity.status(HttpStatus.OK).body(ctReqOut);
                infoLog.info("outP-->" + ctReqOutTemp.toString());
            } else {
                // A false result from validateParams is an ordinary 400 with a message, not an
                // exception.
                ErrorResponse er = new ErrorResponse();
                er.setStatus(FAIL_STR);
                er.setMessage(VALIDFAIL_STR);
                respEnt = ResponseEntity.status(HttpStatus.BAD_REQUEST).body(er);
            }

            return respEnt;
        } catch (Exception e) {
            infoLog.error("***createTask EXCEPTION=", e);
            // Every failure in the try, including the workflow and Jackson exceptions named in the
            // throws clause, is logged and rethrown here with only its message. None of those
            // checked types leaves the try block directly.
            throw new InternalServerErrorException(e.getMessage());
        }
    }
}
