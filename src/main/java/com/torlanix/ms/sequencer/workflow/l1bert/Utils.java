/*
 * Static helpers for the L1 BERT workflow: they read defaults from one system-property section,
 * pull a test id or an error description out of strings, and translate frame and pattern enums to
 * and from the engine's string codes. The two code maps are built on first use and are shared by
 * the engine-name and report-name lookups, so both directions read the same table.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import com.torlanix.ms.sequencer.workflow.core.Workflow;
import com.torlanix.ms.sequencer.workflow.core.WorkflowManagerBase;

import java.util.HashMap;
import java.util.Map;

import jdsu.vts.shared.transferobjects.L1BertParameters;
import jdsu.vts.shared.transferobjects.L1BertTestConfig.Frame;
import jdsu.vts.shared.transferobjects.L1BertTestConfig.PatternType;
import jdsu.vts.shared.transferobjects.SystemProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

    private static final Logger log = LoggerFactory.getLogger(Utils.class);
    /**
     * Property section that the three default getters below read from.
     */
    private static String DCS_P2_SECTION = "capabilities_l1bert_p2_dcs_1";

    /**
     * Returns the configured test duration unchanged; no elapsed time is subtracted.
     */
    public static int estimateInitialTimeRemaining(L1BertParameters l1BertParameters) {
        int totalTimeRemaining = l1BertParameters.getL1BertTestConfig().getTestDuration();
        return totalTimeRemaining;
    }

    /**
     * Keeps the text before the last dash, then the part after the last colon within it:
     * "a:b:123-4" gives "123". The id must contain a dash, or substring(0, -1) throws
     * StringIndexOutOfBoundsException; with no colon the whole front part is returned.
     */
    public static String getTestIdFromWorkflowId(final String workflowId) {
        int lastDash = workflowId.lastIndexOf('-');
        String testIdFront = workflowId.substring(0, lastDash);
        String testIdRear = workflowId.substring(lastDash + 1);
        int lastColon = testIdFront.lastIndexOf(':');

        StringBuilder testIdNum = new StringBuilder(testIdFront.substring(lastColon + 1));
        return testIdNum.toString();
    }

    /**
     * Returns the text after the last-but-one quote, up to the last quote, skipping the first
     * character: for "err":"Link down" the result is Link down. If no quote sits past index 0, it
     * strips every character that is not a letter or separator, so "Err 42!" becomes "Err ".
     */
    public static String getErrorDescription(final String errMsg) {
        String descStr;
        int lastQuote = errMsg.lastIndexOf("\"");
        // if there is a quote in the string, extract the last part of the string left of the quote
        if (lastQuote > 0) {
            String bigStr = errMsg.substring(1, lastQuote);
            descStr = bigStr.substring(bigStr.lastIndexOf("\"") + 1);
        } else {
            descStr = errMsg.replaceAll("[^\\p{L}\\p{Z}]","");
        }
        return descStr;
    }

    public static String getDefaultFraming() {
        return SystemProperties.getPropValue(DCS_P2_SECTION, "framing");
    }

    public static String getDefaultPattern() {
        return SystemProperties.getPropValue(DCS_P2_SECTION, "idle-condition");
    }

    public static String getTaps() {
        return SystemProperties.getPropValue(DCS_P2_SECTION, "taps");
    }

    /**
     * Filled on first use by initFrameMap and initPatternMap; the engine and report lookups both
     * read them.
     */
    private static Map<Frame, String> frameMap = null;
    private static Map<PatternType, String> patternMap = null;

    /**
     * Returns null for a frame with no entry in the map.
     */
    public static String getFrameNameForEngine(Frame frame) {
        if (frameMap == null) {
            initFrameMap();
        }
        return frameMap.get(frame);
    }

    public static String getPatternNameForEngine(PatternType pattern) {
        if (patternMap == null) {
            initPatternMap();
        }
        return patternMap.get(pattern);
    }

    /**
     * Reverse lookup from an engine code such as "SF" to the frame's report value; an unknown code
     * falls back to the ESF value rather than null.
     */
    public static String getFrameNameForReport(String frameStr) {
        log.debug("getFrameNameForReport: IN frameStr=" + frameStr);
        if (frameMap == null) {
            initFrameMap();
        }
        Frame frame = frameMap.entrySet().stream()
                .filter(entry -> frameStr.equals(entry.getValue()))
                .findFirst().map(Map.Entry::getKey).orElse(null);
        log.debug("getFrameNameForReport: frame=" + frame);
        if (frame == null) {
            log.debug("getFrameNameForReport: failed to find frame=" + frame);
            return Frame.ESF.getValue();
        } else {
            return frame.getValue();
        }
    }

    /**
     * Same reverse lookup with no fallback: patternStr must match an engine code, or get() throws
     * NoSuchElementException.
     */
    public static String getPatternNameForReport(String patternStr) {
        if (patternMap == null) {
            initPatternMap();
        }
        PatternType pattern = patternMap.entrySet().stream()
                .filter(entry -> patternStr.equals(entry.getValue()))
                .findFirst().get().getKey();
        return pattern.getValue();
    }

    /**
     * Each code is distinct, so the reverse lookup finds at most one frame.
     */
    private static void initFrameMap() {
        frameMap = new HashMap<Frame, String>();
        frameMap.put(Frame.UNFRAME, "UNFR");
        frameMap.put(Frame.ESF, "ESF107");
        frameMap.put(Frame.D4, "SF");
        frameMap.put(Frame.SLC96, "SLC96");
    }

    /**
     * Codes are distinct, so getPatternNameForReport finds at most one match.
     */
    private static void initPatternMap() {
        patternMap = new HashMap<PatternType, String>();
        patternMap.put(PatternType.PRBS_63, "63");
        patternMap.put(PatternType.PRBS_511, "511");
        patternMap.put(PatternType.PRBS_2_15_ANSI, "2_15_ANSI");
        patternMap.put(PatternType.PRBS_2_20_ITU, "2_20_ITU");
        patternMap.put(PatternType.PRBS_2_23_ANSI, "2_23_ANSI");
        patternMap.put(PatternType.QRSS_511, "511_QRSS");
        patternMap.put(PatternType.QRSS_2047, "2047_QRSS");
        patternMap.put(PatternType.QRSS_2_20, "2_20_QRSS");
        patternMap.put(PatternType.ALL_ZEROS, "ALL_ZEROS");
        patternMap.put(PatternType.ALL_ONES, "ALL_ONES");
        patternMap.put(PatternType.PAT_1TO7, "1TO7");
        patternMap.put(PatternType.PAT_3IN24, "3IN24");
        patternMap.put(PatternType.BIT_USER, "BIT_PROGRAMMABLE");
        patternMap.put(PatternType.DELAY, "DELAY");
    }

    /**
     * Only a workflow of type L1BertWorkflow gets the message; any other or null result is
     * ignored. Any exception is logged at debug level and not rethrown.
     */
    public static void updateStatus(String id, String message) {
        try {
            Workflow workflow = WorkflowManagerBase.getWorkflowFormId(id);
            if (workflow instanceof L1BertWorkflow) {
                L1BertWorkflow l1BertWorkflow = (L1BertWorkflow) workflow;
                l1BertWorkflow.updateStatus(message);
            }
        } catch (Exception e) {
            log.debug("updateStatus: Exception=" + e.getMessage());
        }
    }
}
