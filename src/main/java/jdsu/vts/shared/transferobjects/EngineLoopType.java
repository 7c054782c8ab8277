/*
 * Holds one UP or DOWN loop direction, exposed to Jackson as the property type.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineLoopType {

    public static enum LoopType {
        UP,
        DOWN;
    }
    
    private LoopType type;
    /**
     * This is the only constructor, and it stores whatever the caller passes, null included.
     */
    public EngineLoopType(LoopType type) {
        this.type = type;
    }
    
    public LoopType getType() {
        return type;
    }
    public void setType(LoopType type) {
        this.type = type;
    }
}
