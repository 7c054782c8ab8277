/*
 * Holds the status of one workflow run for JSON and XML transfer: a State written as a lowercase
 * hyphenated string, an id, an optional failure reason, start and last completion times, a
 * resource and a map of named progress entries. getTaskStatus maps the state onto a
 * TaskStatusEnum. getMessage picks the text to report: either the failure reason or the entries
 * gathered through outProgress, rendered as one JSON object. The logger is used only when that
 * rendering throws, and setLog can replace it.
 */
package jdsu.vts.shared.transferobjects;

import com.torlanix.ms.sequencer.model.TaskStatusEnum;
import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonValue;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class WorkflowState {
    private WorkflowLogger log = WorkflowLogger.getLogger("WorkflowState");

    public enum State {
        WAITING("waiting"),
        RUNNING("running"),
        STOPPING("stopping"),
        STOPPED("stopped"),
        ABORTED("aborted"),
        CANCELLED("cancelled"),
        FAILED_TO_INITIALIZE("failed-to-initialize");

        private String value;
    
        private State(String val) {
            this.value = val;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Compares the exact, case-sensitive wire string with every constant. A null or unmatched
         * input returns null instead of throwing, so JSON "Running" reads as a null state, which
         * getTaskStatus reports as FAILED.
         */
        @JsonCreator
        public static State forValue(String val) {
            for (State s : State.values()) {
                if (s.getValue().equals(val)) {
                    return s;
                }
            }
            return null;
        }
        
        public String toString() {
            return this.value;
        }
    }
    
    @ApiModelProperty(
            dataType = "string",
            allowableValues = "waiting, running, stopping, stopped, aborted, failed-to-initialize")
    private State state;
    private String id;
    
    /**
     * Left out of JSON output while it still holds its default of null, so a run with no failure
     * carries no failure-reason key.
     */
    @XmlAttribute(name = "failure-reason")
    @JsonProperty("failure-reason")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
    private String errorMessage;

    @XmlAttribute(name = "start-time")
    @JsonProperty("start-time")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private Date startTime;

    @XmlAttribute(name = "last-completion-time")
    @JsonProperty("last-completion-time")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private Date lastCompletionTime;
    
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private ResourceBase resource;

    /**
     * Holds one entry per progress name: a later outProgress call with the same name replaces the
     * earlier value, and HashMap gives no fixed key order in the JSON.
     */
    private Map<String, Object> messages = new HashMap<>();
    
    public void setLog(WorkflowLogger log) {
        this.log = log;
    }
    
    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return this.state;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String message) {
        errorMessage = message;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date time) {
        startTime = time;
    }

    public Date getLastCompletionTime() {
        return lastCompletionTime;
    }

    public void setLastCompletionTime(Date time) {
        lastCompletionTime = time;
    }

    public ResourceBase getResource() {
        return resource;
    }

    public void setResource(ResourceBase res) {
        resource = res;
    }
    
    /**
     * STOPPING counts as RUNNING because the run has not ended yet, while STOPPED maps to
     * COMPLETED. A null state, or a State constant added later without its own branch here, falls
     * through to FAILED.
     */
    public TaskStatusEnum getTaskStatus() {
        if (this.state == null) {
            return TaskStatusEnum.FAILED;
        } else if (this.state == State.WAITING) {
            return TaskStatusEnum.ENABLED;
        } else if (this.state == State.RUNNING
                || this.state == State.STOPPING) {
            return TaskStatusEnum.RUNNING;
        } else if (this.state == State.ABORTED
                || this.state == State.FAILED_TO_INITIALIZE) {
            return TaskStatusEnum.FAILED;
        } else if (this.state == State.CANCELLED) {
            return TaskStatusEnum.CANCELLED;
        } else if (this.state == State.STOPPED) {
            return TaskStatusEnum.COMPLETED;
        } else {
            return TaskStatusEnum.FAILED;
        }
    }

    /**
     * For aborted, failed-to-initialize and cancelled runs this returns the failure reason, which
     * is null if none was set. In every other state it returns the progress map as JSON, for
     * example {"step":2} after outProgress("step", 2), or "" when nothing was reported.
     */
    public String getMessage() {
        String message = "";
        if (this.state == State.ABORTED
            || this.state == State.FAILED_TO_INITIALIZE || this.state == State.CANCELLED) {
            message = errorMessage;
        } else {
          if(! messages.isEmpty()){
              message = getProgressMessage();
          }
        }
        return message;
    }

    public void outProgress(String name, Object message){
       messages.put(name, message);
    }
    
    /**
     * Builds a new ObjectMapper on each call. On any exception it logs and returns "", so a value
     * Jackson cannot serialize yields an empty message rather than an error.
     */
    private String getProgressMessage(){
        String progressMessage ="";
        try {
            ObjectMapper mapper = new ObjectMapper();
            progressMessage = mapper.writeValueAsString(messages);

        } catch (Exception e) {
            log.error("getProgressMessage: Exception=" + e.getMessage());
        }
        return progressMessage;
    }

}
