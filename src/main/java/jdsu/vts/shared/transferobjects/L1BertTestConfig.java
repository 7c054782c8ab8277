/*
 * Holds the user's L1 BERT settings as Jackson 2 reads them from hyphenated keys, and exposes them
 * read-only through getters. Each enum's @JsonValue text is used both to write and to read, so the
 * JSON holds values such as "esf" or "csu" rather than the constant names.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import javax.validation.constraints.NotNull;

/**
 * The user's L1 BERT test settings, read with a Jackson 2 mapper. Enums are written and read by
 * their values; a mode or loop the mapper does not know is read as UNKNOWN, which the workflow
 * turns on READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class L1BertTestConfig {

    /**
     * Only Mode and Loop have a default. For example, "loopback" read as a Mode gives UNKNOWN
     * rather than an error when that feature is on.
     */
    public enum Mode {
        MONITOR("monitor"),
        TEST("test"),
        DCS("dcs"),
        @JsonEnumDefaultValue
        UNKNOWN("unknown");

        private String value;

        Mode(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }
    }

    /**
     * The values are the frame names of the reports. All are lower case but D4's.
     */
    public enum Frame {
        UNFRAME("unframed"),
        ESF("esf"),
        D4("D4"),
        SLC96("slc96");

        private String value;

        Frame(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Matching is exact and case-sensitive. An unknown string gives null.
         */
        public static Frame forValue(String value) {
            // forValue("d4") and forValue(null) both give null, because "D4" differs in case and
            // equals(null) is false.
            for (Frame frame : values())
                if (frame.getValue().equals(value))
                    return frame;
            return null;
        }
    }

    /**
     * There is no default constant here, so an unknown pattern string has no UNKNOWN to fall back
     * to.
     */
    public enum PatternType {
        PRBS_63("prbs-63"),
        PRBS_511("prbs-511"),
        PRBS_2_15_ANSI("prbs-2e15-ansi"),
        PRBS_2_20_ITU("prbs-2e20-itu"),
        PRBS_2_23_ANSI("prbs-2e23-ansi"),
        QRSS_511("qrss-511"),
        QRSS_2047("qrss-2047"),
        QRSS_2_20("qrss-2e20"),
        ALL_ZEROS("all-zeros"),
        ALL_ONES("all-ones"),
        PAT_1TO7("1-in-7"),
        PAT_3IN24("3-in-24"),
        BIT_USER("user"),
        DELAY("delay");

        private String value;

        PatternType(String value) {
            this.value = value;
        }

        /**
         * Texts such as "prbs-2e15-ansi" keep their hyphens, so the JSON text differs from the
         * constant name PRBS_2_15_ANSI.
         */
        @JsonValue
        public String getValue() {
            return value;
        }
    }

    /**
     * Loop-up devices. USER takes its loop code from user-loop.
     */
    public enum Loop {
        CSU_ESF_LINE("csu-esf-line"),
        NIU_ESF_NET("niu-esf-net"),
        CSU_ESF_PAY("csu-esf-payload"),
        CSU("csu"),
        NIU_FAC1("niu-fac1"),
        NIU_FAC2("niu-fac2"),
        NIU_FAC3("niu-fac3"),
        HDSL_HRU("hdsl-hru"),
        HDSL_HLU("hdsl-hlu"),
        HDSL_HDU1("hdsl-hdu1"),
        HDSL_HDU2("hdsl-hdu2"),
        HDSL_HTU_R("hdsl-htu-r"),
        HDSL_HTU_C("hdsl-htu-c"),
        HDSL_HRE1("hdsl-hre1"),
        HDSL_HRE2("hdsl-hre2"),
        /**
         * USER maps to "user", the same text BIT_USER uses in PatternType. The two enums are read
         * separately, so they do not clash.
         */
        USER("user"),
        @JsonEnumDefaultValue
        UNKNOWN("unknown");

        private String value;

        Loop(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }
    }

    @NotNull
    @JsonProperty("mode")
    private Mode mode;

    @JsonProperty("name")
    private String name;

    @JsonProperty("circuit-aid")
    private String circuitAID;

    /**
     * Seconds.
     */
    @JsonProperty("test-duration")
    private int testDuration;

    /**
     * Null when the key is absent.
     */
    @JsonProperty("frame")
    private Frame frame;

    @JsonProperty("pattern")
    private PatternType pattern;

    /**
     * Used only with pattern BIT_USER.
     */
    @JsonProperty("user-pattern")
    private String userPattern;

    /**
     * Null when the key is absent. An unknown loop string becomes UNKNOWN only when the
     * default-value feature is on.
     */
    @JsonProperty("loop")
    private Loop loop;

    /**
     * Used only with loop USER.
     */
    @JsonProperty("user-loop")
    private String userLoop;

    /**
     * The value comes as a JSON boolean, and an absent key means false.
     */
    @JsonProperty("suppress-loop-commands")
    private boolean suppressLoopCommands;

    @JsonProperty("simulated")
    private boolean simulated;

    public Mode getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getCircuitAID() {
        return circuitAID;
    }

    /**
     * For example, a 15-minute test is 900 seconds. The value is 0 when the key is absent.
     */
    public int getTestDuration() {
        return testDuration;
    }

    public Frame getFrame() {
        return frame;
    }

    public PatternType getPattern() {
        return pattern;
    }

    public String getUserPattern() {
        return userPattern;
    }

    public Loop getLoop() {
        return loop;
    }

    public String getUserLoop() {
        return userLoop;
    }

    /**
     * The getter is named with get rather than is, but Jackson 2 matches the field through its
     * annotation either way.
     */
    public boolean getSuppressLoopCommands() {
        return suppressLoopCommands;
    }

    public boolean isSimulated() {
        return simulated;
    }
}
