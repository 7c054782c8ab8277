/*
 * Carries the inner (C-tag) VLAN settings of a stream (id, priority, DEI flag and TPID) under the
 * hyphenated names in both XML and JSON. The TPID is held twice: as the raw text that is
 * serialized and as a cached ETPID. Setting the text drops the cache, getETPID() fills the cache
 * lazily from the text, and getTPIDString() rewrites the text from the cache whenever one is held.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonValue;
import com.wordnik.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * This class holds CTag/VLAN parameters
 */
@JsonTypeName("vlan")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CVlanParameter {
    @XmlAttribute(name = "inner-vlan-id")
    @JsonProperty("inner-vlan-id")
    private int id;

    @XmlAttribute(name = "inner-vlan-priority")
    @JsonProperty("inner-vlan-priority")
    private int priority;

    /**
     * Allowed values are listed manually as strings rather than taken from ETPID.
     */
    @ApiModelProperty(dataType = "string", allowableValues = "88a8, 8100, 9100")
    @XmlAttribute(name = "tpid")
    @JsonProperty("tpid")
    private String tpidString;
    /**
     * Has no mapping annotations; null means either not resolved yet or the text matched no ETPID.
     */
    private ETPID eTpid;

    @XmlAttribute(name = "dei-enabled")
    @JsonProperty("dei-enabled")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private boolean isDeiEnabled;

    public enum ETPID {
        E88A8("88a8"), E8100("8100"), E9100("9100");

        private String value;

        ETPID(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Matches the text exactly and case-sensitively, so null, "88A8" or any unlisted text
         * yields null rather than an exception.
         */
        @JsonCreator
        public static ETPID forValue(String value) {
            for(ETPID s: ETPID.values()) {
                if(s.getValue().equals(value))
                    return s;
            }
            return null;
        }
    }

    public CVlanParameter() {

    }

    /**
     * Leaves the TPID null, so getETPID() returns null for an object built this way.
     */
    public CVlanParameter(int id, int priority) {
        this.id = id;
        this.priority = priority;
        this.isDeiEnabled = false;
        this.tpidString = null;
    }

    public CVlanParameter(int id, int priority, boolean isDeiEnabled, String tpidString) {
        this.id = id;
        this.priority = priority;
        this.isDeiEnabled = isDeiEnabled;
        setTPIDString(tpidString);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) { this.id = id; }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getTPIDString()
    {
        // setTPIDString() clears eTpid. While the enum is cached, this returns the enum's
        // text.
        if (eTpid != null)
        {
            tpidString = eTpid.getValue();
        }
        return tpidString;
    }

    public void setTPIDString(String tpidString)
    {
        this.tpidString = tpidString;
        this.eTpid = null;
    }

    /**
     * Example: after setTPIDString("8100") this resolves and caches E8100, and a later
     * setETPID(E9100) makes getTPIDString() return and store "9100".
     */
    public ETPID getETPID()
    {
        if (eTpid == null)
        {
            setETPID(ETPID.forValue(tpidString));
        }
        return eTpid;
    }

    /**
     * Setting null does not clear tpidString, so getTPIDString() then returns the old text and
     * getETPID() resolves it again.
     */
    public void setETPID(ETPID type)
    {
        eTpid = type;
    }

    public boolean isDeiEnabled() {
        return isDeiEnabled;
    }

    public void setDeiEnabled(boolean deiEnabled) {
        isDeiEnabled = deiEnabled;
    }
}
