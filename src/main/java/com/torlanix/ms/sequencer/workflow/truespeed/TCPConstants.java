package com.torlanix.ms.sequencer.workflow.truespeed;

/**
 *  Class to define all the constants needed for the TCP based workflows.
 */
public class TCPConstants
{
    // Fixed TCP window size in bytes.
    public final static long FIXED_WINDOW_SIZE = 16777216L;
    
    // Minimum TCP window size in bytes.
    public final static long MINIMUM_WINDOW_SIZE = 16384;
    
    /**
     * MTU discovery starts here, testing an MSS of 1500 - 40 = 1460.
     */
    public final static int MAXIMUM_MTU_SIZE = 1500;
    
    /**
     * The MSS step-down stops once it falls below this size.
     */
    public final static int MINIMUM_MSS_SIZE = 216;
    
    // Total L3 overhead is from the TCP/IP protocol
    //   IP Header = 20 bytes
    //   TCP Header = 20 bytes
    public final static int L3_TCP_OVERHEAD = 40; // bytes, for TCP and IP headers
}
