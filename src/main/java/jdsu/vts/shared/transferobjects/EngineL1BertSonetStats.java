/*
 * Mirrors the nested JSON of the SONET stats with two small inner classes, and Jackson 2 reads
 * each one by the key names that its getters expose.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The test engine's SONET stats of a test (GET testengine:sonet/test=N/stats). Flags are 1 when
 * set. Unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineL1BertSonetStats {

    /**
     * Its one key is signal_present, named after getSignal_present, and it stays 0 when the key is
     * absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InterfaceStats {
        private int signal_present;

        public int getSignal_present() {
            return signal_present;
        }
    }

    /**
     * Both flags stay 0 when their keys are absent, so a missing flag reads as not set.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Sonet {
        private int frame_sync;
        private int path_pointer_present;

        public int getFrame_sync() {
            return frame_sync;
        }

        public int getPath_pointer_present() {
            return path_pointer_present;
        }
    }

    /**
     * "interface" is a Java keyword, hence the field's other name.
     */
    @JsonProperty("interface")
    private InterfaceStats interfaceStats;

    /**
     * It has no annotation, so the key "sonet" comes from the getter name, and it stays null when
     * absent.
     */
    private Sonet sonet;

    public InterfaceStats getInterfaceStats() {
        return interfaceStats;
    }

    public Sonet getSonet() {
        return sonet;
    }
}
