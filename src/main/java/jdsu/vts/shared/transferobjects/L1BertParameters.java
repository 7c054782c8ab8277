/*
 * Bundles the engine and test settings of one L1 BERT task, which are checked by Bean Validation
 * after Jackson 2 reads them.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * Parameters of an L1 BERT task. The workflow reads them with a Jackson 2 mapper that unwraps the
 * root name "l1bert:l1bert". Unknown keys are skipped.
 */
@JsonRootName("l1bert:l1bert")
@JsonIgnoreProperties(ignoreUnknown = true)
public class L1BertParameters implements ParameterBase {
    /**
     * id has no wire annotation; the workflow sets it from the task id.
     */
    private String id;

    @Valid
    @NotNull
    @JsonProperty("engine-a-info")
    private EngineInfo engineA;

    /**
     * The same holds here, so a null mode inside the test config fails validation.
     */
    @Valid
    @NotNull
    @JsonProperty("l1bert-parameters")
    private L1BertTestConfig l1BertTestConfig;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * These fields have getters only, and Jackson 2 fills them directly through their annotations.
     */
    public EngineInfo getEngineA() {
        return this.engineA;
    }

    public L1BertTestConfig getL1BertTestConfig() {
        return this.l1BertTestConfig;
    }
}
