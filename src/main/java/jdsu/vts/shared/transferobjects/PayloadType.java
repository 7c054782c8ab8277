/*
 * Maps each constant to its lowercase hyphenated JSON text, in both directions.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

/**
 * Payload of a Y.1564 stream as given in the task parameters.
 */
public enum PayloadType {
	FILL_BYTE("fill-byte"),
	PRBS("prbs");

	private String value;

	PayloadType(String value) {
		this.value = value;
	}

	/**
	 * Jackson writes the constant as this text, for example PRBS as "prbs".
	 */
	@JsonValue
	public String getValue() {
		return this.value;
	}

	/**
	 * Unknown or null text gives null.
	 */
	@JsonCreator
	public static PayloadType forValue(String value) {
		// A linear scan with an exact, case-sensitive match, so "PRBS" gives null.
		for (PayloadType p : values())
			if (p.getValue().equals(value))
				return p;
		return null;
	}
}
