/*
 * Declared order gives ordinals 0 to 3; reordering changes ordinal() and compareTo.
 */
package jdsu.vts.shared.transferobjects;

/**
 * State a TCP engine reports in its results. Written and read by constant name.
 */
public enum VTSResultStateEnum {
	INITIALIZING,
	READY,
	RUNNING,
	FAILED
}
