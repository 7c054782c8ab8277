/*
 * Models the reply to a stream action. The JSON holds one object under the key testengine:output,
 * which Jackson 1 reads into the nested ActionOutput with its action status, loop state and device
 * id under hyphenated keys.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineStreamActionStatus {

    /**
     * Declared static, so Jackson can create it without an enclosing EngineStreamActionStatus
     * instance.
     */
    public static class ActionOutput {
        public static enum ActionStatus {
            UNKNOWN,
            SUCCESS,
            ALREADY_IN_STATE,
            TIMEOUT,
            PORT_UNAVAILABLE,
        }
        
        public static enum LoopState {
            UP,
            DOWN
        }

        @JsonProperty("action-status")
        private ActionStatus actionStatus;
        /**
         * Held as the raw reply string, not as the LoopState enum declared above.
         */
        @JsonProperty("loop-state")
        private String loopState;
        @JsonProperty("device-id")
        private String deviceId;

        public void setActionStatus(ActionStatus actionStatus) {
            this.actionStatus = actionStatus;
        }

        public ActionStatus getActionStatus() {
            return actionStatus;
        }

        public String getLoopState() {
            return loopState;
        }

        public void setLoopState(String loopState) {
            this.loopState = loopState;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }
    
    /**
     * Stays null if the reply has no testengine:output key.
     */
    @JsonProperty("testengine:output")
    private ActionOutput output;
    
    public void setOutput(ActionOutput output) {
        this.output = output;
    }

    public ActionOutput getOutput() {
        return output;
    }
}
