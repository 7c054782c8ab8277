/*
 * Carries a layer 2 receive filter: a source MAC and an EtherType, each paired with an OnOff
 * switch serialized under snake_case keys, with unknown JSON keys ignored.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineL2StreamFilter {

    @JsonProperty("src_mac")
    private String sourceMac;
    @JsonProperty("src_mac_filter")
    private OnOff sourceMacFilter;
    @JsonProperty("ether_type")
    private int etherType;
    @JsonProperty("ether_type_filter")
    private OnOff etherTypeFilter = OnOff.OFF;

    /**
     * Both switches start OFF, the EtherType starts at 0 and the source MAC at a zeroed
     * placeholder. etherTypeFilter gets its OFF from its declaration, which runs before this body.
     */
    public EngineL2StreamFilter() {
        etherType = 0;
        sourceMacFilter = OnOff.OFF;
        sourceMac = "00:00:00:00:00:00";
    }

    public String getSourceMac() {
        return sourceMac;
    }

    public void setSourceMac(String srcMac) {
        this.sourceMac = srcMac;
    }

    public OnOff getSourceMacFilter() {
        return sourceMacFilter;
    }

    public void setSourceMacFilter(OnOff srcMacFilter) {
        this.sourceMacFilter = srcMacFilter;
    }

    public int getEtherType() {
        return etherType;
    }

    public void setEtherType(int etherType) {
        this.etherType = etherType;
    }

    public OnOff getEtherTypeFilter() {
        return etherTypeFilter;
    }

    public void setEtherTypeFilter(OnOff etherTypeFilter) {
        this.etherTypeFilter = etherTypeFilter;
    }

}
