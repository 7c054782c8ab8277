/*
 * Builds one VLAN tag's send settings through its constructors only, and a Jackson 1 mapper writes
 * the annotated private fields.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One VLAN tag a stream sends (vlan, svlan or cvlan in EngineStreamConfig). DEI and TPID are set
 * for the outer tag of QinQ only; otherwise they stay false and null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineVLANStreamConfig {

    @JsonProperty("id")
    private int     id;
    @JsonProperty("priority")
    private int     priority;
    @JsonProperty("dei")
    private boolean dei;
    /**
     * The TPID as hex text, e.g. "8100", or "none".
     */
    @JsonProperty("tpid")
    private String  tpid;

    /**
     * Single-tag form: dei stays false and tpid stays null, so the tag is written with "tpid":
     * null.
     */
    public EngineVLANStreamConfig(int id, int priority) {
        this.id = id;
        this.priority = priority;
    }

    /**
     * Form for the outer tag of QinQ; for example, (100, 3, true, "8100") sets all four keys.
     */
    public EngineVLANStreamConfig(int id, int priority, boolean dei, String tpid) {
        this.id = id;
        this.priority = priority;
        this.dei = dei;
        this.tpid = tpid;
    }
}
