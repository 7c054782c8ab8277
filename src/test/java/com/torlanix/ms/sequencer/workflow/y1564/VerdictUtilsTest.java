/*
 * Tests the static rules in VerdictUtils on hand-built Y1564StreamConfig and Y1564StreamResults
 * objects that set only the fields each rule reads. The units differ between the two objects.
 * Frame-loss thresholds are in percent while measured loss is a fraction, and delay thresholds are
 * in milliseconds while measured round-trip delay is in microseconds. Each case therefore checks
 * the conversion as well as the comparison.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jdsu.vts.shared.transferobjects.Verdict;
import jdsu.vts.shared.transferobjects.Y1564StreamConfig;
import jdsu.vts.shared.transferobjects.Y1564StreamResults;

import org.junit.jupiter.api.Test;

/**
 * The rules that turn a stream's engine stats into its Y.1564 verdicts.
 */
class VerdictUtilsTest {

    private static Y1564StreamConfig stream(float flrThresholdPercent, boolean delayEnabled, float delayThresholdMs) {
        Y1564StreamConfig config = new Y1564StreamConfig();
        config.setFrameLossRatioThreshold(flrThresholdPercent);
        config.setFrameDelayEnabled(delayEnabled);
        config.setFrameDelayThreshold(delayThresholdMs);
        return config;
    }

    private static Y1564StreamResults results(float frameLossRatio, float rtdAvgMicros) {
        Y1564StreamResults results = new Y1564StreamResults();
        results.setFrameLossRatio(frameLossRatio);
        results.setRtdAvg(rtdAvgMicros);
        return results;
    }

    @Test
    void frameLossRatioIsHeldToAThresholdInPercent() {
        // 1 frame lost in 2000 is 0.05 %: it meets a 0.1 % threshold, 2 in 1000 (0.2 %) do not.
        assertEquals(Verdict.PASS, VerdictUtils.assessFrameLossRatioVerdict(stream(0.1f, false, 0), results(0.0005f, 0)));
        assertEquals(Verdict.FAIL, VerdictUtils.assessFrameLossRatioVerdict(stream(0.1f, false, 0), results(0.002f, 0)));
        // A zero threshold with zero loss passes, so a ratio equal to the threshold is not a
        // failure.
        assertEquals(Verdict.PASS, VerdictUtils.assessFrameLossRatioVerdict(stream(0, false, 0), results(0, 0)));
    }

    @Test
    void frameDelayInMicrosecondsIsHeldToAThresholdInMillisecondsWhenEnabled() {
        // 2500 us is exactly 2.5 ms and passes, so equality passes here too; 2600 us is 2.6 ms and
        // fails.
        assertEquals(Verdict.PASS, VerdictUtils.assessFrameDelayVerdict(stream(0, true, 2.5f), results(0, 2500)));
        assertEquals(Verdict.FAIL, VerdictUtils.assessFrameDelayVerdict(stream(0, true, 2.5f), results(0, 2600)));
        // 0.002 ms is 2 us, which is below the measured 2.4608 us.
        assertEquals(Verdict.FAIL, VerdictUtils.assessFrameDelayVerdict(stream(0, true, 0.002f), results(0, 2.4608f)));
        // With delay disabled, the measured value is ignored and no verdict is given.
        assertEquals(Verdict.NO_VERDICT, VerdictUtils.assessFrameDelayVerdict(stream(0, false, 0), results(0, 2600)));
    }

    @Test
    void overallVerdictFailsWhenEitherPartFails() {
        // A NO_VERDICT for delay never lowers a loss PASS, and the overall verdict is NO_VERDICT
        // only when both parts are.
        Verdict[][] cases = {
            // frame loss, frame delay, overall
            {Verdict.PASS, Verdict.NO_VERDICT, Verdict.PASS},
            {Verdict.PASS, Verdict.PASS, Verdict.PASS},
            {Verdict.PASS, Verdict.FAIL, Verdict.FAIL},
            {Verdict.FAIL, Verdict.PASS, Verdict.FAIL},
            {Verdict.FAIL, Verdict.NO_VERDICT, Verdict.FAIL},
            {Verdict.NO_VERDICT, Verdict.NO_VERDICT, Verdict.NO_VERDICT},
        };
        // Each case gets a fresh results object so no verdict carries over, and the assertion
        // message names the pair that failed.
        for (Verdict[] c : cases) {
            Y1564StreamResults results = new Y1564StreamResults();
            results.setFrameLossRatioVerdict(c[0]);
            results.setFrameDelayVerdict(c[1]);
            assertEquals(c[2], VerdictUtils.assessOverallVerdict(results), c[0] + " + " + c[1]);
        }
    }
}
