/*
 * Checks TrueSpeed's TCP rules on static helpers without engines: TCPMath's arithmetic,
 * TCPAlgorithms.discoverMtu against PathEngine, and TCPDoctor.diagnoseProblems on results built in
 * memory. PathEngine plays both ends of a path. startServer records the MSS the search configures,
 * and every result it then returns carries 200000 bytes a second only if that MSS plus 40 fits the
 * path MTU, else 0. results and window build the run and per-window figures, so each test sets
 * only what a diagnosis depends on.
 */
package com.torlanix.ms.sequencer.workflow.truespeed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;
import com.torlanix.ms.sequencer.workflow.generic.L4Engine;
import com.torlanix.ms.sequencer.workflow.generic.L4EngineConfiguration;

import java.util.ArrayList;
import java.util.List;

import jdsu.vts.shared.transferobjects.EngineInfo;
import jdsu.vts.shared.transferobjects.EngineIperfResults;
import jdsu.vts.shared.transferobjects.EngineTCPResults;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.SystemState;
import jdsu.vts.shared.transferobjects.TruespeedParameters;
import jdsu.vts.shared.transferobjects.TruespeedResults;
import jdsu.vts.shared.transferobjects.TruespeedWindowResults;

import org.junit.jupiter.api.Test;

/**
 * The rules a TrueSpeed run rests on: the TCP arithmetic, the path MTU search and the diagnosis.
 */
class TCPRulesTest {

    @Test
    void tcpArithmetic() {
        // 100 Mbps for 10 ms, counted in TCP payload (1460 of every 1538 bytes on the wire)
        assertEquals(118661, TCPMath.bdp(100, 10, 1460, 1500));
        // 118661 / 65535 is about 1.81, expected as 2 connections.
        assertEquals(2, TCPMath.connections(118661, 65535));
        assertEquals(1, TCPMath.connections(1000000, 8000));
        // 95 matches (1000 - 50) / 1000 * 100.
        assertEquals(95.0f, TCPMath.tcpEfficiency(1000, 50), 1e-4);
        // 20 matches (12 - 10) / 10 * 100.
        assertEquals(20.0f, TCPMath.bufferDelay(12, 10), 1e-4);
    }

    @Test
    void mtuDiscoveryStepsDownThenSearchesForTheLargestSegmentThatPasses() throws Exception {
        L4Engine path = new PathEngine(1400);
        // With a path MTU of 1400, PathEngine passes an MSS only when MSS + 40 <= 1400, so 1360 is
        // the largest. The expected pair is that MSS and MSS + 40.
        int[] segment = TCPAlgorithms.discoverMtu("t", path, path, 0, 5001, 0, "a", "b", "a", "b");
        assertArrayEquals(new int[] {1360, 1400}, segment);
    }

    @Test
    void mtuDiscoveryAbortsWhenEvenTheSmallestSegmentIsDropped() {
        // A 200-byte MTU passes no MSS above 160, so discoverMtu throws WorkflowAbortedException.
        L4Engine path = new PathEngine(200);
        assertThrows(WorkflowAbortedException.class,
                () -> TCPAlgorithms.discoverMtu("t", path, path, 0, 5001, 0, "a", "b", "a", "b"));
    }

    @Test
    void eachDirectionIsDiagnosedFromItsOwnWindows() throws Exception {
        // Upstream (engine B) reached its rate with retransmits; downstream (engine A) reached
        // half of it, without retransmits but with a deep queue, over a small MTU.
        TruespeedResults results = results(1300, true);
        results.addWindowResult(window(0, EngineTrafficOriginator.ENGINE_B, 95, 100, 99.0f, 5));
        results.addWindowResult(window(1, EngineTrafficOriginator.ENGINE_A, 50, 100, 100.0f, 20));
        TCPDoctor.diagnoseProblems(results);
        // MTU_LESS_THAN_1400 shows up only downstream, although both directions share the 1300
        // MTU.
        assertEquals("ALL_OK,TCP_EFFICIENCY_LOW", results.getUpstreamDiagnosis());
        assertEquals("EFF_HIGH_DELAY_HIGH,MTU_LESS_THAN_1400", results.getDownstreamDiagnosis());

        // MTU 700 without high-accuracy metrics. Upstream reached 80 of 100 Mbps at 95% with delay
        // 12, and downstream reported 0.
        results = results(700, false);
        results.addWindowResult(window(0, EngineTrafficOriginator.ENGINE_B, 80, 100, 95.0f, 12));
        results.addWindowResult(window(1, EngineTrafficOriginator.ENGINE_A, 0, 100, 100.0f, 0));
        TCPDoctor.diagnoseProblems(results);
        assertEquals("EFF_LOW_DELAY_MED,THRUPUT_LOW_MTU_SML,MTU_LESS_THAN_1400,NO_HIGH_ACCURACY_METRICS",
                results.getUpstreamDiagnosis());
        // A direction with zero throughput is diagnosed as TEST_ABORTED alone.
        assertEquals("TEST_ABORTED", results.getDownstreamDiagnosis());
    }

    @Test
    void aDirectionThatWasNotRunIsNotDiagnosed() throws Exception {
        TruespeedResults results = results(1500, true);
        // Only engine A's window is added, so engine B's direction has no windows and its
        // diagnosis stays "".
        results.addWindowResult(window(1, EngineTrafficOriginator.ENGINE_A, 95, 100, 99.0f, 5));
        TCPDoctor.diagnoseProblems(results);
        assertEquals("", results.getUpstreamDiagnosis());
        assertEquals("ALL_OK,TCP_EFFICIENCY_LOW", results.getDownstreamDiagnosis());
    }

