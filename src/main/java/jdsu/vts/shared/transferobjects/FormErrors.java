/*
 * Collects error messages per field, keeps them in insertion order, and reports whether any were
 * added.
 */
package jdsu.vts.shared.transferobjects;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Parameter validation errors, one message per errored field, written as {"errors":{field:message}}.
 */
public class FormErrors extends ErrorBase {

    /**
     * LinkedHashMap keeps fields in the order they were added, so both the JSON and toString list
     * them in that order.
     */
    @JsonProperty("errors")
    @com.fasterxml.jackson.annotation.JsonProperty("errors")
    private Map<String, String> erroredFields = new LinkedHashMap<String, String>();

    /**
     * A second message for the same field replaces the first.
     */
    public void addErroredField(String field, String message) {
        // Replacing a message keeps the field in its first position.
        erroredFields.put(field, message);
    }

    @Override
    public boolean hasErrors() {
        return !erroredFields.isEmpty();
    }

    @Override
    public String toString() {
        // For example, this gives {name=required, port=out of range}.
        return erroredFields.toString();
    }
}
