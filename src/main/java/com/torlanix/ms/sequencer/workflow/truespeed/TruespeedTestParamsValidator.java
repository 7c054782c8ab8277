/*
 * Checks a test's global parameters against fixed ranges and against per-phy limits read from
 * SystemProperties, throwing TestParametersValidateException on the first value that breaks a
 * rule. validate reads the maximum bandwidth once for the params' phyId, then calls each private
 * check in a fixed order. Most checks build a message and throw only if it is non-empty, so just
 * the first failure is ever reported. The threshold-versus-CIR comparison at the end only logs
 * warnings and never rejects a value.
 */
package com.torlanix.ms.sequencer.workflow.truespeed;

import com.torlanix.ms.sequencer.workflow.exceptions.TestParametersValidateException;

import java.util.Arrays;

import jdsu.vts.shared.transferobjects.ClassOfServiceParameter;
import jdsu.vts.shared.transferobjects.DSCPParameter;
import jdsu.vts.shared.transferobjects.SystemProperties;
import jdsu.vts.shared.transferobjects.TruespeedGlobalParameters;
import jdsu.vts.shared.transferobjects.TruespeedParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TruespeedTestParamsValidator {
    private static final Logger log = LoggerFactory.getLogger(TruespeedTestParamsValidator.class);

    /**
     * Task key passed to SystemProperties for both the bandwidth limit and the allowed tcp port
     * list.
     */
    static final String TASKNAME = "truespeed";

    /**
     * Runs the checks in this order and stops at the first exception. The bandwidth limit is read
     * once so both CIR checks and the Mbps threshold check use the same value. Returning true only
     * means no check threw.
     */
    public static boolean validate(TruespeedParameters params) throws TestParametersValidateException {
        TruespeedGlobalParameters globalParameters = params.getTruespeedParameters();
        // phyId selects which bandwidth and port properties apply.
        int phyId = params.getPhyId();
        double maxBandwidth = getMaxBandwidth(phyId);
        upStreamCirValidate(globalParameters, maxBandwidth);
        downStreamCirValidate(globalParameters, maxBandwidth);
        tosDscpValidate(globalParameters);
        tcpPortValidate(globalParameters, phyId);
        walksStartCirValidate(globalParameters);
        walksNumOfWalksValidate(globalParameters);
        walksWinDurationValidate(globalParameters);
        connectionsValidate(globalParameters);
        saturateWindowValidate(globalParameters);
        saturateConnectionsValidate(globalParameters);
        thresholdValidate(globalParameters, maxBandwidth);
        return true;
    }

    /**
     * Accepts an upstream CIR from 1 up to and including maxBandwidth; with a limit of 1000, a CIR
     * of 1000.0 passes while 0.5 or 1000.1 throws. The message uses the external parameter name,
     * not the getter name.
     */
    private static boolean upStreamCirValidate(TruespeedGlobalParameters globalParameters, double maxBandwidth) throws TestParametersValidateException {
        String upStreamCirName = "engine-b-to-a-cir";
        double cir = globalParameters.getUpstreamCir();
        String msg = "";
        if(cir < 1.0) {
            msg = String.format("Invalid %s %f, lower than 1Mbps", upStreamCirName, cir);
        }else if (cir > maxBandwidth) {
            msg = String.format("Invalid %s %f, exceeded max bandwidth %f", upStreamCirName, cir, maxBandwidth);
        }
        // An empty message means no rule was broken.
        if (!msg.isEmpty()) {
            throw new TestParametersValidateException(msg);
        }
        return true;
    }

    /**
     * Same inclusive range of 1 to maxBandwidth as the upstream check, applied to the downstream
     * CIR.
     */
    private static boolean downStreamCirValidate(TruespeedGlobalParameters globalParameters, double maxBandwidth) throws TestParametersValidateException {
        String downStreamCirName = "engine-a-to-b-cir";
        double cir = globalParameters.getDownstreamCir();
        String msg = "";
        if(cir < 1.0) {
            msg = String.format("Invalid %s %f, lower than 1Mbps", downStreamCirName, cir);
        }else if (cir > maxBandwidth) {
            msg = String.format("Invalid %s %f, exceeded max bandwidth %f", downStreamCirName, cir, maxBandwidth);
            throw new TestParametersValidateException(msg);
        }
        if (!msg.isEmpty()) {
            throw new TestParametersValidateException(msg);
        }
        return true;
    }

    /**
     * Chooses the rule by the runtime type of the class-of-service value: a DSCPParameter must
     * match one entry of the fixed table, and any other type is treated as a TOS byte that must
     * lie in 0..255.
     */
    private static boolean tosDscpValidate(TruespeedGlobalParameters globalParameters) throws TestParametersValidateException {
        String tosDscpName = "tos-dscp";
        String msg = "";
        ClassOfServiceParameter cos = globalParameters.getTosDscp();
        // getValue is called before the type test, so cos must be non-null for either branch.
        int tosDscp = cos.getValue();
        if (cos instanceof DSCPParameter) {
            int[] dscps = new int[]{0, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44, 46, 48, 56};
            boolean status = false;
            // For example, a stored value of 184 matches table entry 46 and passes, while 46
            // itself matches no entry because 4 * v never equals 46.
            for (int v : dscps) {
                // the stored value is the DSCP code point multiplied by 4
                if (4 * v == tosDscp) {
                    status = true;
                    break;
                }
            }
            if (!status) {
                // The message shows the stored value, not a table entry.
                msg = String.format("Invalid %s, dscp %d", tosDscpName, tosDscp);
            }
        } else {
            if (tosDscp < 0 || tosDscp > 255) {
                msg = String.format("Invalid %s, tos %d", tosDscpName, tosDscp);
            }
        }
        if (!msg.isEmpty()) {
            throw new TestParametersValidateException(msg);
        }
        return true;
    }

    /**
     * A port of 0 skips the check entirely; any other port must equal one entry of the property
     * list for this task and phy.
     */
    private static boolean tcpPortValidate(TruespeedGlobalParameters globalParameters, int phyId) throws TestParametersValidateException {
        String tcpPortName = "tcp-port";
        int tcpPort = globalParameters.getTcpPort();
        if (tcpPort == 0) {
            return true;
        }
        String[] ports = SystemProperties.getTcpPorts(TASKNAME, phyId);
        boolean status = false;
        for (String port : ports) {
            // Each entry is parsed as it is compared, so a non-numeric entry throws
            // NumberFormatException only if the loop reaches it before finding a match.
            if (tcpPort == Integer.parseInt(port)) {
                status = true;
                break;
            }
        }
        if (!status) {
            String msg = String.format("Invalid %s %d, must be in the port lists %s", tcpPortName, tcpPort, Arrays.toString(ports));
            throw new TestParametersValidateException(msg);
        }
        return true;
    }

    /**
     * Start percent must be 1..100 inclusive; walksNumOfWalksValidate then ties the window count
     * to whether this value is exactly 100.
     */
    private static boolean walksStartCirValidate(TruespeedGlobalParameters globalParameters) throws TestParametersValidateException {
        String PercentStartWindowWalkName = "percent-start-window-walk";
        int percentStartingWindowWalk = globalParameters.getPercentStartWindowWalk();
        if (percentStartingWindowWalk < 1 || percentStartingWindowWalk > 100) {
            String msg = String.format("Invalid %s %d, must be between 1 and 100", PercentStartWindowWalkName, percentStartingWindowWalk);
            throw new TestParametersValidateException(msg);
        }
        return true;
    }

    /**
     * Cross-checks the window count against other settings. 0 is allowed only when the saturation
     * window runs, 1 requires the start percent to be exactly 100, and 2..10 require it to be
     * below 100. For example, 3 windows with a start percent of 100 throws, while 1 window with
     * 100 passes.
     */
    private static boolean walksNumOfWalksValidate(TruespeedGlobalParameters globalParameters) throws TestParametersValidateException {
        String numWindowsWalkName = "num-windows";
        int numWindowWalks = globalParameters.getNumberOfWindows();
        String msg = "";
        if (numWindowWalks < 0 || numWindowWalks > 10) {
            msg = String.format("Invalid %s %d, must be between 0 and 10", numWindowsWalkName, numWindowWalks);
        } else {
            if (numWindowWalks == 0) {
                boolean runSaturationWindow = globalParameters.getRunSaturationWindow();
                if (!runSaturationWindow) {
                    msg = String.format("Invalid %s %d, must be between 1 and 10", numWindowsWalkName, numWindowWalks);
                }
            } else {
                if (numWindowWalks == 1) {
                    int percentStartingWindowWalk = globalParameters.getPercentStartWindowWalk();
                    if (percentStartingWindowWalk != 100) {
                        msg = String.format("Invalid %s %d, must be between 2 and 10", numWindowsWalkName, numWindowWalks);
                    }
                } else {
                    int percentStartingWindowWalk = globalParameters.getPercentStartWindowWalk();
                    if (percentStartingWindowWalk == 100) {
                        msg = String.format("Invalid %s %d, must be 1", numWindowsWalkName, numWindowWalks);
                    }
                }
            }
        }
        if (!msg.isEmpty()) {
            throw new TestParametersValidateException(msg);
        }
        return true;
    }

    /**
     * Window duration must be 15..360 seconds, both ends included.
     */
    private static boolean walksWinDurationValidate(TruespeedGlobalParameters globalParameters) throws TestParametersValidateException {
        String windowDurationName = "window-duration";
        int duration = globalParameters.getWindowDuration();
        if (duration < 15 || duration > 360) {
            String msg = String.format("Invalid %s %d, must be between 15 and 360 seconds", windowDurationName, duration);
            throw new TestParametersValidateException(msg);
        }
        return true;
    }

    /**
     * Accepts 0..149 connections; 0 passes and 150 throws.
     */
    private static boolean connectionsValidate(TruespeedGlobalParameters globalParameters) throws TestParametersValidateException {
        String connectionsName = "connections";
        int connections = globalParameters.getConnections();
        if (connections < 0 || connections > 149) {
            String msg = String.format("Invalid %s %d, must be less than 150", connectionsName, connections);
            throw new TestParametersValidateException(msg);
        }
        return true;
    }

    /**
     * The over-saturate window percent is checked only when the saturation window is enabled;
     * otherwise any value, even a negative one, passes.
     */
    private static boolean saturateWindowValidate(TruespeedGlobalParameters globalParameters) throws TestParametersValidateException {
        boolean runSaturationWindow = globalParameters.getRunSaturationWindow();
        if (runSaturationWindow) {
            String saturateWindowName = "percent-over-saturate-window";
            int percentOverSaturateWindow = globalParameters.getPercentOverSaturateWindow();
            if (percentOverSaturateWindow < 0 || percentOverSaturateWindow > 100) {
                String msg = String.format("Invalid %s %d, must be between 0 and 100", saturateWindowName, percentOverSaturateWindow);
                throw new TestParametersValidateException(msg);
            }
        }
        return true;
    }

    /**
     * Same gate and inclusive 0..100 range as saturateWindowValidate, applied to the connections
     * percent.
     */
    private static boolean saturateConnectionsValidate(TruespeedGlobalParameters globalParameters) throws TestParametersValidateException {
        boolean runSaturationWindow = globalParameters.getRunSaturationWindow();
        if (runSaturationWindow) {
            String saturateConnectionsName = "percent-over-saturate-connections";
            int percentOverSaturateConnections = globalParameters.getPercentOverSaturateConnections();
            if (percentOverSaturateConnections < 0 || percentOverSaturateConnections > 100) {
                String msg = String.format("Invalid %s %d, it must be between 0 and 100", saturateConnectionsName, percentOverSaturateConnections);
                throw new TestParametersValidateException(msg);
            }
        }
        return true;
    }

    /**
     * Reads the per-phy limit for this task as a string. A value that Double.parseDouble cannot
     * parse throws an unchecked exception rather than TestParametersValidateException, and it does
     * so before any check runs.
     */
    private static double getMaxBandwidth(int phyId) {
        String maxBandwidthStr = SystemProperties.getMaxBandwidth(TASKNAME, phyId);
        return Double.parseDouble(maxBandwidthStr);
    }

    /**
     * Both thresholds share one unit flag, so they are either both in Mbps or both in percent.
     * Each is range-checked first, and only if both pass does validateThresholdVsCir run.
     */
    private static boolean thresholdValidate(TruespeedGlobalParameters globalParameters, double maxBandwidth) throws TestParametersValidateException {
        boolean thresholdUnitMbps = globalParameters.getThresholdUnitMbps();
        double upstreamThreshold = globalParameters.getUpstreamThreshold();
        double downstreamThreshold = globalParameters.getDownstreamThreshold();
        validateSingleThreshold("engine-b-to-a-threshold", upstreamThreshold, thresholdUnitMbps, maxBandwidth);
        validateSingleThreshold("engine-a-to-b-threshold", downstreamThreshold, thresholdUnitMbps, maxBandwidth);
        validateThresholdVsCir(globalParameters);

        return true;
    }

    /**
     * In Mbps mode the value must be at least 0, strictly below maxBandwidth, and have at most one
     * decimal place. In percent mode it must be a whole number from 0 to 99. Unlike the other
     * checks, a failure here is also logged at error level before throwing.
     */
    private static void validateSingleThreshold(String paramName, double threshold, boolean isUnitMbps, double maxBandwidth) throws TestParametersValidateException {
        String msg = "";

        if (isUnitMbps) {
            if (threshold < 0) {
                msg = String.format("Invalid %s %.1f, must be greater than 0 Mbps", paramName, threshold);
            } else if (threshold >= maxBandwidth) {
                msg = String.format("Invalid %s %.1f, must be less than line rate %f Mbps", paramName, threshold, maxBandwidth);
            } else {
                // Rounding to one decimal and comparing within a tolerance absorbs binary
                // floating-point error. 12.3 rounds to itself and passes, while 12.34 rounds to
                // 12.3, differs by 0.04 and fails.
                double rounded = Math.round(threshold * 10.0) / 10.0;
                if (Math.abs(threshold - rounded) > 1e-10) {
                    msg = String.format("Invalid %s %.1f, only one decimal place allowed when unit is Mbps", paramName, threshold);
                }
            }
        } else {
            // Percent examples: 99 passes, while 100 and 99.5 fail. A negative value is reported
            // before the range or fraction tests.
            if (threshold < 0) {
                msg = String.format("Invalid %s %.0f, must be greater than or equal to 0 percent", 
                    paramName, threshold);
            } else if (threshold >= 100) {
                msg = String.format("Invalid %s %.0f, must be less than 100 percent", 
                    paramName, threshold);
            } else if (threshold != Math.floor(threshold)) {
                msg = String.format("Invalid %s %.0f, decimal places not allowed when unit is percent",
                    paramName, threshold);
            }
        }

        if (!msg.isEmpty()) {
            log.error(msg);
            throw new TestParametersValidateException(msg);
        }
    }

    /**
     * Compares thresholds with settings only to warn. In Mbps mode, a threshold above the CIR for
     * its direction is logged; in percent mode, a threshold above 95 is logged. Nothing is thrown,
     * so these cases still pass validation, and msg is overwritten for each warning and not used
     * after logging.
     */
    private static void validateThresholdVsCir(TruespeedGlobalParameters globalParameters) throws TestParametersValidateException {
        boolean thresholdUnitMbps = globalParameters.getThresholdUnitMbps();
        double upstreamThreshold = globalParameters.getUpstreamThreshold();
        double downstreamThreshold = globalParameters.getDownstreamThreshold();
        double upstreamCir = globalParameters.getUpstreamCir();
        double downstreamCir = globalParameters.getDownstreamCir();
        String msg = "";


        if (thresholdUnitMbps) {
            if (upstreamThreshold > upstreamCir) {
                msg = String.format("Warning: engine-b-to-a-threshold %f Mbps is higher than CIR %f Mbps", 
                    upstreamThreshold, upstreamCir);
                log.warn(msg);
            }
            if (downstreamThreshold > downstreamCir) {
                msg = String.format("Warning: engine-a-to-b-threshold %f Mbps is higher than CIR %f Mbps", 
                    downstreamThreshold, downstreamCir);
                log.warn(msg);
            }
        } else {
            // For example, 96 percent logs a warning here, while 99.5 would already have been
            // rejected by validateSingleThreshold.
            if (upstreamThreshold > 95) {
                msg = String.format("Warning: engine-b-to-a-threshold %f%% is very high", upstreamThreshold);
                log.warn(msg);
            }
            if (downstreamThreshold > 95) {
                msg = String.format("Warning: engine-a-to-b-threshold %f%% is very high", downstreamThreshold);
                log.warn(msg);
            }
        }
    }
}
