/*
 * Base for the two ways of marking test traffic's class of service. Jackson picks the concrete
 * subclass from the "type" property of the JSON object, and each subclass supplies its header
 * value through getValue.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * TOS or DSCP marking of the test traffic, e.g. {"type":"dscp","dscp":184}. It is read by a Jackson
 * 2 mapper, so the subtype names ("tos", "dscp", as on the subclasses) are declared here.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
	// With Jackson's default settings, reading fails if the type is missing or names anything
	// other than these two.
	@JsonSubTypes.Type(value = TOSParameter.class, name = "tos"),
	@JsonSubTypes.Type(value = DSCPParameter.class, name = "dscp")
})
public abstract class ClassOfServiceParameter {

	/**
	 * The byte written into the IP header's TOS field.
	 */
	public abstract int getValue();
}
