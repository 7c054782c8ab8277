/*
 * START has ordinal 0 and STOP 1; reordering changes ordinal() and compareTo.
 */
package jdsu.vts.shared.transferobjects;

/**
 * State requested of a TCP engine in its setups. Written and read by constant name.
 */
public enum VTSConfigStateEnum {
	START,
	STOP
}
