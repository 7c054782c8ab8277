package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Result snapshot of an RFC 2544 run, the counterpart of Y1564Results. The RFC 2544 workflow keeps
 * its per-test results in live updates and pushes them to the collector, so this snapshot holds
 * nothing of its own yet.
 */
@JsonTypeName("result-snapshot")
public class RFC2544Results extends WorkflowResults {

    /**
     * Nothing is held here, so there is nothing to empty.
     */
    @JsonIgnore
    public void clear() {
    }
}
