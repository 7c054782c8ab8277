/*
 * Holds the full configuration of one RFC 2544 run, bound to a root named "config" in JSON and
 * XML. It has flat strings for source address, VLAN and line rate, plus nested objects for each
 * network layer and each subtest. Every value is a String or one of those nested objects, so no
 * parsing or unit conversion happens here. Validating an instance checks cir and testTimeOut for
 * null and, through @Valid, walks into the nested configs, where the MAC and IPv4 patterns are
 * applied. Unknown JSON keys are ignored.
 */
package jdsu.vts.shared.transferobjects;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonRootName(value = "config")
@XmlRootElement(name = "config")
@JsonIgnoreProperties(ignoreUnknown = true)
public class RFC2544Parameters implements ParameterBase {

    /**
     * The id comes from ParameterBase through getId and setId. Like the other plain fields up to
     * innerFilterOnPriority, it has no key annotation, so its JSON name follows the accessor; for
     * example, getSrcIP gives "srcIP".
     */
    private String id;
    private String srcIP;
    private String srcGateway;
    private String srcSubnet;
    private String prefixLength;
    private String subscribedLineRate;
    private String maxLineRate;
    private String phyId;
    /**
     * Outer VLAN tag settings; the inner* fields that follow mirror these three values for the
     * inner tag.
     */
    private String vlanId;
    private String vlanPriority;
    private String filterOnPriority;
    private String innerVlanId;
    private String innerVlanPriority;
    private String innerFilterOnPriority;
    
    @Valid
    @XmlAttribute(name = "loopback-device") @JsonProperty(value = "loopback-device")
    private String loopbackDevice;
    
    @Valid
    @XmlAttribute(name = "remote-vlan-tag-count") @JsonProperty(value = "remote-vlan-tag-count")
    private String remoteVlanTagCount;
    
    @Valid
    @XmlAttribute(name = "unit-convention") @JsonProperty(value = "unit-convention")
    private String unitConvention;
    
    @Valid
    @XmlAttribute(name = "network-overhead") @JsonProperty(value = "network-overhead")
    private String networkOverHead;
    
    /**
     * The validator enters each non-null layer config and skips a null one. A bad destination-mac
     * in layer2, or a bad destination-ip in layer3-ipv4, fails validation of the whole
     * RFC2544Parameters.
     */
    @Valid
    @XmlAttribute(name = "layer2") @JsonProperty(value = "layer2")
    private RFC2544L2Config l2Config;
    
    @Valid
    @XmlAttribute(name = "layer3-ipv4") @JsonProperty(value = "layer3-ipv4")
    private RFC2544L3v4Config l3v4Config;
    
    /**
     * The IPv4 and IPv6 objects can both be present at once; nothing in this class makes them
     * exclusive.
     */
    @Valid
    @XmlAttribute(name = "layer3-ipv6") @JsonProperty(value = "layer3-ipv6")
    private RFC2544L3v6Config l3v6Config;
    
    @Valid
    @NotNull
    @XmlAttribute(name = "cir") @JsonProperty(value = "cir")
    private String cir;
    
    @Valid
    @NotNull
    @XmlAttribute(name = "test-timeout") @JsonProperty(value = "test-timeout")
    private String testTimeOut;
    
    /**
     * Chooses which frame sizes the subtests use; it is validated as a nested bean when present.
     */
    @Valid
    @XmlAttribute(name = "frame-size-info") @JsonProperty(value = "frame-size-info")
    private RFC2544FrameSizeInfoConfig frameSizeInfo;
    
    /**
     * This is text, not a boolean, and it is bound to "swapped-addresses" even though the field is
     * named swapAddresses; the annotation decides the key.
     */
    @Valid
    @XmlAttribute(name = "swapped-addresses") @JsonProperty(value = "swapped-addresses")
    private String swapAddresses;
    
    @Valid
    @XmlAttribute(name = "throughput") @JsonProperty(value = "throughput")
    private RFC2544ThroughputConfig throughputConfig;
    
    @Valid
    @XmlAttribute(name = "latency-fdv") @JsonProperty(value = "latency-fdv")
    private RFC2544LatencyFdvConfig latencyFdvConfig;
    
    @Valid
    @XmlAttribute(name = "frameloss") @JsonProperty(value = "frameloss")
    private RFC2544FrameLossConfig frameLossConfig;
    
    @Valid
    @XmlAttribute(name = "bb-cbs") @JsonProperty(value = "bb-cbs")
    private RFC2544BbCbsConfig bbCbsConfig;    
    
    /**
     * The binders use this empty constructor to create an instance before filling each field, and
     * every field starts as null.
     */
    public RFC2544Parameters() {
    }

