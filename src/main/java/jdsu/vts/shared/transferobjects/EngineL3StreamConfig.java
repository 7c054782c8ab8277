/*
 * Collects a stream's IPv4 send settings through setters only. A Jackson 1 mapper writes them
 * under the annotated snake_case keys, which it takes from the private fields because they carry
 * @JsonProperty.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The IPv4 settings a stream sends with. Addresses are kept as text; no format is checked here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineL3StreamConfig {

    /**
     * Addresses left unset are written as null.
     */
    @JsonProperty("src_addr")
    private String sourceIp;
    @JsonProperty("dest_addr")
    private String destinationIp;
    @JsonProperty("default_gateway")
    private String defaultGateway;
    @JsonProperty("subnet_mask")
    private String subnetMask;
    /**
     * tos and ttl are primitives, so a stream whose caller never sets them is sent with 0 rather
     * than left out.
     */
    @JsonProperty("tos")
    private int    tos;
    @JsonProperty("ttl")
    private int    ttl;

    public void setSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
    }
    public void setDestinationIp(String destinationIp) {
        this.destinationIp = destinationIp;
    }
    public void setDefaultGateway(String defaultGateway) {
        this.defaultGateway = defaultGateway;
    }
    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }
    public void setTos(int tos) {
        this.tos = tos;
    }
    public void setTtl(int ttl) {
        this.ttl = ttl;
    }
}
