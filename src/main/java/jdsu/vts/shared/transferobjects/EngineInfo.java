/*
 * Describes one test engine: its type, control address and port, and for client engines the test
 * network's IP, subnet mask, gateway and VLAN. The type is stored as an EngineType whose text form
 * is used in both directions, so a payload names an engine by strings such as "vTA" or "client".
 * Bean validation requires a type and requires each address field to be blank or a dotted quad.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.wordnik.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnumValue;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonValue;

/**
 * This class holds test engine information for VTS. Jackson 2 mappers ignore the codehaus
 * annotations, so for them the kebab-case naming gives the same names ("test-ip", "test-vlan", ...)
 * and engine-type and the enum value are declared again.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
public class EngineInfo {

    /**
     * Each constant carries the same text in its XmlEnumValue and its value field, so XML and JSON
     * agree on the spelling; a new model needs both kept identical.
     */
    public enum EngineType {
        @XmlEnumValue("TB/MTS-5800-100G") TB_MTS_5800_100G("TB/MTS-5800-100G"),
        @XmlEnumValue("TB/MTS-5800v2") TB_MTS_5800v2("TB/MTS-5800v2"),
        @XmlEnumValue("MTS-5882") MTS_5882("MTS-5882"),
        @XmlEnumValue("SC4800") SC4800("SC4800"),
        @XmlEnumValue("SC4800P") SC4800P("SC4800P"),
        @XmlEnumValue("TB-5800v2") TB_5800v2("TB-5800v2"),
        @XmlEnumValue("MTS-5800v2") MTS_5800v2("MTS-5800v2"),
        @XmlEnumValue("TB-5882") TB_5882("TB-5882"),
        @XmlEnumValue("TB-5800-100G") TB_5800_100G("TB-5800-100G"),
        @XmlEnumValue("MTS-5800-100G") MTS_5800_100G("MTS-5800-100G"),
        @XmlEnumValue("client") CLIENT("client"),
        @XmlEnumValue("vTA") VTA("vTA"),
        @XmlEnumValue("QT600-10") QT600_10("QT600-10"),
        @XmlEnumValue("JMEP-1G") JMEP_1G("JMEP-1G"),
        @XmlEnumValue("MTS-1G") MTS_1G("MTS-1G"),
        @XmlEnumValue("MTS-10G") MTS_10G("MTS-10G"),
        @XmlEnumValue("MAP-2100") MAP_2100("MAP-2100"),
        @XmlEnumValue("MTS-100G") MTS_100G("MTS-100G"),
        @XmlEnumValue("vprobe") VPROBE("vprobe");

        private String value;

        EngineType(String value) {
            this.value = value;
        }

        /**
         * Both Jackson versions write the engine as its text, e.g. MTS_5882 becomes "MTS-5882"
         * rather than the constant name.
         */
        @JsonValue
        @com.fasterxml.jackson.annotation.JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static EngineType forValue(String value) {
            for(EngineType e: EngineType.values()) {
                if(e.getValue().equals(value))
                    return e;
            }
            return null;
        }
    }

    /**
     * The Swagger model advertises only vprobe and client, though forValue() reads the text of any
     * EngineType.
     */
    @NotNull
    @JsonProperty("engine-type")
    @com.fasterxml.jackson.annotation.JsonProperty("engine-type")
    @ApiModelProperty(dataType = "string", allowableValues = "vprobe,client")
    private EngineType type;
    /**
     * These carry no mapping annotations, so they keep the plain names "address" and "port"; port
     * is 0 when absent.
     */
    private String address;
    private int port;

    //
    // Test network configuration settings
    // for client engines
    //
    @Pattern(regexp="(^$|^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$)")
    @XmlAttribute(name = "test-ip")
    @JsonProperty("test-ip")
    private String testIp = "";

    @Pattern(regexp="(^$|^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$)")
    @XmlAttribute(name = "test-subnet-mask")
    @JsonProperty("test-subnet-mask")
    private String testSubnetMask = "0.0.0.0";

    @Pattern(regexp="(^$|^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$)")
    @XmlAttribute(name = "test-gateway")
    @JsonProperty("test-gateway")
    private String testGateway = "0.0.0.0";

    /**
     * VLAN id of the test network, as text.
     */
    @XmlAttribute(name = "test-vlan")
    @JsonProperty("test-vlan")
    private String testVLAN;

    public EngineType getType() {
        return type;
    }

    public void setType(EngineType type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }


    public String getTestIp() {
        return testIp;
    }

    public void setTestIp(String testIp) {
        this.testIp = testIp;
    }

    public String getTestSubnetMask() {
        return testSubnetMask;
    }

    public void setTestSubnetMask(String testSubnetMask) {
        this.testSubnetMask = testSubnetMask;
    }

    /**
     * Unlike the address fields, the VLAN has no pattern check and no default, so it stays null
     * when a payload omits it.
     */
    public String getTestVLAN() {
        return testVLAN;
    }

    public String getTestGateway() {
        return testGateway;
    }

    public void setTestGateway(String testGateway) {
        this.testGateway = testGateway;
    }
}
