/*
 * One group of Y.1564 stream configurations; validation requires the stream list and cascades into
 * each stream, and unknown JSON properties are ignored.
 */
package jdsu.vts.shared.transferobjects;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Y1564Group {
    @Valid
    @NotNull
    private List<Y1564StreamConfig> streams;
    
    public List<Y1564StreamConfig> getStreams() {
        return this.streams;
    }
    
    public void setStreams(List<Y1564StreamConfig> streams) {
        this.streams = streams;
    }
}
