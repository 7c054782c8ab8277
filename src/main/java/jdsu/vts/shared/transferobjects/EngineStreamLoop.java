/*
 * Built in one step by its constructor and written from its annotated private fields, since it has
 * no getters.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The testengine:input of POST operations/testengine:stream-action, which raises or drops a loop
 * on one stream of a test. Like the other operation bodies (test-id of testengine:action,
 * EngineStreamActionStatus) its keys are hyphenated. Jackson 2 (core engine) reads the
 * com.fasterxml names, Jackson 1 the codehaus ones.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineStreamLoop {

    @JsonProperty("test-id")
    @com.fasterxml.jackson.annotation.JsonProperty("test-id")
    private String testId;
    @JsonProperty("stream-id")
    @com.fasterxml.jackson.annotation.JsonProperty("stream-id")
    private String streamId;
    @JsonProperty("loop-type")
    @com.fasterxml.jackson.annotation.JsonProperty("loop-type")
    private EngineLoopType loopType;

    /**
     * With no no-argument constructor or creator, Jackson can write this object but cannot build
     * one from JSON. Null arguments are written as null.
     */
    public EngineStreamLoop(String testId, String streamId, EngineLoopType loopType) {
        this.testId = testId;
        this.streamId = streamId;
        this.loopType = loopType;
    }
}
