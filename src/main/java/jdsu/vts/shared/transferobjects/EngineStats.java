/*
 * Gathers a port's status from one JSON object: the link status, nested phy, tx and rx statistics
 * objects under the keys phy, tx and rx, and the MAC, IP, gateway, subnet mask and tx-ready values
 * as strings. Jackson 1 builds each nested object from its sub-object. Keys not declared here are
 * ignored, and each missing key leaves its field null.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineStats {

    @JsonProperty("link_status")
    private String link_status;
    @JsonProperty("phy")
    private EnginePhyStats phyStats;
    @JsonProperty("tx")
    private EngineTxStats txStats;
    @JsonProperty("rx")
    private EngineRxStats rxStats;
    
    /**
     * The addressing values are plain strings, and their setters check no format.
     */
    @JsonProperty("mac_addr")
    private String macAddress;
    @JsonProperty("ip_addr")
    private String ipAddress;
    @JsonProperty("default_gateway")
    private String defaultGateway;
    @JsonProperty("subnet_mask")
    private String subnetMask;
    /**
     * tx_ready arrives as a string rather than a boolean, so callers compare text.
     */
    @JsonProperty("tx_ready")
    private String txReady;
    
    public String getLinkStatus() {
        return link_status;
    }
    public void setLinkStatus(String link_status) {
        this.link_status = link_status;
    }
    public EnginePhyStats getPhyStats() {
        return phyStats;
    }
    public void setPhyStats(EnginePhyStats phyStats) {
        this.phyStats = phyStats;
    }
    public EngineTxStats getTxStats() {
        return txStats;
    }
    public void setTxStats(EngineTxStats txStats) {
        this.txStats = txStats;
    }
    public EngineRxStats getRxStats() {
        return rxStats;
    }
    public void setRxStats(EngineRxStats rxStats) {
        this.rxStats = rxStats;
    }
    public String getMacAddress() {
        return macAddress;
    }
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
    public String getIpAddress() {
        return ipAddress;
    }
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
    public String getDefaultGateway() {
        return defaultGateway;
    }
    public void setDefaultGateway(String defaultGateway) {
        this.defaultGateway = defaultGateway;
    }
    public String getSubnetMask() {
        return subnetMask;
    }
    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }
    public String getTxReady() {
        return txReady;
    }
    public void setTxReady(String txReady) {
        this.txReady = txReady;
    }
}
