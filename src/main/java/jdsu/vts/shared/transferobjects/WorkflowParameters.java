package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * Common type of workflow parameters in polymorphic JSON; subtypes are told apart by their type name.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public abstract class WorkflowParameters {
}
