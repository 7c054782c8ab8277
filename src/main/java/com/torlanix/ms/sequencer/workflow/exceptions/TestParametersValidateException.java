/*
 * Checked exception for a rejected test parameter; the constructor prefixes the caller's text with
 * a fixed failure label.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

import java.io.Serializable;

public class TestParametersValidateException extends Exception implements Serializable {

    public TestParametersValidateException(String msg) {
        super("Test parameter validation failure: " + msg);
    }
}
