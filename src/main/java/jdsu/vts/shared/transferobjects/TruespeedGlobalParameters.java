/*
 * Binds the test settings from hyphenated keys onto private fields that have getters only, so
 * values come solely from the Jackson 2 mapper. @Valid cascades bean validation into tosDscp, and
 * @NotNull rejects a document without tos-dscp when a validator runs. Primitive fields read 0 or
 * false when their keys are absent. The two over-saturate percentages are the exception: they keep
 * their initialisers, 25 and 10, unless the JSON overrides them.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * The test settings of a TrueSpeed task ("truespeed-parameters"). Upstream is engine B to engine
 * A, downstream engine A to engine B. Rates are in Mbps; thresholds are in Mbps or percent as
 * threshold-unit-mbps says. Read by a Jackson 2 mapper; unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TruespeedGlobalParameters {

    @JsonProperty("engine-b-to-a-cir")
    private double upstreamCir;

    @JsonProperty("engine-a-to-b-cir")
    private double downstreamCir;

    @Valid
    @NotNull
    @JsonProperty("tos-dscp")
    private ClassOfServiceParameter tosDscp;

    /**
     * 0 means the port from the system properties.
     */
    @JsonProperty("tcp-port")
    private int tcpPort;

    @JsonProperty("percent-start-window-walk")
    private int percentStartWindowWalk;

    /**
     * Nothing here bounds the count, so 0 or a negative number passes binding unchanged.
     */
    @JsonProperty("num-windows")
    private int numberOfWindows;

    /**
     * Seconds per window; 0 means 30.
     */
    @JsonProperty("window-duration")
    private int windowDuration;

    /**
     * 0 means the count is derived from the BDP table.
     */
    private int connections;

    @JsonProperty("run-saturation-window")
    private boolean runSaturationWindow;

    /**
     * The default of 25 survives an absent key: Jackson runs the no-arg constructor, with its
     * initialisers, and then assigns only the properties present in the JSON.
     */
    @JsonProperty("percent-over-saturate-window")
    private int percentOverSaturateWindow = 25;

    /**
     * Likewise stays 10 when percent-over-saturate-connections is missing.
     */
    @JsonProperty("percent-over-saturate-connections")
    private int percentOverSaturateConnections = 10;

    @JsonProperty("engine-b-to-a-threshold")
    private double upstreamThreshold;

    @JsonProperty("engine-a-to-b-threshold")
    private double downstreamThreshold;

    @JsonProperty("threshold-unit-mbps")
    private boolean thresholdUnitMbps;

    @JsonProperty("bdp-table-version")
    private int bdpTableVersion;

    /**
     * Seconds the retransmit ratio may stay above retransmit-threshold (a percent) before a window
     * is stopped; 0 turns the check off.
     */
    @JsonProperty("retransmit-duration")
    private int retransmitDuration;

    @JsonProperty("retransmit-threshold")
    private float retransmitThreshold;

    /**
     * Starts false, and this class has no setter for it.
     */
    private boolean simulated = false;

    public double getUpstreamCir() {
        return upstreamCir;
    }

    public double getDownstreamCir() {
        return downstreamCir;
    }

    public ClassOfServiceParameter getTosDscp() {
        return tosDscp;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public int getPercentStartWindowWalk() {
        return percentStartWindowWalk;
    }

    public int getNumberOfWindows() {
        return numberOfWindows;
    }

    /**
     * Returns the raw value: the 0-means-30 substitution is not applied here, so each caller must
     * do it, as with a tcp-port of 0.
     */
    public int getWindowDuration() {
        return windowDuration;
    }

    public int getConnections() {
        return connections;
    }

    public boolean getRunSaturationWindow() {
        return runSaturationWindow;
    }

    public int getPercentOverSaturateWindow() {
        return percentOverSaturateWindow;
    }

    public int getPercentOverSaturateConnections() {
        return percentOverSaturateConnections;
    }

    public double getUpstreamThreshold() {
        return upstreamThreshold;
    }

    public double getDownstreamThreshold() {
        return downstreamThreshold;
    }

    public boolean getThresholdUnitMbps() {
        return thresholdUnitMbps;
    }

    public int getBdpTableVersion() {
        return bdpTableVersion;
    }

    public int getRetransmitDuration() {
        return retransmitDuration;
    }

    public float getRetransmitThreshold() {
        return retransmitThreshold;
    }

    public boolean isSimulated() {
        return simulated;
    }
}
