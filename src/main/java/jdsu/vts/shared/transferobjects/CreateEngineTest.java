/*
 * Requests a new test on the engine and reads back the id the engine assigns. A caller builds the
 * request with the two-argument constructor and setApp, then sends it. The reply is read into an
 * object built by the no-argument constructor, and getId gives the assigned id.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Body of POST testengine:tests/configs and of its reply. The request carries the wanted test id,
 * the layer and the application; the reply's id is the test id the engine uses from then on.
 * Jackson 2 (core and l1bert engines) reads the com.fasterxml names, Jackson 1 the codehaus ones.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class CreateEngineTest {

    /**
     * Both Jackson versions write a constant by its name, for example "L2", and read it back by
     * the same name.
     */
    public static enum Layer {
        L1,
        L2,
        L3,
        L4
    }

    @JsonProperty("id")
    @com.fasterxml.jackson.annotation.JsonProperty("id")
    private int id;
    @JsonProperty("layer")
    @com.fasterxml.jackson.annotation.JsonProperty("layer")
    private Layer layer;
    /**
     * Null unless setApp is called. No inclusion rule is set here, so both Jackson versions write
     * it as "app":null.
     */
    @JsonProperty("app")
    @com.fasterxml.jackson.annotation.JsonProperty("app")
    private String app;

    /**
     * For reading the engine's reply.
     */
    public CreateEngineTest() {
    }

    public CreateEngineTest(Layer layer, int id) {
        this.layer = layer;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setApp(String app) {
        this.app = app;
    }
}
