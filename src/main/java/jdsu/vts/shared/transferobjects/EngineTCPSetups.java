/*
 * Extends the iperf setups with TCP test settings. The Jackson 2 auto-detect setting makes every
 * field a JSON key under its own name. Setter-only values such as engineBIp, gatewayIP, vlanId,
 * congestionControl and bandwidth are therefore still written. Getter-only values such as
 * svrWindowSize and tcpRate can still be read.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Setups of a TCP engine test: the iperf setups plus the TCP window, segment and marking settings.
 * Written as "type": "EngineTCPSetups" (see EngineIperfSetups). Some fields are only set here, so
 * fields are serialized directly, under their own names.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class EngineTCPSetups extends EngineIperfSetups {

    /**
     * engineBIp and gatewayIP are plain text, and no address format is checked.
     */
    private String  engineBIp;          ///< The IP address of engine B
    /**
     * windowSize and svrWindowSize are kept apart, so the client and server windows can differ.
     */
    private long    windowSize;         ///< The TCP window size in bytes
    private long    svrWindowSize;      ///< The server's TCP window size in bytes
    private int     mss;                ///< The TCP maximum segment size
    private long    tcpRate;            ///< The TCP rate
    /**
     * The field is an int, but only 0 to 255 fits the TOS byte, and nothing here checks the range.
     */
    private int     tos;                ///< The TOS byte of the traffic
    private long    payloadSize;        ///< The payload size in bytes
    private String  gatewayIP;          ///< The gateway of the test network
    private int     vlanId;             ///< The VLAN id of the test network
    /**
     * -1 keeps "not set" apart from any real mode, including 0, so a caller who never calls
     * setCongestionControl sends -1.
     */
    private int     congestionControl = -1; ///< The congestion control mode, -1 when not set
    /**
     * For example, 50 Mbps is 50,000,000. The field is a long, so rates above int's range, such as
     * 10,000,000,000, still fit.
     */
    private long    bandwidth;          ///< The bandwidth limit in bits per second, 0 for none

    /// Set the IP address of engine B
    public void setEngineBIp(String engineBIp) {
        this.engineBIp = engineBIp;
    }

    /// Get the TCP window size
    public long getWindowSize() {
        return windowSize;
    }

    /// Set the TCP window size
    public void setWindowSize(long windowSize) {
        this.windowSize = windowSize;
    }

    /// Get the server's TCP window size
    public long getSvrWindowSize() {
        return svrWindowSize;
    }

    /// Get the MSS
    public int getMss() {
        return mss;
    }

    /// Set the MSS
    public void setMss(int mss) {
        this.mss = mss;
    }

    /// Get the TCP rate
    public long getTcpRate() {
        return tcpRate;
    }

    /// Get the TOS byte
    public int getTos() {
        return tos;
    }

    /// Set the TOS byte
    public void setTos(int tos) {
        this.tos = tos;
    }

    /// Get the payload size
    public long getPayloadSize() {
        return payloadSize;
    }

    /// Set the payload size
    public void setPayloadSize(long payloadSize) {
        this.payloadSize = payloadSize;
    }

    /// Set the gateway of the test network
    public void setGatewayIP(String gatewayIP) {
        this.gatewayIP = gatewayIP;
    }

    /// Set the VLAN id of the test network
    public void setVlanId(int vlanId) {
        this.vlanId = vlanId;
    }

    /// Set the congestion control mode
    public void setCongestionControl(int congestionControl) {
        this.congestionControl = congestionControl;
    }

    /// Set the bandwidth limit
    public void setBandwidth(long bandwidth) {
        this.bandwidth = bandwidth;
    }
}
