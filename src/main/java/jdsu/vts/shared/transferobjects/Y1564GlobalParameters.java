/*
 * Global settings for a Y.1564 test run, mapped to JSON and XML under hyphenated names. They cover
 * traffic mode, layer and unit convention; whether to run the configuration test, with its step
 * duration and percentages; whether to run the performance test, with its duration; and flags for
 * abort-on-failure, simulation and suppressing loop commands. The constructor presets layer L2,
 * unit convention L1_MBPS and loop commands not suppressed, so input that omits those keys keeps
 * these values. Unknown JSON properties are ignored. Jackson does not treat the "should" methods
 * as getters, so the annotated fields carry those booleans.
 */
package jdsu.vts.shared.transferobjects;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonValue;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Y1564GlobalParameters {
    /**
     * Has no JsonValue, so each layer is read and written by its constant name: L2, L3 or L4.
     */
    public enum Layer {
        L2, L3, L4
    }
    
    public enum Mode {
        LOOPBACK("loopback"),
        UNIDIRECTIONAL("unidirectional"),
        SEQUENTIAL_BIDIRECTIONAL("sequential-bidirectional"),
        CONCURRENT_BIDIRECTIONAL("concurrent-bidirectional");

        private String value;
    
        private Mode(String val) {
            this.value = val;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Matches the wire string exactly and case-sensitively, and returns null for anything
         * else; the NotNull on mode then rejects that null when bean validation runs.
         */
        @JsonCreator
        public static Mode forValue(String val) {
            for (Mode m : Mode.values()) {
                if (m.getValue().equals(val)) {
                    return m;
                }
            } 
            return null;
        }
    }
    
    /**
     * The constructor sets no default here, so the mode must come from the input.
     */
    @ApiModelProperty(
            dataType = "string",
            allowableValues = "loopback, unidirectional, sequential-bidirectional, concurrent-bidirectional")
    @NotNull
    private Mode mode;
    
    @ApiModelProperty(
            dataType = "string",
            allowableValues = "L2, L3, L4")
    private Layer layer;
    
    @ApiModelProperty(
            dataType = "string",
            allowableValues = "l1-mbps, l2-mbps")
    @XmlAttribute(name = "unit-convention")
    @JsonProperty("unit-convention")
    private UnitConvention unitConvention;
    
    @XmlAttribute(name = "run-config-test")
    @JsonProperty("run-config-test")
    private boolean runConfigTest;
    
    /**
     * The two durations and the step percentages get no range or null checks in this class; when
     * absent they stay 0 and null.
     */
    @XmlAttribute(name = "step-duration")
    @JsonProperty("step-duration")
    private int stepDuration;
    
    @XmlAttribute(name = "step-percents")
    @JsonProperty("step-percents")
    private List<Integer> stepPercents;
    
    @XmlAttribute(name = "run-perf-test")
    @JsonProperty("run-perf-test")
    private boolean runPerfTest;
    
    @XmlAttribute(name = "perf-test-duration")
    @JsonProperty("perf-test-duration")
    private int perfTestDuration;
    
    @XmlAttribute(name = "abort-on-failure")
    @JsonProperty("abort-on-failure")
    private boolean abortOnFailure;
    
    /**
     * Not renamed, so it maps to the plain property "simulated"; it defaults to false.
     */
    private boolean simulated = false;
    
    @XmlAttribute(name = "suppress-loop-commands")
    @JsonProperty("suppress-loop-commands")
    private boolean suppressLoopCommands;
    
    public Y1564GlobalParameters() {
        this.layer = Layer.L2;
        this.unitConvention = UnitConvention.L1_MBPS;
        this.suppressLoopCommands = false;
    }
    
    public Layer getLayer() {
        return this.layer;
    }
    
    public void setLayer(Layer layer) {
        this.layer = layer;
    }
    
    public Mode getMode() {
        return this.mode;
    }
    
    public void setMode(Mode mode) {
        this.mode = mode;
    }
    
    public UnitConvention getUnitConvention() {
        return this.unitConvention;
    }
    
    /**
     * Ignores null, so setUnitConvention(null) keeps the current value, which is L1_MBPS after
     * construction.
     */
    public void setUnitConvention(UnitConvention unitConvention) {
        if (unitConvention != null) {
            this.unitConvention = unitConvention;
        }
    }
    
    public boolean shouldRunConfigTest() {
        return this.runConfigTest;
    }
    
    public void setRunConfigTest(boolean runConfigTest) {
        this.runConfigTest = runConfigTest;
    }
    
    public int getStepDuration() {
        return this.stepDuration;
    }
    
    public void setStepDuration(int stepDuration) {
        this.stepDuration = stepDuration;
    }
    
    public List<Integer> getStepPercents() {
        return this.stepPercents;
    }
    
    public void setStepPercents(List<Integer> steps) {
        this.stepPercents = steps;
    }
    
    public boolean shouldRunPerfTest() {
        return this.runPerfTest;
    }
    
    public void setRunPerfTest(boolean runPerfTest) {
        this.runPerfTest = runPerfTest;
    }
    
    public int getPerfTestDuration() {
        return this.perfTestDuration;
    }
    
    public void setPerfTestDuration(int perfTestDuration) {
        this.perfTestDuration = perfTestDuration;
    }
    
    public boolean shouldAbortOnFailure() {
        return this.abortOnFailure;
    }
    
    public void setAbortOnFailure(boolean abortOnFailure) {
        this.abortOnFailure = abortOnFailure;
    }
    
    public boolean isSimulated() {
        return this.simulated;
    }
    
    public void setSimulated(boolean simulated) {
        this.simulated = simulated;
    }
    
    public boolean shouldSuppressLoopCommands() {
        return this.suppressLoopCommands;
    }
    
    public void setSuppressLoopCommands(boolean suppressLoopCommands) {
        this.suppressLoopCommands = suppressLoopCommands;
    }
}
