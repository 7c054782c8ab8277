/*
 * Adds no fields and only supplies the JSON type name "untagged".
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("untagged")
public class UntaggedParameter extends EncapsulationParameter {

}
