/*
 * Maps the JSON strings "pass", "fail" and "no-verdict" to constants through getValue() and
 * forValue().
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

public enum Verdict {
	PASS("pass"),
	FAIL("fail"),
	NO_VERDICT("no-verdict");

	private String value;

	Verdict(String value) {
	    this.value = value;
	}

	@JsonValue
	public String getValue() { 
		return value; 
	}

	/**
	 * An unknown or null string gives null instead of an exception.
	 */
	@JsonCreator
	public static Verdict forValue(String value) {
		for (Verdict verdict : values())
			if (verdict.getValue().equals(value))
				return verdict;
	        
	    return null; 
	}

}
