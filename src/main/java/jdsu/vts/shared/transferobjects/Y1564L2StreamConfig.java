/*
 * Layer 2 settings for one Y.1564 stream: encapsulation, EtherType, destination MAC, frame type
 * and length, payload, tagging mode, outer and inner VLAN id and priority, DEI flag and TPID.
 * Every constructor starts from the same defaults, with VLAN ids of -1 for no VLAN; the
 * two-argument forms also set an outer VLAN, and the four-argument form adds the DEI flag and
 * TPID. getTagging derives a blank tagging value from the VLAN ids on first read and stores it.
 * The TPID is kept both as a string and as a cached ETPID: setTPIDString drops the cache, getETPID
 * fills it from the string, and getTPIDString copies a cached value back into the string. Jackson
 * 1 and Jackson 2 annotations are mixed, and each Jackson version reads only its own.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.wordnik.swagger.annotations.ApiModelProperty;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Pattern;
import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonValue;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Y1564L2StreamConfig {
    
    /**
     * Each constant stands for a TPID whose wire form is the lowercase hex string without a 0x
     * prefix, such as "8100".
     */
    public enum ETPID {
        E88A8("88a8"), E8100("8100"), E9100("9100");
        
        private String value;
    
        private ETPID(String val) {
            this.value = val;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Matches exactly and case-sensitively, so "88A8" or null gives null rather than E88A8.
         */
        @JsonCreator
        public static ETPID forValue(String val) {
            for (ETPID s : ETPID.values()) {
                if (s.getValue().equals(val)) {
                    return s;
                }
            }
            return null;
        }
        
    }
    
    /**
     * These are the tagging values. getTagging derives only untagged, vlan or QINQ, so "tagged"
     * appears only when set explicitly.
     */
    public final static String UNTAGGED_STR = "untagged";
    public final static String VLAN_STR = "vlan";
    public final static String TAGGED_STR = "tagged";
    public final static String QINQ_STR = "QINQ";
    
    @Valid
    private EncapsulationParameter encapsulation;
    
    @XmlAttribute(name = "ethertype")
    @JsonProperty("ethertype")
    private int etherType;
    
    /**
     * Accepts the empty string, or six colon-separated hex octets whose first octet is even, that
     * is, with its group bit clear. For example, "00:11:22:33:44:55" passes and
     * "01:00:5e:00:00:01" fails. Pattern does not check a null value.
     */
    @Pattern(regexp ="(^$|^[0-9a-fA-F][02468aceACE](:[0-9a-fA-F]{2}){5}$)")
    @XmlAttribute(name = "destination-mac")
    @JsonProperty("destination-mac")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String destinationMac;
    
    @ApiModelProperty(
            dataType = "string",
            allowableValues = "DIX, 802.3")
    @XmlAttribute(name = "frame_type")
    @JsonProperty("frame_type")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String frameType;

    @ApiModelProperty(
            dataType = "string",
            allowableValues = "untagged, vlan, tagged, QINQ")
    @XmlAttribute(name = "tagging")
    @JsonProperty("tagging")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String tagging;
    
    /**
     * Bean validation rejects lengths below 64 or above 9000; both bounds are allowed.
     */
    @Min(64)
    @Max(9000)
    @XmlAttribute(name = "frame-length")
    @JsonProperty("frame-length")
    private int frameSize;
    
    @ApiModelProperty(
            dataType = "string",
            allowableValues = "fill-byte, prbs")
    private PayloadType payload;

    /**
     * -1 means no outer VLAN; getTagging reads this field, and innerVlanId, on that basis.
     */
    @XmlAttribute(name = "vlan-id")
    @JsonProperty("vlan-id")
    private int vlanId;
    
    @XmlAttribute(name = "vlan-priority")
    @JsonProperty("vlan-priority")
    private int vlanPriority;
    
    @ApiModelProperty(
            dataType = "string",
            allowableValues = "88a8, 8100, 9100")
    @XmlAttribute(name = "ether-type")
    @JsonProperty("ether-type")
    private String tpidString;
    /**
     * Caches tpidString as an enum; null means either not yet resolved or that the string matched
     * no constant.
     */
    private ETPID eTpid;
    
    @XmlAttribute(name = "dei-enabled")
    @JsonProperty("dei-enabled")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private boolean isDeiEnabled;
    
    @XmlAttribute(name = "inner-vlan-id")
    @JsonProperty("inner-vlan-id")
    private int innerVlanId;
    
    @XmlAttribute(name = "inner-vlan-priority")
    @JsonProperty("inner-vlan-priority")
    private int innerVlanPriority;
    
    /**
     * Tagging starts as "" so that getTagging derives it from whatever VLAN ids are set before the
     * first read; both priorities stay 0.
     */
    public Y1564L2StreamConfig() {
        this.frameSize = 512; // set our own default so we don't get javax validation exception.
        this.frameType = "DIX";
        this.etherType = 0x800; 
        this.tagging = "";
        this.vlanId = -1;
        this.innerVlanId = -1;
    }
    
    /**
     * With a null TPID string, getETPID resolves to null.
     */
    public Y1564L2StreamConfig(int vlanId, int vlanPriority) {
        this();
        this.vlanId = vlanId;
        this.vlanPriority = vlanPriority;
        this.isDeiEnabled = false;
        this.tpidString = null;
    }
    
    /**
     * Goes through setTPIDString so the string is the single source and the enum is resolved from
     * it on demand.
     */
    public Y1564L2StreamConfig(int vlanId, int vlanPriority, boolean isDeiEnabled, String tpidString) {
        this();
        this.vlanId = vlanId;
        this.vlanPriority = vlanPriority;
        this.isDeiEnabled = isDeiEnabled;
        setTPIDString(tpidString);
    }
    
    public EncapsulationParameter getEncapsulation() {
        return this.encapsulation;
    }
    
    public void setEncapsulation(EncapsulationParameter encapsulation) {
        this.encapsulation = encapsulation;
    }
    
    public int getEtherType() {
        return this.etherType;
    }
    
    public void setEtherType(int etherType) {
        this.etherType = etherType;
    }
    
    public String getDestinationMac() {
        return this.destinationMac;
    }
    
    public void setDestinationMac(String destinationMac) {
        this.destinationMac = destinationMac;
    }
    
    public int getFrameSize() {
        return this.frameSize;
    }
    
    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }
    
    public PayloadType getPayload() {
        return this.payload;
    }
    
    public void setPayload(PayloadType payload) {
        this.payload = payload;
    }
    
    public String getFrameType() { 
        return this.frameType; 
    }
    
    public void setFrameType(String frameType) { 
        this.frameType = frameType; 
    }
    
    /**
     * The inner id is checked first, so innerVlanId 200 gives QINQ whatever the outer id is, while
     * outer 100 with inner -1 gives vlan. The derived value is stored, so later VLAN id changes
     * have no effect until setTagging is given null or "".
     */
    public String getTagging() { 
        // inner-vlanId is -1 by default
        if (this.tagging == null || this.tagging.isEmpty()) {
            if (this.innerVlanId != -1) {
                this.tagging = QINQ_STR;
            } else if (this.vlanId != -1) {
                this.tagging = VLAN_STR;
            } else {
                this.tagging = UNTAGGED_STR;
            }
        }
        return this.tagging; 
    }
 
    public void setTagging(String tagging) { 
        this.tagging = tagging; 
    }
    
    public int getVlanId() {
        return vlanId;
    }

    public void setVlanId(int vlanId) {
        this.vlanId = vlanId;
    }

    public int getVlanPriority() {
        return vlanPriority;
    }

    public void setVlanPriority(int vlanPriority) {
        this.vlanPriority = vlanPriority;
        
    }

    /** For conversion and serialization */
    public String getTPIDString() {
        // setTPIDString clears eTpid. While the enum is cached, this returns the enum's value.
        if (this.eTpid != null) {
            this.tpidString = this.eTpid.getValue();
        }
        return this.tpidString;
    }
    
    /**
     * Clearing the cache is needed: if eTpid kept its old value, getTPIDString would overwrite
     * this new string with it.
     */
    public void setTPIDString(String tpid) {
        this.tpidString = tpid;  
        this.eTpid = null;
    }
    
    public ETPID getETPID() {
        // Resolves from tpidString only while eTpid is null. An unrecognised string stays null and
        // is retried on each call.
        if (this.eTpid == null) {
            this.setETPID(ETPID.forValue(this.tpidString));
        }
        return this.eTpid;
    }
    
    /**
     * Changes only the cache. The next getTPIDString copies it into the string, so setETPID(E9100)
     * makes that return "9100", while null makes getETPID re-resolve from the string.
     */
    public void setETPID(ETPID tpid) {
        this.eTpid = tpid;
    }
    
    public boolean isDeiEnabled() {
        return isDeiEnabled;
    }

    public void setDeiEnabled(boolean isDeiEnabled) {
        this.isDeiEnabled = isDeiEnabled;
    }

    public int getInnerVlanId() {
        return innerVlanId;
    }

    public void setInnerVlanId(int innerVlanId) {
        this.innerVlanId = innerVlanId;
    }

    public int getInnerVlanPriority() {
        return innerVlanPriority;
    }

    public void setInnerVlanPriority(int innerVlanPriority) {
        this.innerVlanPriority = innerVlanPriority;
    }
}