    /**
     * Part of the ParameterBase contract; this class neither generates nor checks the id.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

	public String getSrcIP() {
		return srcIP;
	}

	public void setSrcIP(String srcIP) {
		this.srcIP = srcIP;
	}

	public String getSrcSubnet() {
		return srcSubnet;
	}

	public void setSrcSubnet(String srcSubnet) {
		this.srcSubnet = srcSubnet;
	}

	public String getSrcGateway() {
		return srcGateway;
	}

	public void setSrcGateway(String srcGateway) {
		this.srcGateway = srcGateway;
	}

	public String getPrefixLength() {
		return prefixLength;
	}

	public void setPrefixLength(String prefixLength) {
		this.prefixLength = prefixLength;
	}

	public String getVlanId() {
		return vlanId;
	}

	public void setVlanId(String vlanId) {
		this.vlanId = vlanId;
	}

	public String getVlanPriority() {
		return vlanPriority;
	}

	public void setVlanPriority(String vlanPriority) {
		this.vlanPriority = vlanPriority;
	}

	public String getFilterOnPriority() {
		return filterOnPriority;
	}

	public void setFilterOnPriority(String filterOnPriority) {
		this.filterOnPriority = filterOnPriority;
	}

	public String getInnerVlanId() {
		return innerVlanId;
	}

	public void setInnerVlanId(String innerVlanId) {
		this.innerVlanId = innerVlanId;
	}

	public String getInnerVlanPriority() {
		return innerVlanPriority;
	}

	public void setInnerVlanPriority(String innerVlanPriority) {
		this.innerVlanPriority = innerVlanPriority;
	}

	public String getInnerFilterOnPriority() {
		return innerFilterOnPriority;
	}

	public void setInnerFilterOnPriority(String innerFilterOnPriority) {
		this.innerFilterOnPriority = innerFilterOnPriority;
	}

	public String getSubscribedLineRate() {
		return subscribedLineRate;
	}

	public void setSubscribedLineRate(String subscribedLineRate) {
		this.subscribedLineRate = subscribedLineRate;
	}

	public String getMaxLineRate() {
		return maxLineRate;
	}

	public void setMaxLineRate(String maxLineRate) {
		this.maxLineRate = maxLineRate;
	}

	public String getPhyId() {
		return phyId;
	}

	public void setPhyId(String phyId) {
		this.phyId = phyId;
	}

	public String getLoopbackDevice() {
		return loopbackDevice;
	}

	public void setLoopbackDevice(String loopbackDevice) {
		this.loopbackDevice = loopbackDevice;
	}

	public String getRemoteVlanTagCount() {
		return remoteVlanTagCount;
	}

	public void setRemoteVlanTagCount(String remoteVlanTagCount) {
		this.remoteVlanTagCount = remoteVlanTagCount;
	}

	public String getUnitConvention() {
		return unitConvention;
	}

	public void setUnitConvention(String unitConvention) {
		this.unitConvention = unitConvention;
	}

	public String getNetworkOverHead() {
		return networkOverHead;
	}

	public void setNetworkOverHead(String networkOverHead) {
		this.networkOverHead = networkOverHead;
	}

	public RFC2544L2Config getL2Config() {
		return l2Config;
	}

	public void setL2Config(RFC2544L2Config l2Config) {
		this.l2Config = l2Config;
	}

	public RFC2544L3v4Config getL3v4Config() {
		return l3v4Config;
	}

	public void setL3v4Config(RFC2544L3v4Config l3v4Config) {
		this.l3v4Config = l3v4Config;
	}

	public RFC2544L3v6Config getL3v6Config() {
		return l3v6Config;
	}

	public void setL3v6Config(RFC2544L3v6Config l3v6Config) {
		this.l3v6Config = l3v6Config;
	}

	public String getCir() {
		return cir;
	}

	public void setCir(String cir) {
		this.cir = cir;
	}

	public String getTestTimeOut() {
		return testTimeOut;
	}

	public void setTestTimeOut(String testTimeOut) {
		this.testTimeOut = testTimeOut;
	}

	public RFC2544FrameSizeInfoConfig getFrameSizeInfo() {
		return frameSizeInfo;
	}

	public void setFrameSizeInfo(RFC2544FrameSizeInfoConfig frameSizeInfo) {
		this.frameSizeInfo = frameSizeInfo;
	}

	public String getSwapAddresses() {
		return swapAddresses;
	}

	public void setSwapAddresses(String swapAddresses) {
		this.swapAddresses = swapAddresses;
	}

	public RFC2544ThroughputConfig getThroughputConfig() {
		return throughputConfig;
	}

	public void setThroughputConfig(RFC2544ThroughputConfig throughputConfig) {
		this.throughputConfig = throughputConfig;
	}

	public RFC2544LatencyFdvConfig getLatencyFdvConfig() {
		return latencyFdvConfig;
	}

	public void setLatencyFdvConfig(RFC2544LatencyFdvConfig latencyFdvConfig) {
		this.latencyFdvConfig = latencyFdvConfig;
	}

	public RFC2544FrameLossConfig getFrameLossConfig() {
		return frameLossConfig;
	}

	public void setFrameLossConfig(RFC2544FrameLossConfig frameLossConfig) {
		this.frameLossConfig = frameLossConfig;
	}

	public RFC2544BbCbsConfig getBbCbsConfig() {
		return bbCbsConfig;
	}

	public void setBbCbsConfig(RFC2544BbCbsConfig bbCbsConfig) {
		this.bbCbsConfig = bbCbsConfig;
	}
}
