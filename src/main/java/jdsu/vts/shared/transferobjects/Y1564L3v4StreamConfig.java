/*
 * Maps the stream's IPv4 settings through three annotation sets on each field: JAXB @XmlAttribute
 * for XML, Jackson 1 @JsonProperty for JSON, and a Swagger note describing payload as a string
 * limited to fill-byte and prbs. Only getters exist, so values arrive solely by binding. Nothing
 * here checks the ranges of ttl, tos or frame length.
 */
package jdsu.vts.shared.transferobjects;

import com.wordnik.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * IPv4 settings of a Y.1564 stream, read from the task parameters. Absent keys leave the numbers
 * at 0 and the rest null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Y1564L3v4StreamConfig {

    /**
     * Exposed as frame-length in both formats, not under the field name frameSize.
     */
    @XmlAttribute(name = "frame-length")
    @JsonProperty("frame-length")
    private int frameSize;

    @XmlAttribute(name = "ttl")
    @JsonProperty("ttl")
    private int ttl;

    @XmlAttribute(name = "tos")
    @JsonProperty("tos")
    private int tos;

    @ApiModelProperty(
            dataType = "string",
            allowableValues = "fill-byte, prbs")
    @XmlAttribute(name = "payload")
    @JsonProperty("payload")
    private PayloadType payload;

    @XmlAttribute(name = "destination-ip")
    @JsonProperty("destination-ip")
    private String destinationIp;

    public int getFrameSize() {
        return this.frameSize;
    }

    public int getTtl() {
        return this.ttl;
    }

    public int getTos() {
        return this.tos;
    }

    public PayloadType getPayload() {
        return this.payload;
    }

    public String getDestinationIp() {
        return this.destinationIp;
    }
}
