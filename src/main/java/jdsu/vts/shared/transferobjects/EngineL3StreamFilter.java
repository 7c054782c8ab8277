/*
 * Carries a layer 3 receive filter: source and destination IP address strings, each paired with an
 * OnOff switch, mapped to the src_addr and dest_addr JSON keys and their _filter counterparts.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineL3StreamFilter {

    @JsonProperty("src_addr")
    private String  sourceIp;
    @JsonProperty("src_addr_filter")
    private OnOff   sourceIpFilter = OnOff.OFF;
    @JsonProperty("dest_addr")
    private String  destinationIp;
    @JsonProperty("dest_addr_filter")
    private OnOff   destinationIpFilter;

    public EngineL3StreamFilter() {
        sourceIp             = "0.0.0.0";
        destinationIpFilter  = OnOff.OFF;
        destinationIp        = "0.0.0.0";
    }

    public String getSourceIp() {
        return sourceIp;
    }

    public void setSourceIp(String srcIp) {
        this.sourceIp = srcIp;
    }

    public OnOff getSourceIpFilter() {
        return sourceIpFilter;
    }

    public void setSourceIpFilter(OnOff srcIpFilter) {
        this.sourceIpFilter = srcIpFilter;
    }

    public String getDestinationIp() {
        return destinationIp;
    }

    public void setDestinationIp(String destIp) {
        this.destinationIp = destIp;
    }

    public OnOff getDestinationIpFilter() {
        return destinationIpFilter;
    }

    public void setDestinationIpFilter(OnOff destIpFilter) {
        this.destinationIpFilter = destIpFilter;
    }
}
