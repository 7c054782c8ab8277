/*
 * Gathers every part of one stream's configuration through setters, and a Jackson 1 mapper writes
 * it from the annotated private fields. Each layer's config and filter is a separate object under
 * its own key. The three VLAN levels reuse the same config and filter types.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One stream's settings, sent as {"stream": ...} by PUT testengine:streams/test=N/stream=M/configs.
 * Parts left unset are sent as null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineStreamConfig {

    /**
     * Written as the constant name, e.g. "PAYL_PRBS", because the enum has no value mapping.
     */
    public static enum PayloadType {
        PAYL_FILL,
        PAYL_PRBS
    }

    /**
     * The rate in bits per second.
     */
    @JsonProperty("bandwidth")
    private long                   bandwidth;
    /**
     * A double, so a fractional burst size such as 1.5 passes through unchanged; it is 0 when
     * never set.
     */
    @JsonProperty("burst_kbytes")
    private double                 burstKbytes;
    @JsonProperty("payload")
    private PayloadType            payload;
    @JsonProperty("l2_config")
    private EngineL2StreamConfig   layer2Config;
    /**
     * A single filter object despite the plural field name; it is null when never set, like every
     * part below.
     */
    @JsonProperty("l2_filter")
    private EngineL2StreamFilter   layer2Filters;
    @JsonProperty("l3_config")
    private EngineL3StreamConfig   layer3Config;
    @JsonProperty("l3_filter")
    private EngineL3StreamFilter   layer3Filter;
    @JsonProperty("l3_ping")
    private EngineL3StreamPing     layer3Ping;
    @JsonProperty("vlan_config")
    private EngineVLANStreamConfig vlanConfig;
    @JsonProperty("vlan_filter")
    private EngineVLANStreamFilter vlanFilter;
    /**
     * svlan and cvlan carry the two tags of a QinQ stream beside the single-tag vlan keys, and all
     * three use the same classes.
     */
    @JsonProperty("svlan_config")
    private EngineVLANStreamConfig sVlanConfig;
    @JsonProperty("svlan_filter")
    private EngineVLANStreamFilter sVlanFilter;
    @JsonProperty("cvlan_config")
    private EngineVLANStreamConfig cVlanConfig;
    @JsonProperty("cvlan_filter")
    private EngineVLANStreamFilter cVlanFilter;

    /**
     * Bandwidth is a long because line rates overflow int: 10 Gbps is 10,000,000,000 bits per
     * second, above int's 2,147,483,647.
     */
    public void setBandwidth(long bandwidth) {
        this.bandwidth = bandwidth;
    }
    public void setBurstKbytes(double burstKbytes) {
        this.burstKbytes = burstKbytes;
    }
    public void setPayload(PayloadType payload) {
        this.payload = payload;
    }
    public void setLayer2Config(EngineL2StreamConfig layer2Config) {
        this.layer2Config = layer2Config;
    }
    public void setLayer2Filters(EngineL2StreamFilter layer2Filters) {
        this.layer2Filters = layer2Filters;
    }
    public void setLayer3Config(EngineL3StreamConfig layer3Config) {
        this.layer3Config = layer3Config;
    }
    public void setLayer3Filter(EngineL3StreamFilter layer3Filter) {
        this.layer3Filter = layer3Filter;
    }
    public void setLayer3Ping(EngineL3StreamPing layer3Ping) {
        this.layer3Ping = layer3Ping;
    }
    public void setVlanConfig(EngineVLANStreamConfig vlanConfig) {
        this.vlanConfig = vlanConfig;
    }
    public void setVlanFilter(EngineVLANStreamFilter vlanFilter) {
        this.vlanFilter = vlanFilter;
    }
    public void setSVlanConfig(EngineVLANStreamConfig sVlanConfig) {
        this.sVlanConfig = sVlanConfig;
    }
    public void setSVlanFilter(EngineVLANStreamFilter sVlanFilter) {
        this.sVlanFilter = sVlanFilter;
    }
    public void setCVlanConfig(EngineVLANStreamConfig cVlanConfig) {
        this.cVlanConfig = cVlanConfig;
    }
    public void setCVlanFilter(EngineVLANStreamFilter cVlanFilter) {
        this.cVlanFilter = cVlanFilter;
    }
}
