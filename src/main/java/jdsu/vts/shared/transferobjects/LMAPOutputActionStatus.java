package jdsu.vts.shared.transferobjects;

/**
 * Type of a field of the LMAP transfer objects; nothing reads or writes its content.
 */
public class LMAPOutputActionStatus {
}
