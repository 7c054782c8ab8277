/*
 * Tests RFC 2544 sub-test logic without an engine. It builds an RFC2544Workflow from a JSON
 * config, writes a fake controller, a recording collector, a start time and a timeout into the
 * workflow's private fields by reflection, then invokes its private sub-test methods by name.
 * PathController answers every start with counters derived from the utilization and the share of
 * the 1000 Mbps CIR it carries for that frame size, and records each utilization it was started
 * at. Tables keeps the real-time rows of each table. The tests compare the started utilizations
 * and the recorded rows with the expected search, latency and frame-loss steps.
 */
package com.torlanix.ms.sequencer.workflow.rfc2544;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlanix.ms.sequencer.TestSet;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamResults;
import jdsu.vts.shared.transferobjects.RFC2544LiveUpdate;
import jdsu.vts.shared.transferobjects.RFC2544StreamLiveUpdate;
import jdsu.vts.shared.transferobjects.RunInfo;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;

/**
 * The rules an RFC 2544 run rests on, driven through the workflow's own sub-test code with a
 * controller whose far end carries a set share of the CIR (so no engine is needed): the
 * throughput trial verdict, the throughput search, the latency rate and verdict, and frame loss.
 */
class RFC2544RulesTest {
    static {
        // Runs at class load, before any workflow code runs, as useModel requires.
        TestSet.useModel("map2100");
    }

    /**
     * Used both as the workflow's task id and as the collector client's id.
     */
    private static final String ID = "rfc2544:7-1";

    /**
     * Stands in for the LoopController and its engine: a trial started at a local utilization of
     * U% sends 1000 frames per percent and gets back those that fit in the share of the CIR
     * (1000 Mbps) that the path carries for the frame size; the rest are lost.
     */
    static class PathController implements Controller {
        /**
         * Maps frame size to the percent of the CIR the path carries at that size. A start for a
         * size not listed throws a NullPointerException when the null is unboxed.
         */
        private final Map<Integer, Float> carried = new HashMap<>();
        /**
         * Round-trip delay in microseconds, written into rtd_avg, rtd_min and rtd_max of every
         * answer.
         */
        private final float rtdUs;
        /**
         * Utilizations passed to start, in call order. Tests compare this list with the expected
         * search steps.
         */
        final List<Integer> started = new ArrayList<>();
        private EngineStreamResults results;
        /**
         * Running sum and count behind getAvgThruput. clearAvgData resets both.
         */
        private double sum;
        private int samples;

        /**
         * Arguments alternate a frame size (an Integer) and a carried percent (any Number), for
         * example 64, 12.5f, 1518, 100f. An odd count throws ArrayIndexOutOfBoundsException on the
         * last pair.
         */
        PathController(float rtdUs, Object... frameSizeAndCarriedPercent) {
            this.rtdUs = rtdUs;
            for (int i = 0; i < frameSizeAndCarriedPercent.length; i += 2) {
                carried.put((Integer) frameSizeAndCarriedPercent[i], ((Number) frameSizeAndCarriedPercent[i + 1]).floatValue());
            }
        }

