/*
 * Collects the circuit fields of a DCS command as write-only settings, which Jackson turns into a
 * JSON object with lowercase keys. Callers set only what a given command needs. Object fields left
 * unset are dropped from the JSON, but the primitive int fields are always written.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The test circuit sent to the DCS engine's monitor, split and stop commands. The controllers
 * null what a command doesn't take, and null values are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EngineL1BertDcsCircuit {
    @JsonProperty("seldigroup")
    private String seldigroup;
    /**
     * A primitive int is never null, so testport is always written, and it is sent as 0 if it was
     * never set.
     */
    @JsonProperty("testport")
    private int testport;
    @JsonProperty("fad")
    private String fad;
    @JsonProperty("ds0circuittype")
    private String ds0circuittype;
    @JsonProperty("linkassociation")
    private String linkassociation;
    @JsonProperty("mju")
    private String mju;
    @JsonProperty("testgroupnpc")
    private String testgroupnpc;
    /**
     * An Integer rather than an int, so an unset channel is left out of the JSON instead of being
     * sent as 0.
     */
    @JsonProperty("channel")
    private Integer channel;
    /**
     * Like testport, tapnumber is always present in the JSON and is sent as 0 when unset.
     */
    @JsonProperty("tapnumber")
    private int tapnumber;
    @JsonProperty("splitdirection")
    private String splitdirection;

    public void setSeldigroup(String seldigroup) {
        this.seldigroup = seldigroup;
    }

    public void setTestport(int testport) {
        this.testport = testport;
    }

    public void setFad(String fad) {
        this.fad = fad;
    }

    public void setDs0circuittype(String ds0circuittype) {
        this.ds0circuittype = ds0circuittype;
    }

    public void setLinkassociation(String linkassociation) {
        this.linkassociation = linkassociation;
    }

    public void setMju(String mju) {
        this.mju = mju;
    }

    public void setTestgroupnpc(String testgroupnpc) {
        this.testgroupnpc = testgroupnpc;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public void setTapnumber(int tapnumber) {
        this.tapnumber = tapnumber;
    }

    public void setSplitdirection(String splitdirection) {
        this.splitdirection = splitdirection;
    }
}
