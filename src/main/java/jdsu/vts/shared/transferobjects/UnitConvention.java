/*
 * Maps the JSON strings "l1-mbps" and "l2-mbps" to constants; Jackson writes getValue() and reads
 * through forValue().
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

public enum UnitConvention {
	L1_MBPS("l1-mbps"),
	L2_MBPS("l2-mbps");
	
	private String value;
	
	UnitConvention(String value) {
		this.value = value;
	}

	@JsonValue
	public String getValue() { 
		return this.value; 
	}
	
	/**
	 * Returns null for an unknown or null string rather than throwing.
	 */
	@JsonCreator
	public static UnitConvention forValue(String value) { 
		for (UnitConvention u : values())
			if (u.getValue().equals(value))
				return u; 
		return null; 
	}
	
}
