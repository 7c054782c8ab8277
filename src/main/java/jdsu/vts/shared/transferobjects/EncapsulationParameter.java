/*
 * Base for the two encapsulation variants. Jackson 1 chooses the subclass from a "type" property
 * in the JSON.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * Encapsulation of a Y.1564 L2 stream. The "type" property names the subclass: "tagged" or
 * "untagged".
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="type")
@JsonSubTypes({
    // No names are given here, so each type name comes from the subclass itself, or from its
    // simple class name if it sets none.
    @JsonSubTypes.Type(value=TaggedParameter.class),
    @JsonSubTypes.Type(value=UntaggedParameter.class),
})
public abstract class EncapsulationParameter {

}