        /** The counters the next reads give. */
        void answer(long tx, long rx, float l2Mbps) {
            // Lost is always tx - rx, and one Mbps figure fills both the L2 and L1 rates. The fake
            // therefore reports no difference between the two layers.
            String json = String.format("{\"tx\":{\"frame_count\":%d},\"rx\":{\"frame_count\":%d,"
                    + "\"lost_packet_count\":%d,\"l2_mbps_cur\":%s,\"l1_mbps_cur\":%s,\"rtd_avg\":%s,"
                    + "\"rtd_min\":%s,\"rtd_max\":%s}}", tx, rx, tx - rx, l2Mbps, l2Mbps, rtdUs, rtdUs, rtdUs);
            try {
                // Parsed with the codehaus Jackson mapper into one EngineStreamResults, which
                // getTxResults and getRxResults both return.
                results = new ObjectMapper().readValue(json, EngineStreamResults.class);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void start(RFC2544Workflow workflow, int frameSize, double burst, long maxPhysicalLineRate,
                int localVlanCount, int remoteVlanCount, int xmitUtil) {
            started.add(xmitUtil);
            // Capped by the carried share. At 16% with 64-byte frames carrying 12.5, the fake
            // sends 16000 frames, receives 12500 and reports 125 Mbps.
            float through = Math.min(xmitUtil, carried.get(frameSize));
            // 10 Mbps per percent, since 1% of the 1000 Mbps CIR is 10 Mbps.
            answer(xmitUtil * 1000L, (long) (through * 1000), through * 10);
        }

        @Override
        public EngineStreamResults getTxResults() {
            return results;
        }

        @Override
        public EngineStreamResults getRxResults() {
            return results;
        }

        @Override
        public EngineStats getStats() {
            return null;
        }

        @Override
        public void addThruputData(double current) {
            sum += current;
            samples++;
        }

        @Override
        public double getAvgThruput() {
            // Returns 0 when no sample was added, so there is no division by zero.
            return samples == 0 ? 0 : sum / samples;
        }

        @Override
        public void clearAvgData() {
            sum = 0;
            samples = 0;
        }

        @Override
        public String getLatestMessage() {
            return "";
        }

        @Override
        public void stop(boolean doStatsCheck) {
        }

        @Override
        public void stopTraffic() {
        }

        @Override
        public void cleanUp() {
        }

        @Override
        public void secondarySetupVlans(int frameSize, RFC2544Workflow workflow) {
        }

        @Override
        public void destroy() {
        }
    }

    /** Keeps the real-time rows the workflow pushes, by table, instead of sending them. */
    static class Tables extends CollectorClient {
        /**
         * Rows of the throughput, latency and frameloss tables. FDV pushes and all final pushes
         * are dropped.
         */
        final Map<String, List<RFC2544StreamLiveUpdate>> rt = new HashMap<>();

        Tables() {
            super(ID);
        }

        List<RFC2544StreamLiveUpdate> rows(String table) {
            // Creates the list on first use, so reading a table that got no rows gives an empty
            // list, not null.
            return rt.computeIfAbsent(table, t -> new ArrayList<>());
        }

        @Override
        public void pushThruputIntermediateResults(Date start, int seq, String status, RFC2544LiveUpdate update,
                boolean config, RunInfo info) {
            // Only the stream part of each live update is kept.
            rows("throughput").add(update.getStream());
        }

        @Override
        public void pushThruputFinalResults(Date start, int seq, String status, List<RFC2544LiveUpdate> updates,
                boolean config, RunInfo info) {
        }

        @Override
        public void pushLatencyIntermediateResults(Date start, int seq, boolean config, RunInfo info, RFC2544LiveUpdate update) {
            rows("latency").add(update.getStream());
        }

        @Override
        public void pushLatencyFinalResults(Date start, int seq, boolean config, RunInfo info, List<RFC2544LiveUpdate> updates) {
        }

        @Override
        public void pushFdvIntermediateResults(Date start, int seq, boolean config, RunInfo info, RFC2544LiveUpdate update) {
        }

        @Override
        public void pushFdvFinalResults(Date start, int seq, boolean config, RunInfo info, List<RFC2544LiveUpdate> updates) {
        }

        @Override
        public void pushFltIntermediateResults(Date start, int seq, boolean config, RunInfo info, RFC2544LiveUpdate update) {
            rows("frameloss").add(update.getStream());
        }

        @Override
        public void pushFltFinalResults(Date start, int seq, boolean config, RunInfo info, List<RFC2544LiveUpdate> updates) {
        }
    }

    /** A workflow parsed from an rfc2544 config (CIR 1000 Mbps, l2-mbps) and wired to the fakes. */
    private static RFC2544Workflow workflow(String config, Controller controller, CollectorClient tables) throws Exception {
        RFC2544Workflow workflow = new RFC2544Workflow(ID, "rfc2544");
        // The caller's fragment is spliced into the config object after test-timeout, so it must
        // be whole "key": value members with no leading or trailing comma.
        String doc = "{\"parameters\":{\"subscribed-line-rate\":\"1000000\",\"rfc2544\":[{\"config\":{"
                + "\"loopback-device\":\"test-set\",\"unit-convention\":\"l2-mbps\",\"cir\":\"1000000\","
                + "\"test-timeout\":\"600\"," + config + "}}]}}";
        // Parsing must succeed. After it, reflection swaps in the fake controller and collector
        // and sets a start time and a 600 timeout, so the sub-test steps run against the fakes.
        assertTrue(workflow.parseJsonParameters(doc, ID, null));
        set(workflow, "controller", controller);
        set(workflow, "collector", tables);
        set(workflow, "startTime", new Date());
        set(workflow, "testTimeOutVal", 600L);
        return workflow;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at RFC2544Workflow itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = RFC2544Workflow.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs one of the workflow's private sub-test steps. */
    private static Object call(RFC2544Workflow workflow, String name, Object... args) throws Exception {
        // Takes the first declared method with a matching name, whatever its parameters, so
        // overloads are not told apart. The boxed arguments must fit the method that is found.
        for (Method method : RFC2544Workflow.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                try {
                    return method.invoke(workflow, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the step's own exception so tests see it directly. An Error cause
                    // fails this cast with ClassCastException.
                    throw (Exception) e.getCause();
                }
            }
        }
        // Reached only when no declared method has the name.
        throw new NoSuchMethodException(name);
    }

    /** One throughput trial asked for 500 Mbps: the engine's rate sample, then the verdict. */
    private static boolean trial(RFC2544Workflow workflow, PathController engine, long tx, long rx, float l2Mbps)
            throws Exception {
        // Sets the counters the fake will return before either step reads them.
        engine.answer(tx, rx, l2Mbps);
        call(workflow, "updateThruput", 0, false);
        // 512 is the frame size and 500000000 the requested rate, 500 Mbps. The Boolean the step
        // returns is the trial's pass verdict.
        return (Boolean) call(workflow, "thruputIntermediateResultsUpdate", 512, 500000000, false);
    }

    @Test
    void aThroughputTrialPassesOnlyWithinTheLossToleranceAndAtTheRequestedRate() throws Exception {
        PathController engine = new PathController(0);
        RFC2544Workflow workflow = workflow("\"frame-size-info\":{\"custom-frame-size\":\"512\"},"
                + "\"throughput\":{\"max-frame-loss\":\"1\"}", engine, new Tables());

        // Each trial sends 100000 frames. Equal rx at 500 Mbps passes. 497 of 500 Mbps is 99.4%,
        // under 99.5%. An rx of 99500 loses 0.5%, within the 1% max-frame-loss. An rx of 98000
        // loses 2% and fails.
        assertTrue(trial(workflow, engine, 100000, 100000, 500f));
        assertFalse(trial(workflow, engine, 100000, 100000, 497f), "under 99.5% of the requested rate");
        assertTrue(trial(workflow, engine, 100000, 99500, 500f), "0.5% lost, under the 1% allowed");
        assertFalse(trial(workflow, engine, 100000, 98000, 500f), "2% lost");
    }

    @Test
    void theSearchFindsTheHighestLossFreeUtilizationAndLatencyIsMeasuredAtItsShareOfIt() throws Exception {
        // 64-byte frames get 12.5% of the CIR through, 1518-byte frames all of it.
        PathController engine = new PathController(40f, 64, 12.5f, 1518, 100f);
        Tables tables = new Tables();
        RFC2544Workflow workflow = workflow("\"frame-size-info\":{\"use-frame-size-64\":\"true\","
                + "\"use-frame-size-1518\":\"true\"},\"throughput\":{\"max-frame-loss\":\"0\","
                + "\"start-utilization\":\"16\"},\"latency-fdv\":{\"trials\":\"1\","
                + "\"latency-utilization-percent\":\"100\",\"latency-max\":\"30\",\"latency-show-pass-fail\":true}",
                engine, tables);

        // Tracing 64-byte frames against 12.5% carried: 16 loses, 8 passes, 12 passes, 14 and 13
        // lose, so 12 is the highest pass. 1518-byte frames carry 100%, so 16 passes at once.
        assertTrue((Boolean) call(workflow, "doThroughputTest", 0));
        // Two-second trials halve the range from the start utilization (16, 8, 12, 14, 13), then
        // the full-length trial confirms the highest that passed; 1518-byte frames pass at once.
        assertEquals(Arrays.asList(16, 8, 12, 14, 13, 12, 16, 16), engine.started);
        // Of the throughput rows, those with zero loss must average 120 and 160 Mbps, which are
        // 12% and 16% at 10 Mbps per percent.
        List<RFC2544StreamLiveUpdate> confirmed = tables.rows("throughput").stream()
                .filter(row -> row.getThruputFramesLossPercent() == 0).collect(Collectors.toList());
        assertEquals(Arrays.asList(120f, 160f),
                confirmed.stream().map(RFC2544StreamLiveUpdate::getAverageThruput).collect(Collectors.toList()));

        // Cleared so the list holds only the latency step's starts.
        engine.started.clear();
        // Each size runs one trial at 100% of its own throughput. The fake reports 40 us every
        // time, so the 30 us limit fails the step.
        assertFalse((Boolean) call(workflow, "doLatencyFdvTest", 0), "40 us is over the 30 us allowed");
        // Each frame size is measured at its own throughput (100% of it), untagged.
        assertEquals(Arrays.asList(12, 16), engine.started);
        List<RFC2544StreamLiveUpdate> latency = tables.rows("latency");
        assertEquals(40f, latency.get(0).getLatencyAverage());
        // 12% of the CIR is 12 * 10000000 = 120,000,000 bit/s. A 64-byte frame takes 84 bytes of
        // line (64 plus 20 bytes of preamble and inter-frame gap), which is 672 bits, so the rate
        // is 178571 frames per second in integer arithmetic.
        assertEquals(12 * 10000000 / (84 * 8), latency.get(0).getLatencyFrameRate());
    }

    @Test
    void frameLossStepsDownByTheGranularityAndASizeThatLostMoreThanAllowedFails() throws Exception {
        // Every case here uses one 512-byte size and 10% steps. Each case appends its own
        // max-percent value and closing brace.
        String sizeAndSteps = "\"frame-size-info\":{\"custom-frame-size\":\"512\"},"
                + "\"frameloss\":{\"utilization-granularity\":\"10\",\"max-percent\":";
        Tables strict = new Tables();
        // The path carries 75% at 512 bytes, so a quarter of the frames sent at 100% are lost.
        RFC2544Workflow workflow = workflow(sizeAndSteps + "\"5\"}", new PathController(0, 512, 75f), strict);
        // With 5% allowed, the 25% loss at 100% fails the step. Rows still continue down to 70,
        // the first step with no loss.
        assertFalse((Boolean) call(workflow, "doFrameLossTest", 0));
        assertEquals(Arrays.asList(100, 90, 80, 70), strict.rows("frameloss").stream()
                .map(RFC2544StreamLiveUpdate::getFltFrameRatePercent).collect(Collectors.toList()));
        // Loss is (sent - carried) / sent: at 100%, 25000 of 100000 is 25%; at 90%, 15000 of 90000
        // is 150/9 %; at 80%, 5000 of 80000 is 6.25%; at 70%, none.
        assertEquals(Arrays.asList(25f, 150f / 9, 6.25f, 0f), strict.rows("frameloss").stream()
                .map(RFC2544StreamLiveUpdate::getFltFrameLossPercent).collect(Collectors.toList()));

        Tables lenient = new Tables();
        workflow = workflow(sizeAndSteps + "\"30\"}", new PathController(0, 512, 75f), lenient);
        // With 30% allowed, the 25% loss at 100% passes, and that single step is the only row
        // recorded.
        assertTrue((Boolean) call(workflow, "doFrameLossTest", 0));
        assertEquals(1, lenient.rows("frameloss").size());
    }
}
