/*
 * Result of one DCS command, filled by Jackson from keys named like the fields. It has no setters,
 * so it is read-only.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The DCS engine's answer to a monitor, split or stop command. Status "0" is success; otherwise
 * message tells why. connside is the AID of the circuit's connected side. Unknown keys are
 * skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineL1BertDcsResponse {
    /**
     * Kept as text, so callers compare it as a string. "0".equals(getStatus()) also copes with a
     * missing status.
     */
    private String status;
    private String message;
    private String connside;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getConnside() {
        return connside;
    }
}
