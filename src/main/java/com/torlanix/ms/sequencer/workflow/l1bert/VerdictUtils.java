/*
 * Decides a pass or fail verdict for L1 BERT monitor and split tests from a results object. Each
 * check reads some result fields, appends a label for each failed condition to a shared
 * StringBuilder and returns PASS or FAIL. The two assess methods run their checks, turn the
 * outcome into a reason text, put any reason already stored on the results in front, and write the
 * combined text back with setVerdictReason, so the results object is changed by each assess call.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import jdsu.vts.shared.transferobjects.L1BertTestConfig;
import jdsu.vts.shared.transferobjects.L1BertTestResults;
import jdsu.vts.shared.transferobjects.Verdict;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerdictUtils {
    // initialize Logger instance
    private static final Logger log = LoggerFactory.getLogger(L1BertWorkflow.class);

    /**
     * A monitor test checks only alarms. A config whose mode is not MONITOR fails at once with an
     * invalid-mode reason, without reading any result fields.
     */
    public static Verdict assessMonitorTestVerdict(L1BertTestConfig l1bertTestConfig,
                                                   L1BertTestResults l1bertTestResults) {

        log.info("assessMonitorTestVerdict IN");
        Verdict verdict = Verdict.NO_VERDICT;
        String verdictReason = "";
        if (l1bertTestConfig.getMode() == L1BertTestConfig.Mode.MONITOR) {

            StringBuilder verdictReasonBuilder = new StringBuilder("");
            Verdict checkAlarmsVerdict = checkAlarms(l1bertTestResults, verdictReasonBuilder);
            log.info("assessMonitorTestVerdict verdictReason=" + verdictReasonBuilder.toString());

            if (checkAlarmsVerdict == Verdict.PASS) {
                verdict = Verdict.PASS;
                verdictReason = "monitor test passed successful";
            } else {
                verdict = Verdict.FAIL;
                verdictReason = "monitor test failed: " + verdictReasonBuilder.toString();
            }
        } else {
            verdict = Verdict.FAIL;
            verdictReason = "monitor test failed: Invalid test mode";
        }

        if (! verdictReason.isEmpty()) {
            // Keeps any reason already stored on the results ahead of this verdict's text.
            verdictReason = appendVerdictReasons(l1bertTestResults, verdictReason);
            l1bertTestResults.setVerdictReason(verdictReason);
        }
        log.info("assessMonitorTestVerdict OUT verdict=" + verdict);
        return verdict;
    }

    /**
     * A split test needs mode TEST and all four checks to pass. Every check runs even after one
     * fails, so the reason lists each failure: with AIS history and two CRC errors the new text is
     * "split test failed: AIS-History CRC-Errors>0 ".
     */
    public static Verdict assessSplitTestVerdict(L1BertTestConfig l1bertTestConfig,
                                                   L1BertTestResults l1bertTestResults) {

        log.info("assessSplitTestVerdict IN");
        Verdict verdict = Verdict.NO_VERDICT;
        String verdictReason = "";
        if (l1bertTestConfig.getMode() == L1BertTestConfig.Mode.TEST) {

            StringBuilder verdictReasonBuilder = new StringBuilder("");
            Verdict checkAlarmsVerdict = checkAlarms(l1bertTestResults, verdictReasonBuilder);
            Verdict checkFramVerdict = checkFrameSync(l1bertTestResults, verdictReasonBuilder);
            Verdict checkPatternVerdict = checkPatternSync(l1bertTestResults, verdictReasonBuilder);
            Verdict checkErrorsVerdict = checkErrors(l1bertTestResults, verdictReasonBuilder);
            log.info("assessSplitTestVerdict verdictReason=" + verdictReasonBuilder.toString());

            if (checkAlarmsVerdict == Verdict.PASS
                    && checkFramVerdict == Verdict.PASS
                    && checkPatternVerdict == Verdict.PASS
                    && checkErrorsVerdict == Verdict.PASS ) {
                verdict = Verdict.PASS;
                verdictReason = "split test pass successful";
            } else {
                verdict = Verdict.FAIL;
                verdictReason = "split test failed: " + verdictReasonBuilder.toString();
            }
        } else {
            verdict = Verdict.FAIL;
            verdictReason = "split test failed: Invalid test mode";
        }

        if (! verdictReason.isEmpty()) {
            verdictReason = appendVerdictReasons(l1bertTestResults, verdictReason);
            l1bertTestResults.setVerdictReason(verdictReason);
        }
        log.info("assessSplitTestVerdict OUT verdict=" + verdict);
        return verdict;
    }


    /**
     * Fails on any current or historical AIS or yellow alarm. Each set flag appends its own label
     * with a trailing space, so several labels can appear in one reason.
     */
    private static Verdict checkAlarms(L1BertTestResults l1bertTestResults, StringBuilder verdictReason) {
        log.info("checkAlarms IN");
        Verdict verdict = Verdict.PASS;
        boolean aisPresent = l1bertTestResults.getAISPresent();
        boolean aisHistory = l1bertTestResults.getAISHistory();
        boolean yellowAlm = l1bertTestResults.getYellowAlm();
        boolean yellowAlmHistory = l1bertTestResults.getYellowAlmHistory();

        if (aisPresent || aisHistory || yellowAlm || yellowAlmHistory) {
            verdict = Verdict.FAIL ;
            if (aisPresent) {
                verdictReason.append("AIS-Present ");
            }
            if (aisHistory) {
                verdictReason.append("AIS-History ");
            }
            if (yellowAlm) {
                verdictReason.append("Yellow-Alarm-Present ");
            }
            if (yellowAlmHistory) {
                verdictReason.append("Yellow-Alarm-History ");
            }
        }
        log.info("checkAlarms OUT verdict=" + verdict + " verdictReason=" + verdictReason);
        return verdict;
    }

    /**
     * Frame sync loss is skipped when the transmitted framing is the string "unframed"; otherwise
     * any positive frame-loss second fails.
     */
    private static Verdict checkFrameSync(L1BertTestResults l1bertTestResults, StringBuilder verdictReason) {
        log.info("checkFrameSync IN");
        Verdict verdict = Verdict.PASS;
        if (! l1bertTestResults.getTxFrame().equals("unframed") && l1bertTestResults.getFrameLossSec() > 0) {
            verdict = Verdict.FAIL ;
            verdictReason.append("Frame sync loss");
        }
        log.info("checkFrameSync OUT verdict=" + verdict + " verdictReason=" + verdictReason);
        return verdict;
    }

    /**
     * Any positive pattern-loss second fails, whatever the framing.
     */
    private static Verdict checkPatternSync(L1BertTestResults l1bertTestResults, StringBuilder verdictReason) {
        log.info("checkPatternSync IN");
        Verdict verdict = Verdict.PASS;
        if (l1bertTestResults.getPatternLossSec() > 0) {
            verdict = Verdict.FAIL ;
            verdictReason.append("Pattern sync loss");
        }
        log.info("checkPatternSync OUT verdict=" + verdict + " verdictReason=" + verdictReason);
        return verdict;
    }

    /**
     * Fails when any of the bit, frame or CRC error counts is above zero; counts of zero or below
     * pass.
     */
    private static Verdict checkErrors(L1BertTestResults l1bertTestResults, StringBuilder verdictReason) {
        log.info("checkErrors IN");
        Verdict verdict = Verdict.PASS;
        long bitErrors = l1bertTestResults.getBitErrors();
        long frameErrors = l1bertTestResults.getFrameErrors();
        long crcErrors = l1bertTestResults.getCRCErrors();
        if (bitErrors > 0 || frameErrors > 0 || crcErrors > 0) {
            verdict = Verdict.FAIL ;
            if (bitErrors > 0) {
                verdictReason.append("Bit-Errors>0 ");
            }
            if (frameErrors > 0) {
                verdictReason.append("Frame-Errors>0 ");
            }
            if (crcErrors > 0) {
                verdictReason.append("CRC-Errors>0 ");
            }
        }
        log.info("checkErrors OUT verdict=" + verdict + " verdictReason=" + verdictReason);
        return verdict;
    }

    /**
     * Puts a non-null, non-empty stored reason first, joined by a comma and two spaces: stored "A"
     * and new "B" give "A,  B". A null or empty stored reason leaves the new text unchanged.
     */
    private static String appendVerdictReasons(L1BertTestResults l1bertTestResults, String verdictReason) {
        log.info("appendVerdictReasons IN");
        if (l1bertTestResults.getVerdictReason() != null && !l1bertTestResults.getVerdictReason().isEmpty()) {
            verdictReason = l1bertTestResults.getVerdictReason() + ",  " + verdictReason;
        }
        log.info("appendVerdictReasons OUT verdictReason=" + verdictReason);
        return verdictReason;
    }
}
