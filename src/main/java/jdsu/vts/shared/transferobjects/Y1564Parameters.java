/*
 * Top-level Y.1564 request, named "y1564:y1564" at the root in JSON and XML. It holds an id,
 * descriptions of engine A and an optional engine B, the global test settings and the list of
 * stream groups. Bean validation requires engine A, the global settings and the group list, and
 * cascades into each of them, into every group and its streams, and into engine B only when it is
 * present. So a single group without a stream list fails the whole request. Unknown JSON
 * properties are ignored, and the JSON root name applies only when the mapper wraps root values.
 */
package jdsu.vts.shared.transferobjects;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonRootName("y1564:y1564")
@XmlRootElement(name="y1564:y1564")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Y1564Parameters implements ParameterBase {
    private String id;
    
    @Valid
    @NotNull
    @XmlAttribute(name = "engine-a-info") 
    @JsonProperty("engine-a-info")
    private EngineInfo engineA;
    
    /**
     * Has no NotNull, so a request with one engine leaves it null and validation skips it.
     */
    @Valid
    @XmlAttribute(name = "engine-b-info") 
    @JsonProperty("engine-b-info")
    private EngineInfo engineB;
    
    @Valid
    @NotNull
    @XmlAttribute(name = "y1564-parameters")
    @JsonProperty("y1564-parameters")
    private Y1564GlobalParameters y1564Parameters;
    
    @Valid
    @NotNull
    private List<Y1564Group> group;
    
    public List<Y1564Group> getGroup() {
        return this.group;
    }
    
    public void setGroup(List<Y1564Group> group) {
        this.group = group;
    }
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public EngineInfo getEngineA() {
        return this.engineA;
    }

    public void setEngineA(EngineInfo engineA) {
        this.engineA = engineA;
    }
    
    public EngineInfo getEngineB() {
        return this.engineB;
    }

    public void setEngineB(EngineInfo engineB) {
        this.engineB = engineB;
    }
    
    public Y1564GlobalParameters getY1564Parameters() {
        return this.y1564Parameters;
    }

    public void setY1564Parameters(Y1564GlobalParameters y1564Parameters) {
        this.y1564Parameters = y1564Parameters;
    }
}
