/*
 * Holds one DS1 action command for Jackson to write. action names the command, and the other
 * fields carry its arguments, so which fields a caller sets depends on the action.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An action on one DS1, sent in a POST to testengine:sonet/test=N/ds1=M/action: "loop_up" and
 * "loop_down" (with the loop device's type, code, model, codetype and address), "inject_error"
 * (type "Bert" with mode and quantity, or "Crc") and "clear_stats". Unset values are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EngineL1BertDs1Action {
    /**
     * An unset action is left out of the JSON like any other null field. Nothing here checks that
     * an action was set.
     */
    @JsonProperty("action")
    private String action;
    @JsonProperty("type")
    private String type;
    @JsonProperty("code")
    private String code;
    @JsonProperty("model")
    private String model;
    @JsonProperty("codetype")
    private String codetype;
    @JsonProperty("address")
    private String address;
    @JsonProperty("mode")
    private String mode;
    /**
     * Boxed so that actions without a count leave it null and out of the JSON. getQuantity may
     * return null, so unboxing it needs a check.
     */
    @JsonProperty("quantity")
    private Integer quantity;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setCodetype(String codetype) {
        this.codetype = codetype;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
