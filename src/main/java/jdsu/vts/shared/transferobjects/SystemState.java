/*
 * Serves as the polymorphic base for system reports: a "type" property whose value is CpuState or
 * ProcState selects the concrete subclass. Any other name makes Jackson's deserialization fail.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * One state report of a client engine's system (/system of the TCP engine). The list is read by a
 * Jackson 2 provider, which picks the subclass from the "type" property.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
	@JsonSubTypes.Type(value = CpuState.class, name = "CpuState"),
	@JsonSubTypes.Type(value = ProcState.class, name = "ProcState")
})
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class SystemState {
}
