/*
 * Wraps the two engine descriptions and the test settings under the root name; @JsonRootName takes
 * effect only when the mapper has root wrapping enabled. Only engineA and truespeedParameters are
 * @NotNull, and @Valid cascades validation into whichever nested objects are present. id and phyId
 * have setters while the bound fields have getters only, so the task identity is filled in after
 * binding.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * Parameters of a TrueSpeed task, wrapped in the root name "truespeed:truespeed". They are read by
 * a Jackson 2 mapper, so the names are declared with Jackson 2 annotations. Unknown keys are
 * skipped.
 */
@JsonRootName("truespeed:truespeed")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TruespeedParameters implements ParameterBase {
    /**
     * id and phyId are set from the task, not read from the parameters.
     */
    private String id;
    /**
     * A primitive int, so it reads 0 until setPhyId is called.
     */
    private int phyId;

    /**
     * Engine A is required. Engine B may be absent (a client engine through the local proxy).
     */
    @Valid
    @NotNull
    @JsonProperty("engine-a-info")
    private EngineInfo engineA;

    @Valid
    @JsonProperty("engine-b-info")
    private EngineInfo engineB;

    @Valid
    @NotNull
    @JsonProperty("truespeed-parameters")
    private TruespeedGlobalParameters truespeedParameters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPhyId() {
        return phyId;
    }

    public void setPhyId(int phyId) {
        this.phyId = phyId;
    }

    public EngineInfo getEngineA() {
        return this.engineA;
    }

    public EngineInfo getEngineB() {
        return this.engineB;
    }

    public TruespeedGlobalParameters getTruespeedParameters() {
        return this.truespeedParameters;
    }
}
