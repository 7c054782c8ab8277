/*
 * Static helpers for an RFC 2544 workflow. A few return fixed answers about which engine direction
 * and originator are used. Two pull a test id or an error description out of a string. The rest do
 * frame-length arithmetic that converts a utilization between local, remote and network views by
 * scaling it with the ratio of two frame lengths from getLocalFrameLength and
 * getRemoteFrameLength. No state is shared between calls.
 */
package com.torlanix.ms.sequencer.workflow.rfc2544;

import java.util.ArrayList;
import java.util.List;

import jdsu.vts.shared.transferobjects.EngineTrafficDirection;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.RFC2544Parameters;

public class Utils {
    private static final int ETH_EXTRA_BYTES = 20;
    private static final int ETH_HEADER_LENGTH = 18;
    private static final int VLAN_BYTES = 4;
    private static final int FCS_BYTES = 4;
    private static final int HIGHEST_ALLOWED_UTIL = 100;
    private static final int LOWEST_ALLOWED_XMIT_RATE = 100000;

    /**
     * Returns a new single-element list on each call, so a caller may modify it without affecting
     * other callers.
     */
    public static List<EngineTrafficDirection> determineIndependentTrafficDirections() {
        List<EngineTrafficDirection> directions = new ArrayList<EngineTrafficDirection>();
        directions.add(EngineTrafficDirection.LOOPBACK_ENGINE_A);
        return directions;
    }

    public static List<EngineTrafficOriginator> determineTrafficOriginators() {
        List<EngineTrafficOriginator> resultLocations = new ArrayList<EngineTrafficOriginator>();
        resultLocations.add(EngineTrafficOriginator.ENGINE_A);
        return resultLocations;
    }

    /**
     * Always reports false.
     */
    public static boolean isSlaTestable() {
        boolean isSlaTestable = false;
        return isSlaTestable;
    }

    /**
     * Falls back to 5 when the timeout text cannot be parsed: "30" gives 30, while "abc" or null
     * makes Integer.parseInt throw and the catch returns 5.
     */
    public static int estimateInitialTimeRemaining(RFC2544Parameters params) {
        int totalTimeRemaining = 5;
        try {
            totalTimeRemaining = Integer.parseInt(params.getTestTimeOut());
        } catch (Exception e) {
            // leave as is
            totalTimeRemaining = 5;
        }
        return totalTimeRemaining;
    }

    public static List<EngineTrafficDirection> getTestableDirections() {
        List<EngineTrafficDirection> directions = new ArrayList<EngineTrafficDirection>();
        directions.add(EngineTrafficDirection.LOOPBACK_ENGINE_A);
        return directions;
    }

    /**
     * Returns the text between the last ':' and the last '-'. For example, "wf:abc:42-3" gives
     * front "wf:abc:42" and then "42". With no '-', substring(0, -1) throws
     * StringIndexOutOfBoundsException. With no ':', the whole front is returned.
     */
    public static String getTestIdFromWorkflowId(String workflowId) {
        int lastDash = workflowId.lastIndexOf('-');
        String testIdFront = workflowId.substring(0, lastDash);
        String testRuns = workflowId.substring(lastDash + 1);
        int lastColon = testIdFront.lastIndexOf(':');
        StringBuilder testIdNum = new StringBuilder(testIdFront.substring(lastColon + 1));
        return testIdNum.toString();
    }

    /**
     * For {"err":"Disk full"}, bigStr is "err":"Disk full and the text after its last quote gives
     * Disk full. A message whose only quote is at index 0 takes the else branch.
     */
    public static String getErrorDescription(String errMsg) {
        int lastQuote = errMsg.lastIndexOf("\"");
        String descStr;
        if (lastQuote > 0) {
            String bigStr = errMsg.substring(1, lastQuote);
            descStr = bigStr.substring(bigStr.lastIndexOf("\"") + 1);
        } else {
            // no quoted description: keep only letters and spaces
            descStr = errMsg.replaceAll("[^\\p{L}\\p{Z}]", "");
        }

        return descStr;
    }

    /**
     * Subtracts the 18-byte header, so 64 gives 46.
     */
    public static int getIpEncapLength(int frameSize) {
        return (frameSize - ETH_HEADER_LENGTH);
    }

    /**
     * A VLAN id of -1 means that tag is absent, and each present tag adds 4 bytes. For example, 64
     * with both tags gives 64 + 20 + 4 + 4 = 92.
     */
    public static int getLocalFrameLength(int frameSize, int svlan, int cvlan) {
        int frameLen = frameSize + ETH_EXTRA_BYTES;
        if (cvlan != -1)
            frameLen += VLAN_BYTES;
        if (svlan != -1)
            frameLen += VLAN_BYTES;
        return frameLen;
    }


    /**
     * For example, 64 with one remote tag gives 64 + 4 + 20 = 88.
     */
    public static int getRemoteFrameLength(int frameSize, int remoteVlanTagCount) {
        int frameLen = frameSize + remoteVlanTagCount * VLAN_BYTES + ETH_EXTRA_BYTES;
        return frameLen;
    }


    /**
     * Evaluated left to right in float, so the multiply happens before the divide and there is no
     * integer division. For example, desired 50, frame 64, both local tags and one remote tag give
     * 50 * 92 / 88 ≈ 52.27.
     */
    public static float getLocalUtil(float desiredUtil, int frameSize, int svlan, int cvlan, int remoteVlanTagCount) {
        float localUtil = desiredUtil * 1.0f
                * getLocalFrameLength(frameSize, svlan, cvlan) / getRemoteFrameLength
                (frameSize, remoteVlanTagCount);
        return localUtil;
    }

    /**
     * Applies the inverse ratio of getLocalUtil. With the same arguments, 52.27 * 88 / 92 gives
     * back about 50, apart from float rounding.
     */
    public static float getRemoteUtil(float localUtil, int frameSize, int svlan, int cvlan, int remoteVlanTagCount) {
        float remoteUtil = localUtil * 1.0f *
                getRemoteFrameLength(frameSize, remoteVlanTagCount) / getLocalFrameLength(frameSize, svlan, cvlan);
        return remoteUtil;
    }


    /**
     * Swaps the remote tag bytes for overHeadByteCount. For example, remoteUtil 50, frame 64, one
     * remote tag and 8 overhead bytes give 50 * (64 + 20 + 8) / 88 ≈ 52.27.
     */
    public static float getNetworkUtil(int frameSize, float remoteUtil, int remoteVlanTagCount, int overHeadByteCount) {
        float networkUtil = remoteUtil * 1.0f * (frameSize + ETH_EXTRA_BYTES + overHeadByteCount)
                / getRemoteFrameLength(frameSize, remoteVlanTagCount);
        return networkUtil;
    }


}
