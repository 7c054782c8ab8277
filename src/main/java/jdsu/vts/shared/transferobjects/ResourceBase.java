package jdsu.vts.shared.transferobjects;

/**
 * Common type of the resource a workflow state may carry.
 */
public abstract class ResourceBase {
}
