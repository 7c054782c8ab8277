/*
 * Checked exception that wraps a test engine failure message unchanged.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

import java.io.Serializable;

public class TestEngineFailureException extends Exception implements Serializable {
    private static final long serialVersionUID = 6674596383561358748L;

    public TestEngineFailureException(final String errMsg) {
        super(errMsg);
    }
}
