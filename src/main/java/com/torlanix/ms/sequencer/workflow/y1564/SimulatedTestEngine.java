package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import java.util.Random;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EnginePhyStats;
import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamResults;
import jdsu.vts.shared.transferobjects.EngineStreamRxResults;
import jdsu.vts.shared.transferobjects.EngineStreamTxResults;

/**
 * SimulatedTestEngine simulates a generic test engine for testing
 * purposes only.
 *
 * Methods return success and results are mostly constant.
 * Most methods are empty
 *
 */
public class SimulatedTestEngine implements TestEngine
{

    /**
     * Built once in the constructor and returned by reference from getResults for every stream, so
     * all streams share this one object.
     */
    private EngineStreamResults results;
    private EngineStats stats;

    public SimulatedTestEngine()
    {
        // create the Test Engine Stats
        EngineStreamTxResults txResults = new EngineStreamTxResults();
        // Tx and rx carry equal frame and byte counts with zero lost packets, so a simulated run
        // never shows loss.
        txResults.setFrameCount(1000);
        txResults.setByteCount(1000);

        EngineStreamRxResults rxResults = new EngineStreamRxResults();
        rxResults.setFrameCount(1000);
        rxResults.setByteCount(1000);
        rxResults.setTotalUtilAverage(100);
        rxResults.setFrameSizeAverage(64);
        rxResults.setLostPacketCount(0);
        rxResults.setRtdAverage(0);

        // create the Stream Results
        results = new EngineStreamResults();
        results.setTxResults(txResults);
        results.setRxResults(rxResults);

        // create the PHY stats
        EnginePhyStats phyStats = new EnginePhyStats();
        phyStats.setSpeed("100M");
        phyStats.setFlowControl("FULL");
        phyStats.setDuplex("FULL");

        // create the Engine Stats
        stats = new EngineStats();
        stats.setPhyStats(phyStats);

        stats.setMacAddress("00:00:00:00:00:00");
    }

    @Override
    public void initialize(int numStreams, Y1564Workflow workflow) throws TestEngineFailureException
    {
        // do nothing - empty functionality for testing only
    }

    @Override
    public void configureTraffic(TestEngineConfiguration config) throws TestEngineFailureException
    {
        // do nothing - empty functionality for testing only
    }

    @Override
    public void secondarySetupVlans(TestStreamConfiguration streamConfig, Y1564Workflow workflow) throws TestEngineFailureException
    {
        // do nothing - empty functionality for testing only
    }

    @Override
    public void startTraffic() throws TestEngineFailureException
    {
        // do nothing - empty functionality for testing only
    }

    @Override
    public void stopTraffic() throws TestEngineFailureException
    {
        // do nothing - empty functionality for testing only
    }

    @Override
    public void startReceivingTraffic() throws TestEngineFailureException
    {
        // do nothing - empty functionality for testing only
    }

    @Override
    public void stopReceivingTraffic() throws TestEngineFailureException
    {
        // do nothing - empty functionality for testing only
    }

    @Override
    public void clearStats() throws TestEngineFailureException
    {
        // do nothing - empty functionality for testing only
    }

    /**
     * streamNum is ignored; every stream number gets the same shared object.
     */
    @Override
    public EngineStreamResults getResults(int streamNum) throws TestEngineFailureException
    {       
        // simulated results, vary the L1 mbps thruput between 90 and 100
        Random rand = new Random();
        // nextInt(11) yields 0 to 10, so the rate is 90 to 100 inclusive; a draw of 7 gives 97.
        int randomCurrentThruput = rand.nextInt(11) + 90;       
        // Tx and rx get the same value so both directions agree. This overwrites the shared
        // object, so a result read earlier changes on the next call.
        results.getTxResults().setL1MbpsCurrent(randomCurrentThruput);
        results.getRxResults().setL1MbpsCurrent(randomCurrentThruput);
        return results;
    }

    @Override
    public EngineStats getStats()
    {
        // The same instance is returned on every call, and its values never change after
        // construction.
        return stats;
    }

    @Override
    public String getLoopedDeviceId()
    {
        return "VTSTEST"; // For VTS, its just "VTSTEST" for SimulatedTestEngine
    }

    @Override
    public boolean getTransmitFlag()
    {
        // Always true for the simulated engine.
        return true;
    }

    @Override
    public void loopUp() throws TestEngineFailureException
    {
        // do nothing - empty functionality for testing only
    }

    @Override
    public void loopDown()
    {
        // do nothing - empty functionality for testing only
    }

    @Override
    public void destroy()
    {
        // do nothing - empty functionality for testing only
    }

    @Override
    public void releaseResources()
    {
        // do nothing - empty functionality for testing only
    }

    @Override
    public void addThruputData(int streamNum, double curThruput)
    {
        // do nothing - empty functionality for testing only
    }

    /**
     * Always 0, whatever addThruputData was given, since nothing is stored.
     */
    @Override
    public double getThruputData(int streamNum)
    {
        // do nothing - empty functionality for testing only
        return 0;
    }

    @Override
    public CreateEngineTest.Layer getLayerSetting()
    {
        // Always L2 for the simulated engine.
        return CreateEngineTest.Layer.L2;
    }
}