    @Test
    void missingResultsOverruleFullThroughput() throws Exception {
        TruespeedResults results = results(1500, true);
        TruespeedWindowResults upstream = window(0, EngineTrafficOriginator.ENGINE_B, 100, 100, 100.0f, 0);
        upstream.setResultCountEngineB(10);
        TruespeedWindowResults downstream = window(1, EngineTrafficOriginator.ENGINE_A, 100, 100, 100.0f, 0);
        downstream.setResultCountEngineA(10);
        // 10 results instead of the 15 of a 15-second window: upstream is short on engine B only,
        // and downstream on both engines.
        downstream.setResultCountEngineB(10);
        results.addWindowResult(upstream);
        results.addWindowResult(downstream);
        TCPDoctor.diagnoseProblems(results);
        // Full throughput still gets a missing-results code first, followed by EFF_HIGH_DELAY_LOW
        // from 100% efficiency and zero delay.
        assertEquals("MISSING_CLIENT_RESULTS,EFF_HIGH_DELAY_LOW", results.getUpstreamDiagnosis());
        assertEquals("LOST_CLIENT_COMM,EFF_HIGH_DELAY_LOW", results.getDownstreamDiagnosis());
    }

    /** Results of a run of one 15-second window per direction over the given MTU. */
    private static TruespeedResults results(int mtu, boolean highAccuracy) throws Exception {
        TruespeedResults results = new TruespeedResults();
        results.setParameters(new ObjectMapper().readValue("{\"truespeed-parameters\": {\"num-windows\": 1,"
                + " \"window-duration\": 15, \"tos-dscp\": {\"type\": \"dscp\", \"dscp\": 0}}}", TruespeedParameters.class));
        results.setMtu(mtu);
        // MSS is the MTU less 40, the same offset PathEngine checks.
        results.setMss(mtu - 40);
        results.setUsingHighAccuracyMetrics(highAccuracy);
        return results;
    }

    /** A window run at rate Mbps with a 90% threshold, whose engines both gave 15 results. */
    private static TruespeedWindowResults window(int id, EngineTrafficOriginator originator, float throughput,
            float rate, float efficiency, float bufferDelay) {
        TruespeedWindowResults window = new TruespeedWindowResults();
        window.setWindowId(id);
        window.setOriginator(originator);
        window.setAvgThroughput(throughput);
        window.setRateUnderTest(rate);
        // Every window gets a 90% threshold, so 95 of 100 Mbps is above it and 50 or 80 is below
        // it.
        window.setThroughputThreshold(90);
        window.setTcpEfficiency(efficiency);
        window.setBufferDelay(bufferDelay);
        // 15 results per engine match the 15-second window, so counts fall short only where a test
        // lowers them.
        window.setResultCountEngineA(15);
        window.setResultCountEngineB(15);
        return window;
    }

    /**
     * Both ends of a path that drops segments bigger than its MTU: the server counts only the
     * bytes of the segments that pass.
     */
    private static class PathEngine implements L4Engine {
        private final int pathMtu;
        private int mss;

        PathEngine(int pathMtu) {
            this.pathMtu = pathMtu;
        }

        private EngineTCPResults second() {
            EngineTCPResults results = new EngineTCPResults();
            // An MSS passes when MSS + 40 <= pathMtu. Then each second carries 200000 bytes and
            // the total is five seconds of that; otherwise both are 0.
            long bytes = mss + 40 <= pathMtu ? 200000 : 0;
            results.setCurrentTxBytes(bytes);
            results.setTotalTxBytes(5 * bytes);
            return results;
        }

        public void startServer(L4EngineConfiguration configuration) {
            // Casts to TCPEngineConfiguration, so the server must be started with that type. The
            // MSS kept here decides every later result.
            mss = ((TCPEngineConfiguration) configuration).getMss();
        }

        @SuppressWarnings("unchecked")
        public <T extends EngineIperfResults> T getLatestResults() {
            // Unchecked cast, so callers must expect EngineTCPResults.
            return (T) second();
        }

        @SuppressWarnings("unchecked")
        public <T extends EngineIperfResults> List<T> getAllResults() {
            List<T> seconds = new ArrayList<T>();
            // Five identical seconds, consistent with the 5 * bytes total set in second().
            for (int i = 0; i < 5; i++) {
                seconds.add((T) second());
            }
            return seconds;
        }

        public boolean isIperfServerRunning() {
            return true;
        }

        public void startClient(L4EngineConfiguration configuration) {
        }

        public void stop() {
        }

        public void delete() {
        }

        public String getHostname() {
            return "a";
        }

        public boolean isRunning() {
            return false;
        }

        public boolean hasFailed() {
            return false;
        }

        public void waitForRunning() {
        }

        public <T extends EngineIperfResults> List<T> getLatestResultsList() {
            // Returns the same five seconds as getAllResults.
            return getAllResults();
        }

        public List<SystemState> getSystemResults() {
            return new ArrayList<SystemState>();
        }

        public EngineInfo.EngineType getEngineType() {
            return EngineInfo.EngineType.VPROBE;
        }

        public String getPrivateIp() {
            return "";
        }

        public String getSecDeviceType() {
            return null;
        }
    }
}
