package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.util.List;

import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamResults;
import jdsu.vts.shared.transferobjects.EngineTrafficDirection;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;

/**
 * Defines a common interface to be supported by implemented controllers
 *
 */
public interface Controller {

    /**
     * Method to start run with the specified direction using the provided
     * configurations
     *
     * @param direction for the test; unidirectional or bidirectional
     * @param configurations to use for the run
     *
     */
    public void start(EngineTrafficDirection direction, List<TestStreamConfiguration> configurations, Y1564Workflow y1564WkFlow) throws WorkflowAbortedException;


    /**
     * Method to handle the cleanup necessary for a configuration
     *
     * @param runCompleted boolean indicating whether the test completed
     *
     */
    public void stop(boolean runCompleted) throws WorkflowAbortedException;


    /**
     * Method to stop only the traffic generation and maintain reflector
     * settings, etc.
     *
     */
    public void stopTraffic() throws WorkflowAbortedException;


    /**
     * Method to clean up system config changes for L2 Streams made by
     * Y1564 workflow
     *
     */
    public void cleanUp() throws WorkflowAbortedException;

    /**
     * Method to set secondary VLANs
     *
     * @param config streamconfig used to set up config
     */
    public void secondarySetupVlans(TestStreamConfiguration config, Y1564Workflow y1564WkFlow) throws WorkflowAbortedException;

    /**
     * Method to provide the latest message for the test
     *
     */
    public String getLatestMessage();


    /**
     * Method to retrieve the latest results
     *
     * @param origin engine from which results should be retrieved
     * @param streamNum representing the associate stream
     * @return EngineStreamResults object containing the results
     */
    public EngineStreamResults getTxResults(EngineTrafficOriginator origin, int streamNum) throws WorkflowAbortedException;


    /**
     * Method to retrieve the latest results
     *
     * @param origin engine from which results should be retrieved
     * @param streamNum representing the associate stream
     * @return EngineStreamResults object containing the results
     */
    public EngineStreamResults getRxResults(EngineTrafficOriginator origin, int streamNum) throws WorkflowAbortedException;

    /**
     * Method to retrieve the latest stats on all streams
     *
     * @param origin engine from which results should be retrieved
     * @return EngineStats object containing the results
     */
    public EngineStats getStats(EngineTrafficOriginator origin) throws WorkflowAbortedException;


    /**
     * Method to clean up the controller. Tear down the TestEngine connections
     * as necessary
     *
     */
    public void destroy();

    /**
     * Method to store an iteration's thruput on the associated
     * TestStreamProcessor
     *
     * @param origin for the associated engine
     * @param streamNum int identifying the associated stream
     * @param thruput double value for the thruput
     */
    public void addThruputData(EngineTrafficOriginator origin, int streamNum, double thruput) throws WorkflowAbortedException;


    /**
     * Method to retrieve the average thruput for a stream
     *
     * @param origin for the associated engine
     * @param streamNum int identifying the associated stream
     */
    public double getAvgThruput(EngineTrafficOriginator origin, int streamNum) throws WorkflowAbortedException;
}
