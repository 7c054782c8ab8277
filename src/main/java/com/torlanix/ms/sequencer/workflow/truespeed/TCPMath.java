/*
 * Static helpers that size a TCP test from link figures and score its results.
 */
package com.torlanix.ms.sequencer.workflow.truespeed;

public class TCPMath
{
    static public long  bdp(double cir, float rtt, int mss, int mtu)
    {
        final int BITS_PER_BYTE = 8;
        final int MILLISEC_PER_SEC = 1000;
        final double L2_L3_OVERHEAD = 38;

        // mss is divided by a double, so the ratio is not truncated; e.g. cir 100, rtt 10, mss
        // 1460, mtu 1500 gives 100*10*1000/8 = 125000, times 1460/1538, about 118661.
        long bdp = Math.round((cir * rtt * MILLISEC_PER_SEC / BITS_PER_BYTE) * (mss / (mtu + L2_L3_OVERHEAD)));
        
        if (bdp == 0)
        {
            bdp = 1; // never report a zero BDP
        }
        
        return bdp;
    }
    
    static public int connections(long bdp, long window) {

        long connections = 0;
        if ( window > 0 )
        {
		    if ( window < 16000 )
		    {
		        connections = 1;
		    }
		    else	
		    {
		        // Example: bdp 118661 and window 65536 give 1.81, rounded to 2; windows under
		        // 16000 or not positive fall back to 1.
		        connections = Math.round((double)bdp/window);
		    }
        }
        if ( connections == 0 )
        {
            connections = 1;
        }
        
        return (int)connections;
    }

    static public float tcpEfficiency( long bytesSent, int bytesRetransmitted )
    {
        float efficiency = (float)(bytesSent-bytesRetransmitted)/bytesSent * 100;
        return efficiency;
    }

    static public float bufferDelay ( float rtdAvg, float rtt )
    {
        float bufferDelay = (float) ((rtdAvg-rtt)*100)/rtt;
        return bufferDelay;
    }
}
