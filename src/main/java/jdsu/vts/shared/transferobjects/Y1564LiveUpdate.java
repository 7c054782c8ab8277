/*
 * Live result update for a Y.1564 run, tagged "result-update" as a WorkflowResults subtype; it
 * names the engine that originated the traffic and lists per-stream updates. The list starts empty
 * and grows only through addStream, in call order. getStreams hands out that same list, so changes
 * made through it change this update.
 */
package jdsu.vts.shared.transferobjects;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("result-update")
public class Y1564LiveUpdate extends WorkflowResults {
    
    @ApiModelProperty(
            dataType = "string",
            allowableValues = "engine-a, engine-b")
    private EngineTrafficOriginator originator;
    private List<Y1564StreamLiveUpdate> streams;
    
    public Y1564LiveUpdate() {
        streams = new ArrayList<Y1564StreamLiveUpdate>();
    }
    
    public EngineTrafficOriginator getOriginator() {
        return this.originator;
    }
    
    public void setOriginator(EngineTrafficOriginator originator) {
        this.originator = originator;
    }
    
    public List<Y1564StreamLiveUpdate> getStreams() {
        return this.streams;
    }
    
    public void addStream(Y1564StreamLiveUpdate stream) {
        this.streams.add(stream);
    }
}
