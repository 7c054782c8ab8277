/*
 * Built by one of three constructors plus an optional tagging-filter setter, and written by a
 * Jackson 1 mapper from the annotated fields.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Receive filter on one VLAN tag (vlan, svlan or cvlan in EngineStreamConfig). The no-argument
 * form is used with the tagging filter OFF, for untagged streams.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineVLANStreamFilter {

    @JsonProperty("id")
    private int    id;
    @JsonProperty("priority")
    private int    priority;
    @JsonProperty("tpid")
    private String tpid;
    @JsonProperty("tagging_filter")
    private OnOff  taggingFilter;

    /**
     * id and priority stay 0, and tpid and taggingFilter stay null, unless they are set.
     */
    public EngineVLANStreamFilter() {
    }

    /**
     * The two-argument form leaves tpid null, and the three-argument form adds it.
     */
    public EngineVLANStreamFilter(int id, int priority) {
        this.id = id;
        this.priority = priority;
    }

    public EngineVLANStreamFilter(int id, int priority, String tpid) {
        this.id = id;
        this.priority = priority;
        this.tpid = tpid;
    }

    /**
     * This is the only field that can be set after construction.
     */
    public void setTaggingFilter(OnOff taggingFilter) {
        this.taggingFilter = taggingFilter;
    }
}
