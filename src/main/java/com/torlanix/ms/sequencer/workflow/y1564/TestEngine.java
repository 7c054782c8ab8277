/*
 * Declares the contract every engine implements for a Y1564Workflow: preparing streams, traffic
 * and VLANs, starting and stopping transmit and receive, reading per-stream results and engine
 * stats, looping the far end up and down, and tearing down. Most calls that drive the engine
 * declare TestEngineFailureException.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamResults;

/**
 * Abstract interface class defining generic test engine API
 *  to be implemented by each supported test engine
 *
 */
public interface TestEngine{

    public void initialize(int numStreams, Y1564Workflow workflow) throws TestEngineFailureException;

    public void configureTraffic(TestEngineConfiguration config) throws TestEngineFailureException;

    public void secondarySetupVlans(TestStreamConfiguration streamConfig, Y1564Workflow workflow) throws TestEngineFailureException;

    public void startTraffic() throws TestEngineFailureException;

    public void stopTraffic() throws TestEngineFailureException;

    public void startReceivingTraffic() throws TestEngineFailureException;

    public void stopReceivingTraffic() throws TestEngineFailureException;

    public void clearStats() throws TestEngineFailureException;

    /**
     * The simulated engine returns one shared object on every call and only refreshes its current
     * L1 Mbps, so callers should copy any values they keep.
     */
    public EngineStreamResults getResults(int streamNum) throws TestEngineFailureException;

    public EngineStats getStats() throws TestEngineFailureException;

    public String getLoopedDeviceId();

    public boolean getTransmitFlag();

    public void loopUp() throws TestEngineFailureException;

    /**
     * loopDown, destroy and releaseResources declare no checked exception, so implementations
     * cannot propagate TestEngineFailureException from them.
     */
    public void loopDown();

    public void destroy();

    public void releaseResources();

    /**
     * Per-stream throughput bookkeeping; unlike the engine calls, it declares
     * WorkflowAbortedException.
     */
    public void addThruputData(int streamNum, double curThruput)
            throws WorkflowAbortedException;

    public double getThruputData(int streamNum) throws WorkflowAbortedException;

    public CreateEngineTest.Layer getLayerSetting();
}
