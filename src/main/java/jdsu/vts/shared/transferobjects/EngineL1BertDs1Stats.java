/*
 * Mirrors the nested stats object of one DS1 as read-only classes that Jackson fills by field
 * name. The summary covers sync, frames, patterns and delay. The errors are split into logic,
 * frame and CRC groups, and the status into current line state and history. Each nested class
 * skips keys it does not know, so added stats do not break reading. Primitive fields read as 0
 * when their key is missing, while a missing group reads as null. Callers should therefore check a
 * group for null before reading its fields.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The test engine's stats of one DS1. The JSON keys are the field names. Flags are 1 when set.
 * Unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineL1BertDs1Stats {

    /**
     * The sync fields are ints, so a missing key and a clear flag both read as 0 and cannot be
     * told apart.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Summary {
        private int frame_sync;
        private int pattern_sync;
        /**
         * Frame and pattern names as the engine calls them, e.g. "ESF107" or "2047_QRSS".
         */
        private String tx_frame;
        private String rx_frame;
        private String tx_pattern;
        private String rx_pattern;
        /**
         * Read as a float, so a JSON number with more precision is rounded to float precision.
         */
        private float delay;

        public int getFrame_sync() {
            return frame_sync;
        }

        public int getPattern_sync() {
            return pattern_sync;
        }

        public String getTx_frame() {
            return tx_frame;
        }

        public String getRx_frame() {
            return rx_frame;
        }

        public String getTx_pattern() {
            return tx_pattern;
        }

        public String getRx_pattern() {
            return rx_pattern;
        }

        public float getDelay() {
            return delay;
        }
    }

    /**
     * bit_error_rate is read as a double alongside the whole-number counts. An int field holds
     * counts up to 2147483647, and by default Jackson rejects a larger number for it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LogicErrors {
        private double bit_error_rate;
        private int bit_errors;
        private int pattern_loss_sec;
        private int pattern_slips;

        public double getBit_error_rate() {
            return bit_error_rate;
        }

        public int getBit_errors() {
            return bit_errors;
        }

        public int getPattern_loss_sec() {
            return pattern_loss_sec;
        }

        public int getPattern_slips() {
            return pattern_slips;
        }
    }

    /**
     * The same shape as CrcErrors plus loss_sec. The two classes stay separate so that each maps
     * its own JSON group.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FrameErrors {
        private double error_rate;
        private int error_sec;
        private int errors;
        private int loss_sec;
        private int sev_err_sec;

        public double getError_rate() {
            return error_rate;
        }

        public int getError_sec() {
            return error_sec;
        }

        public int getErrors() {
            return errors;
        }

        public int getLoss_sec() {
            return loss_sec;
        }

        public int getSev_err_sec() {
            return sev_err_sec;
        }
    }

    /**
     * Unlike FrameErrors, this group has no loss_sec field.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CrcErrors {
        private double error_rate;
        private int error_sec;
        private int errors;
        private int sev_err_sec;

        public double getError_rate() {
            return error_rate;
        }

        public int getError_sec() {
            return error_sec;
        }

        public int getErrors() {
            return errors;
        }

        public int getSev_err_sec() {
            return sev_err_sec;
        }
    }

    /**
     * Groups the three error classes under the keys logic, frame and crc. Any group missing from
     * the JSON is null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Errors {
        private LogicErrors logic;
        private FrameErrors frame;
        private CrcErrors crc;

        public LogicErrors getLogic() {
            return logic;
        }

        public FrameErrors getFrame() {
            return frame;
        }

        public CrcErrors getCrc() {
            return crc;
        }
    }

    /**
     * Alarms present now, and the round trip delays of the DELAY pattern.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LineStatus {
        /**
         * Flags are ints. The three delays are floats that stay 0 when they are not reported.
         */
        private int ais_present;
        private int yellow_alarm;
        private float delay_avg;
        private float delay_min;
        private float delay_max;

        public int getAis_present() {
            return ais_present;
        }

        public int getYellow_alarm() {
            return yellow_alarm;
        }

        public float getDelay_avg() {
            return delay_avg;
        }

        public float getDelay_min() {
            return delay_min;
        }

        public float getDelay_max() {
            return delay_max;
        }
    }

    /**
     * Alarms and losses seen at any time since the stats were cleared.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HistoryStatus {
        /**
         * Compare with LineStatus: ais_present can be 0 there and 1 here, when an alarm came and
         * went since the last clear.
         */
        private int ais_present;
        private int yellow_alarm;
        private int frame_loss;
        private int pattern_loss;

        public int getAis_present() {
            return ais_present;
        }

        public int getYellow_alarm() {
            return yellow_alarm;
        }

        public int getFrame_loss() {
            return frame_loss;
        }

        public int getPattern_loss() {
            return pattern_loss;
        }
    }

    /**
     * Pairs the current line state with the history. Either one is null when the JSON lacks it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Status {
        private LineStatus line;
        private HistoryStatus history;

        public LineStatus getLine() {
            return line;
        }

        public HistoryStatus getHistory() {
            return history;
        }
    }

    /**
     * The DS1 number these stats belong to. It reads as 0 when the key is absent.
     */
    private int ds1;
    private Summary summary;
    private Errors errors;
    private Status status;

    public int getDs1() {
        return ds1;
    }

    public Summary getSummary() {
        return summary;
    }

    public Errors getErrors() {
        return errors;
    }

    public Status getStatus() {
        return status;
    }
}
