/*
 * Lets code set and read the id on any workflow's parameters.
 */
package jdsu.vts.shared.transferobjects;

/**
 * Common type of every workflow's parameters. The id is the task id the workflow was created with.
 */
public interface ParameterBase {

    String getId();

    void setId(String id);
}
