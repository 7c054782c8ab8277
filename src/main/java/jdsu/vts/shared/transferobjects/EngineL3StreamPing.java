/*
 * Wraps a single OnOff switch carried as the JSON key send_ping, which stays OFF unless set.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineL3StreamPing {

    @JsonProperty("send_ping")
    private OnOff sendPing = OnOff.OFF;
    
    public OnOff getSendPing() {
        return sendPing;
    }
    public void setSendPing(OnOff sendPing) {
        this.sendPing = sendPing;
    }
}
