/*
 * Calls VerdictUtils' split and monitor verdict methods directly on L1BertTestResults built in
 * memory, with no server. config builds a test config from JSON that holds only the mode. clean
 * gives results with only the Tx frame set, so every other counter keeps its default. Each test
 * sets the causes it needs, then checks the returned Verdict and the reason text the method writes
 * back into the results.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import jdsu.vts.shared.transferobjects.L1BertTestConfig;
import jdsu.vts.shared.transferobjects.L1BertTestResults;
import jdsu.vts.shared.transferobjects.Verdict;

import org.junit.jupiter.api.Test;

/**
 * The verdict rules of L1 BERT's final results: a split test (TEST mode) fails on alarms, frame or
 * pattern sync loss and errors, a monitor test only on alarms, and the reason names each cause.
 */
class VerdictUtilsTest {

    /**
     * Builds the config through Jackson with the mode as its only field. The mode is put into the
     * JSON unescaped.
     */
    private static L1BertTestConfig config(String mode) throws Exception {
        return new ObjectMapper().readValue("{\"mode\":\"" + mode + "\"}", L1BertTestConfig.class);
    }

    /**
     * Only the Tx frame is set, and it decides whether frame sync loss counts, as
     * frameLossCountsOnlyForFramedSignals shows.
     */
    private static L1BertTestResults clean(String txFrame) {
        L1BertTestResults results = new L1BertTestResults();
        results.setTxFrame(txFrame);
        return results;
    }

    @Test
    void splitTestFailsOnEachCauseAndNamesThemInOrder() throws Exception {
        L1BertTestConfig test = config("test");
        L1BertTestResults results = clean("esf");
        assertEquals(Verdict.PASS, VerdictUtils.assessSplitTestVerdict(test, results));
        assertEquals("split test pass successful", results.getVerdictReason());

        results = clean("esf");
        results.setBitErrors(3);
        assertEquals(Verdict.FAIL, VerdictUtils.assessSplitTestVerdict(test, results));
        assertEquals("split test failed: Bit-Errors>0 ", results.getVerdictReason());

        results = clean("esf");
        results.setYellowAlmHistory(true);
        results.setFrameLossSec(1);
        results.setPatternLossSec(2);
        results.setFrameErrors(1);
        results.setCRCErrors(3);
        assertEquals(Verdict.FAIL, VerdictUtils.assessSplitTestVerdict(test, results));
        // The two sync-loss causes are appended without a trailing space, so this string fixes
        // both the spacing and the order: alarm, frame sync, pattern sync, frame errors, CRC
        // errors.
        assertEquals("split test failed: Yellow-Alarm-History Frame sync lossPattern sync lossFrame-Errors>0 CRC-Errors>0 ",
                results.getVerdictReason());
    }

    @Test
    void frameLossCountsOnlyForFramedSignals() throws Exception {
        L1BertTestResults unframed = clean("unframed");
        unframed.setFrameLossSec(5);
        // An unframed signal passes even with 5 seconds of frame sync loss, while D4 with the same
        // count fails.
        assertEquals(Verdict.PASS, VerdictUtils.assessSplitTestVerdict(config("test"), unframed));

        L1BertTestResults framed = clean("D4");
        framed.setFrameLossSec(5);
        assertEquals(Verdict.FAIL, VerdictUtils.assessSplitTestVerdict(config("test"), framed));
    }

    @Test
    void monitorTestFailsOnAlarmsOnly() throws Exception {
        L1BertTestResults errored = clean("esf");
        errored.setBitErrors(9);
        errored.setPatternLossSec(9);
        // Bit errors and pattern sync loss, even at 9, leave a monitor test passing.
        assertEquals(Verdict.PASS, VerdictUtils.assessMonitorTestVerdict(config("monitor"), errored));
        assertEquals("monitor test passed successful", errored.getVerdictReason());

        L1BertTestResults alarmed = clean("esf");
        alarmed.setAISPresent(true);
        alarmed.setAISHistory(true);
        assertEquals(Verdict.FAIL, VerdictUtils.assessMonitorTestVerdict(config("monitor"), alarmed));
        assertEquals("monitor test failed: AIS-Present AIS-History ", alarmed.getVerdictReason());
    }

    @Test
    void wrongModeFailsAndAnEarlierReasonIsKept() throws Exception {
        L1BertTestResults results = clean("esf");
        results.setVerdictReason("Tx off");
        assertEquals(Verdict.FAIL, VerdictUtils.assessSplitTestVerdict(config("monitor"), results));
        // A reason already in the results is kept, and the new one follows after a comma and two
        // spaces. A monitor config given to the split check fails as an invalid mode.
        assertEquals("Tx off,  split test failed: Invalid test mode", results.getVerdictReason());
        // The monitor check likewise fails for a mode it does not take, here dcs.
        assertEquals(Verdict.FAIL, VerdictUtils.assessMonitorTestVerdict(config("dcs"), clean("esf")));
    }
}
