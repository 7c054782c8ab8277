/*
 * Lets workflow code read and set any output's action status uniformly.
 */
package jdsu.vts.shared.transferobjects;

/**
 * Common type of a workflow's LMAP output objects.
 */
public interface Output {

    LMAPOutputActionStatus getActionStatus();

    void setActionStatus(LMAPOutputActionStatus actionStatus);
}
