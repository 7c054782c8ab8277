/*
 * Two constants only; renaming either changes the text sent out.
 */
package jdsu.vts.shared.transferobjects;

/**
 * A switch in the engine's stream settings; sent as the constant name.
 */
public enum OnOff {
	ON,
	OFF
}
