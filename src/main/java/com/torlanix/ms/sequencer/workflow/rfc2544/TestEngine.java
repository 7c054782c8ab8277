package com.torlanix.ms.sequencer.workflow.rfc2544;

import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamResults;

/**
 * Interface that must be implemented for a test workflow to operate on an arbitrary traffic engine.
 * Engines currently supported:  {@link L3TestEngineImpl}
 */
public interface TestEngine
{

  /**
   * Initializes the test engine for L2 / L3 tests.
   */
  void initialize(RFC2544Workflow workflow) throws TestEngineFailureException;

  /**
   * Configures the traffic stream for the given test engine.
   */
  void configureTraffic(int trialNumber, double line_rate_percent, long duration_seconds, int height_pixel, int width_pixel, int packet_size) throws TestEngineFailureException;

  /**
   * Setup Engine for specific TESTS (like VLAN THROUGHPUT) that require adding 1..N VLANs such that the DUT can be setup
   * to TAG-UNTAG correct VLAN councurrently
   */
  void secondarySetupVlans(final int trialNumber, RFC2544Workflow workflow) throws TestEngineFailureException;
  
  /**
   * Starts the traffic on the test engine.
   */
  void startTraffic() throws TestEngineFailureException;

  /**
   * Stops traffic on the test engine.  Blocks until traffic is completely stopped.
   */
  void stopTraffic() throws TestEngineFailureException;

  /**
   * Start the measure of frames received .
   *
   * @throws TestEngineFailureException
   */
  public void startReceivingTraffic() throws TestEngineFailureException;

  /**
   * Stop the measure of frames received 
   *
   */
  public void stopReceivingTraffic() throws TestEngineFailureException;

  /**
   * clears the stats on the engine.
   */
  void clearStats() throws TestEngineFailureException;

  /**
   * Returns the results of the trial.
   *
   * @return a {@link EngineStreamResults} instance
   */
  EngineStreamResults getResults() throws TestEngineFailureException;

  /**
   * Returns the stats of the engine.
   *
   * @return a {@link EngineStats} instance
   */
  EngineStats getStats() throws TestEngineFailureException;

  /**
   * Obtain the device ID for the engine port being used for loopback state.
   * Required to set/query state of device in workflow sequencer.
   *
   * @return String ID of the device
   */
  String getLoopedDeviceId();

  /**
   * Returns true if the engine is (should be) transmitting traffic, false otherwise.
   *
   * @return boolean running flag
   */
  boolean getTransmitFlag();

  /**
   * Brings up the test engine on which the workflow is running.
   */
  void loopUp() throws TestEngineFailureException;

  /**
   * Brings down the test engine on which the workflow is running.  Throws no checked exceptions.
   */
  void loopDown();

  /**
   * Cleans up resources as necessary after the workflow has completed.
   */
  void destroy();

  /**
   * Cleans up non-HTTP resources only
   *
   */

  void releaseResources();

  /**
   * Adds the throughput data.
   * 
   * @param value
   *    The value to add into data array 
   * @throws WorkflowAbortedException
   * 
   */
  public void addThruputData(double value) throws WorkflowAbortedException;

  /**
   * Gets the throughput data.
   * Returns the averaged throughput for a certain number of last values
   * 
   * @return average double value
   * @throws WorkflowAbortedException
   */

  public double getThruputData() throws WorkflowAbortedException;
  
  /**
   * Clears all throughput data recorded for averaging
   *
   */
  
  public void clearAverageData() throws WorkflowAbortedException;
  
  /**
   * Gets the layer setting
   * @return the layer setting
   */
  CreateEngineTest.Layer getLayerSetting();
  
}
