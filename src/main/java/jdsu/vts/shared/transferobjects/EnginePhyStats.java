/*
 * Receives the engine's phy values as text. A Jackson 1 mapper matches keys by the codehaus names,
 * while the JAXB attribute names give the same keys to a JAXB-aware Jackson 2 provider, and both
 * skip unknown keys.
 */
package jdsu.vts.shared.transferobjects;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The phy part of EngineStats. Values are kept as the engine's text. The XML names serve the
 * Jackson 2 JAXB provider of the core engine.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class EnginePhyStats {

    /**
     * Each value stays null when its key is absent.
     */
    @XmlAttribute(name = "speed")
    @JsonProperty("speed")
    private String speed;
    @XmlAttribute(name = "flow_control")
    @JsonProperty("flow_control")
    private String flowControl;
    @XmlAttribute(name = "duplex")
    @JsonProperty("duplex")
    private String duplex;

    /**
     * There are setters only, so the values can be filled but are not read back through this
     * class.
     */
    public void setSpeed(String speed) {
        this.speed = speed;
    }
    public void setFlowControl(String flowControl) {
        this.flowControl = flowControl;
    }
    public void setDuplex(String duplex) {
        this.duplex = duplex;
    }
}
