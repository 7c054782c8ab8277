/*
 * Holds a live result message for an RFC 2544 run. It is a WorkflowResults subtype tagged
 * "result-update" and pairs the traffic originator with per-stream data.
 */
package jdsu.vts.shared.transferobjects;

import com.wordnik.swagger.annotations.ApiModelProperty;

import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("result-update")
public class RFC2544LiveUpdate extends WorkflowResults {

    @ApiModelProperty(dataType = "string", allowableValues = "engine-a, engine-b")
    private EngineTrafficOriginator originator;
    private RFC2544StreamLiveUpdate stream;

    /**
     * Starts with an empty stream object, so getStream on a new instance returns an object rather
     * than null; updateStream then swaps in whatever it is given.
     */
    public RFC2544LiveUpdate() {
        stream = new RFC2544StreamLiveUpdate();
    }

	public EngineTrafficOriginator getOriginator() {
		return originator;
	}


	public void setOriginator(EngineTrafficOriginator originator) {
		this.originator = originator;
	}
	
	public RFC2544StreamLiveUpdate getStream() {
        return stream;
    }

    public void updateStream(RFC2544StreamLiveUpdate stream) {
        this.stream = stream;
    }
}
