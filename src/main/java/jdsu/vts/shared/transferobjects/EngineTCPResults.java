/*
 * Extends the iperf results with TCP counters. Since it carries no JSON annotations, its extra
 * values go under the bean names of its getters, such as retransmitFramesTotal and mss.
 */
package jdsu.vts.shared.transferobjects;

/**
 * Results of a TCP engine test: the iperf results plus retransmits and the MSS and MTU in use.
 * Written as "type": "EngineTCPResults" (see EngineIperfResults).
 */
public class EngineTCPResults extends EngineIperfResults {

    private int retransmitFramesTotal;  ///< The cumulative retransmitted frames
    private int retransmitFramesCur;    ///< The retransmitted frames of the sample interval
    private int mss;                    ///< The TCP maximum segment size
    private int mtu;                    ///< The path MTU

    /// Get the cumulative retransmitted frame count
    public int getRetransmitFramesTotal() {
        return retransmitFramesTotal;
    }

    /// Get the retransmitted frame count of the sample interval
    public int getRetransmitFramesCur() {
        // For example, 10 retransmits in earlier intervals and 3 in the latest give 13 from
        // getRetransmitFramesTotal and 3 here. Neither count has a setter.
        return retransmitFramesCur;
    }

    /// Get the MSS
    public int getMss() {
        return mss;
    }

    /// Set the MSS
    public void setMss(int mss) {
        this.mss = mss;
    }

    /// Get the MTU
    public int getMtu() {
        return mtu;
    }

    /// Set the MTU
    public void setMtu(int mtu) {
        this.mtu = mtu;
    }
}
