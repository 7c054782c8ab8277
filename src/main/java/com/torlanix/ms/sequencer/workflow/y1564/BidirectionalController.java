/*
 * Runs engines A and B as a single bidirectional Y.1564 test behind the Controller interface.
 * start initializes both engines and configures each one with the other as its peer. It then
 * clears stats, waits, and turns on receive on both engines before transmit on both. stopTraffic
 * turns off transmit only, and cleanUp later stops receive and destroys the tests, so results can
 * still be read in between. Result queries map an originator to an engine: transmit data comes
 * from the originating engine and receive data from the other one. Engine failures are logged with
 * workflowId and rethrown as WorkflowAbortedException.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.util.List;

import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamResults;
import jdsu.vts.shared.transferobjects.EngineTrafficDirection;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;

public class BidirectionalController implements Controller {

    private static final WorkflowLogger infoLog = WorkflowLogger.getLogger(BidirectionalController.class.getSimpleName());
    private TestEngine testEngineA;
    private TestEngine testEngineB;
    private String workflowId;


    public BidirectionalController(TestEngine testEngineA, TestEngine testEngineB, String workflowId)
            throws ResourceInitializationException {
        super();
        this.testEngineA = testEngineA;
        this.testEngineB = testEngineB;
        this.workflowId = workflowId;
    }

    public void start(EngineTrafficDirection direction, List<TestStreamConfiguration> streamsToRun,
                      Y1564Workflow workflow) throws WorkflowAbortedException {
        infoLog.info("===>BidirectionalController.start() starting\n");
        try {
            // Both tests exist before either is configured, as an L2 engine reads its peer's MAC
            // from the peer's test.
            testEngineA.initialize(streamsToRun.size(), workflow);
            testEngineB.initialize(streamsToRun.size(), workflow);
            // Each engine gets the other engine as its peer, its own originator and the same
            // stream list, so both directions carry every stream.
            testEngineA.configureTraffic(new TestEngineConfiguration(testEngineB,
                    EngineTrafficOriginator.ENGINE_A, streamsToRun));

            testEngineB.configureTraffic(new TestEngineConfiguration(testEngineA,
                    EngineTrafficOriginator.ENGINE_B, streamsToRun));

            // Counters are reset before any engine transmits, so the stats cover only this run's
            // traffic.
            testEngineA.clearStats();
            testEngineB.clearStats();

                // wait before starting traffic: 2s for a single stream, 500ms per stream otherwise
                int sleepTime = streamsToRun.size() == 1 ? 2000 : 500 * streamsToRun.size();
                // For example, 1 stream waits 2000 ms, 2 streams wait 1000 ms and 4 streams wait
                // 2000 ms.
                Thread.sleep(sleepTime);

            infoLog.info("engines stats cleared\n");

            // Both receivers are enabled before either transmitter, so the first frames sent by
            // one side are counted by the other.
            testEngineA.startReceivingTraffic();
            testEngineB.startReceivingTraffic();
            testEngineA.startTraffic();
            testEngineB.startTraffic();

        } catch (TestEngineFailureException e) {
            infoLog.error("workflowId=" + workflowId, e);
            throw new WorkflowAbortedException(workflowId, e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption, then aborts the workflow.
            Thread.currentThread().interrupt();
            infoLog.error("ERROR: BidirectionalController.start() interrupted -- workflowId=" + workflowId, e);
            throw new WorkflowAbortedException(workflowId, "Interrupted before traffic start");
        }
    }

    /**
     * Nothing is stopped here: transmit stops in stopTraffic and receive and teardown happen in
     * cleanUp.
     */
    public void stop(boolean loopDownFlag) throws WorkflowAbortedException {
        infoLog.info("===>BidirectionalController.stop() nothing to do\n");
    }

    public void stopTraffic() throws WorkflowAbortedException {
        infoLog.info("===>BidirectionalController"
                + ".stop() Turn Off Transmit\n");
        try {
            testEngineA.stopTraffic();
            testEngineB.stopTraffic();
            //leave stream receive on to collect stats as long as we are interested
        } catch (TestEngineFailureException e) {
            infoLog.error("workflowId=" + workflowId, e);
            throw new WorkflowAbortedException(workflowId, e.getMessage());
        }
    }

    /**
     * Receive is stopped before the tests are destroyed. A failure on engine A aborts before
     * engine B is touched.
     */
    public void cleanUp() throws WorkflowAbortedException {
        infoLog.info("===>BidirectionalController.cleanUp() destroying\n");
        try {
            testEngineA.stopReceivingTraffic();
            testEngineB.stopReceivingTraffic();
            testEngineA.destroy();
            testEngineB.destroy();
        } catch (TestEngineFailureException e) {
            infoLog.error("workflowId=" + workflowId, e);
            throw new WorkflowAbortedException(workflowId, e.getMessage());
        }
        infoLog.info("<===BidirectionalController.cleanUp() destroyed \n");
    }

    /*
    * Applies the stream's VLAN setup on engine B.
    * */
    public void secondarySetupVlans(TestStreamConfiguration streamConfig, Y1564Workflow workflow)
            throws WorkflowAbortedException {
        infoLog.info("===>BidirectionalController.secondarySetupVlans()\n");
        try {
            // Only engine B receives this call, and engine A's VLAN setup is left unchanged.
            testEngineB.secondarySetupVlans(streamConfig, workflow);
        } catch (TestEngineFailureException e) {
            infoLog.error("ERROR: BidirectionalController" +
                    ".secondarySetupVlans() -- workflowId=" + workflowId, e);
            throw new WorkflowAbortedException(workflowId, e.getMessage());
        }
    }

    /**
     * Always returns an empty string.
     */
    public String getLatestMessage() {
        return "";
    }

    public EngineStreamResults getTxResults(EngineTrafficOriginator trafficOriginator,
                                            int streamNum)
            throws WorkflowAbortedException {
        try {
            EngineStreamResults txResults;
            // Any originator other than ENGINE_A, null included, selects engine B.
            if (trafficOriginator == EngineTrafficOriginator.ENGINE_A) {
                txResults = testEngineA.getResults(streamNum);
            } else {
                txResults = testEngineB.getResults(streamNum);
            }
            return txResults;
        } catch (TestEngineFailureException e) {
            infoLog.error("workflowId=" + workflowId, e);
            throw new WorkflowAbortedException(workflowId, e.getMessage());
        }
    }

    public EngineStreamResults getRxResults(
            EngineTrafficOriginator trafficOriginator,
            int streamNum)
            throws WorkflowAbortedException {
        try {
            EngineStreamResults rxResults;
            // Receive results come from the peer: traffic originated by ENGINE_A is read from
            // engine B, and otherwise from engine A.
            if (trafficOriginator == EngineTrafficOriginator.ENGINE_A) {
                rxResults = testEngineB.getResults(streamNum);
            } else {
                rxResults = testEngineA.getResults(streamNum);
            }
            return rxResults;
        } catch (TestEngineFailureException e) {
            infoLog.error("workflowId=" + workflowId, e);
            throw new WorkflowAbortedException(workflowId, e.getMessage());
        }
    }


    public EngineStats getStats(
            EngineTrafficOriginator trafficOriginator)
            throws WorkflowAbortedException {
        try {
            EngineStats engineStats;
            // Unlike getRxResults, this reads the named engine's own stats and not its peer's.
            if (trafficOriginator == EngineTrafficOriginator.ENGINE_A) {
                engineStats = testEngineA.getStats();
            } else {
                engineStats = testEngineB.getStats();
            }
            return engineStats;
        } catch (TestEngineFailureException e) {
            infoLog.error("workflowId=" + workflowId, e);
            throw new WorkflowAbortedException(workflowId, e.getMessage());
        }
    }

    /**
     * Any exception is swallowed, so this method never throws.
     */
    public void destroy() {
        infoLog.info("BidirectionalController.destroy()....");
        try {
            testEngineA.releaseResources();
            testEngineB.releaseResources();
        } catch (Exception e) {
            // nothing to do
        }
    }

    public void addThruputData(
            EngineTrafficOriginator trafficOriginator, int streamNum, double curThruput)
            throws WorkflowAbortedException {
        try {
            // Catches every Exception, not only TestEngineFailureException, so runtime errors also
            // become WorkflowAbortedException. The data is stored on the originating engine.
            if (trafficOriginator == EngineTrafficOriginator.ENGINE_A) {
                testEngineA.addThruputData(streamNum, curThruput);
            } else {
                testEngineB.addThruputData(streamNum, curThruput);
            }
        } catch (Exception e) {
            infoLog.error("workflowId=" + workflowId, e);
            throw new WorkflowAbortedException(workflowId, e.getMessage());
        }

    }

    public double getAvgThruput(
            EngineTrafficOriginator trafficOriginator, int streamNum)
            throws WorkflowAbortedException {
        try {
            double avg;
            // Reads from the same engine that addThruputData wrote to for this originator and
            // stream.
            if (trafficOriginator == EngineTrafficOriginator.ENGINE_A) {
                avg = testEngineA.getThruputData(streamNum);
            } else {
                avg = testEngineB.getThruputData(streamNum);
            }
            return avg;
        } catch (Exception e) {
            infoLog.error("workflowId=" + workflowId, e);
            throw new WorkflowAbortedException(workflowId, e.getMessage());
        }

    }
}
