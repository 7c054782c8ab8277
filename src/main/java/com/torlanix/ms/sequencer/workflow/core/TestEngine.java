package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;
import com.torlanix.ms.sequencer.workflow.y1564.TestEngineConfiguration;
import com.torlanix.ms.sequencer.workflow.y1564.TestStreamConfiguration;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamResults;

/**
 * Single cfg4 of test engine the hw part to power a traffic generator The real
 * ix based implementation or a simple mock for UnitTesting/Debug Named with a good
 * intention "engine" can only live inside a workflow
 *
 */
public interface TestEngine {
	/**
	 * Makes the setup to test engine that is needed for send/receive both parts
	 * are re-reserved and cleared (cleanup)
	 * 
	 * @param parentWorkflow
	 */
	public void initialize(int portIndex, Workflow parentWorkflow)
			throws TestEngineFailureException;

	/**
	 * Basic config the test engine (or prepare it)
	 */
	public void configureTraffic(TestEngineConfiguration conf)
			throws TestEngineFailureException;

	/**
	 * This overload takes single-stream settings directly instead of a TestEngineConfiguration.
	 */
	public void configureTraffic(int packetSize, double interFrameGap,
			long duration, int streamId, int burstLimit, float traffic)
			throws TestEngineFailureException;

	public void startRoute(Workflow workflow);

	public void secondarySetupVlans(TestStreamConfiguration stream,
			Workflow workflow) throws TestEngineFailureException;

	/**
	 * Starts traffic from the engine toward the partner it usually called after
	 * config is already send
	 * 
	 * @throws TestEngineFailureException
	 */
	public void startTraffic() throws TestEngineFailureException;

	/**
	 * Stops traffic running on engine Sync - returns after the traffic stopped
	 * 
	 * @throws TestEngineFailureException
	 */
	public void stopTraffic() throws TestEngineFailureException;

	/**
	 * Starts traffic received on the engine
	 * 
	 * @throws TestEngineFailureException
	 */
	public void startReceivingTraffic() throws TestEngineFailureException;

	/**
	 * Stops traffic received on the engine usually called after the traffic run
	 * out Sync - returns after the traffic stopped
	 * 
	 * @throws TestEngineFailureException
	 */
	public void stopReceivingTraffic() throws TestEngineFailureException;

	/**
	 * Resets test and clears all stats usually called before test run to make
	 * dummy test (with no actual traffic), clean out previous old test results
	 * in most simple case can just call startReceivingTraffic immediately
	 * followed with stopReceivingTraffic
	 * 
	 * @throws TestEngineFailureException
	 */
	public void clearStats() throws TestEngineFailureException;

	/**
	 * Fetches generator results
	 */
	public EngineStreamResults getResults(int streamId)
			throws TestEngineFailureException;

	/**
	 * These are engine-wide stats, unlike getResults, which is per stream id.
	 */
	public EngineStats getStats() throws TestEngineFailureException;

	public String getLoopedDeviceId();

	public boolean getTransmitFlag();

	/**
	 * Triggers smartloop
	 * 
	 * @throws TestEngineFailureException
	 */
	public void loopUp() throws TestEngineFailureException;

	/**
	 * Cancels smartloop
	 * 
	 * @throws TestEngineFailureException
	 */
	public void loopDown() throws TestEngineFailureException;

	/**
	 * The interface comment on releaseResources states that it cleans up global static context
	 * destroy cannot cover. Callers need both.
	 */
	public void destroy();

	/**
	 * don't fail. it is used to cleanup modified global static context. this
	 * cannot be token from destroy.
	 */
	void releaseResources();

	/**
	 * A throughput value is kept per stream id and read back with getThruputData; clearAverageData
	 * is the matching reset. All three may abort the workflow.
	 */
	void addThruputData(int streamId, double thruputValue)
			throws WorkflowAbortedException;

	double getThruputData(int streamId) throws WorkflowAbortedException;

	public void clearAverageData() throws WorkflowAbortedException;

    /**
     * This reports the CreateEngineTest.Layer this engine is set up for.
     */
    CreateEngineTest.Layer getLayerSetting();
}
