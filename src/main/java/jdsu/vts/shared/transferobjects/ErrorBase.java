/*
 * Subclasses decide what counts as holding errors; FormErrors checks whether its field map is
 * empty.
 */
package jdsu.vts.shared.transferobjects;

/**
 * Common type of the errors a ParameterValidationException carries.
 */
public abstract class ErrorBase {

    public abstract boolean hasErrors();
}
