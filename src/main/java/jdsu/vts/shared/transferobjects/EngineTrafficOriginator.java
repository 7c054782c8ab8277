/*
 * Pairs each engine constant with a hyphenated text.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonValue;

/**
 * The engine a stream's traffic starts from. getValue() gives the text reported to the results
 * collector; toString() stays the constant name.
 */
public enum EngineTrafficOriginator {
	ENGINE_A("engine-a"),
	ENGINE_B("engine-b");

	private String value;

	EngineTrafficOriginator(String value) {
		this.value = value;
	}

	/**
	 * This codehaus annotation makes a Jackson 1 mapper write "engine-a" instead of "ENGINE_A".
	 */
	@JsonValue
	public String getValue() {
		return value;
	}
}
