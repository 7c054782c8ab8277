/*
 * Lets a workflow get and set the LMAP action on any of its inputs.
 */
package jdsu.vts.shared.transferobjects;

/**
 * Common type of a workflow's LMAP input objects.
 */
public interface Input {

    LMAPInputAction getAction();

    void setAction(LMAPInputAction action);
}
