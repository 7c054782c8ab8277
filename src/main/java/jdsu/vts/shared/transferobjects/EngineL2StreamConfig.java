/*
 * Holds the layer 2 settings of a traffic stream (destination MAC, frame type, frame size,
 * EtherType and tagging) as a Jackson 1 bean whose fields map to snake_case JSON keys, with
 * unknown keys ignored on read. Two nested enums each carry a text form and a fromString lookup
 * that turns that text back into a constant.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineL2StreamConfig {

    public static enum FrameType {
        DIX("dix"), F802_3("802.3");
        private String value;

        private FrameType(String lpbkType) {
            value = lpbkType;
        }

        public String getValue() {
            return value;
        }

        /**
         * Only "802.3", in any case, gives F802_3. Every other string, including unknown ones,
         * falls back to DIX. A null text throws NullPointerException because the call is made on
         * text.
         */
        public static FrameType fromString(String text) {
            if (text.equalsIgnoreCase("802.3"))
                return F802_3;
            else
                return DIX;
        }
    }
    
    public static enum Tagging {
        UNTAGGED("untagged"), VLAN("vlan"), TAGGED("tagged"), QINQ("QINQ");
        private String value;
        
        private Tagging(String lpbkType) {
            value = lpbkType;
        }
        
        public String getValue() {
            return value;
        }
        
        /**
         * Compares each constant's text ignoring case, so "qinq" gives QINQ. Returns null when
         * nothing matches or text is null, so callers must check the result.
         */
        public static Tagging fromString(String text) {
            for (Tagging t : values()) {
                if (t.value.equalsIgnoreCase(text))
                    return t;
            }
            return null;
        }
    }

    @JsonProperty("dest_mac")
    private String    destinationMac;
    @JsonProperty("frame_type")
    private FrameType frameType;
    @JsonProperty("frame_size")
    private int       frameSize;
    @JsonProperty("ether_type")
    private int       etherType;
    /**
     * With no JsonProperty here, the JSON key comes from the getter and setter name, tagging.
     */
    private Tagging   tagging;
    
    public String getDestinationMac() {
        return destinationMac;
    }
    public void setDestinationMac(String destMac) {
        this.destinationMac = destMac;
    }
    public FrameType getFrameType() {
        return frameType;
    }
    public void setFrameType(FrameType frameType) {
        this.frameType = frameType;
    }
    public int getFrameSize() {
        return frameSize;
    }
    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }
    
    public int getEtherType() {
        return etherType;
    }
    public void setEtherType(int etherType) {
        this.etherType = etherType;
    }
    
    public Tagging getTagging() {
        return tagging;
    }
    public void setTagging(Tagging tagging) {
        this.tagging = tagging;
    }
}
