/*
 * Tagged WorkflowStatusUpdate within the WorkflowResults hierarchy. The no-arg constructor lets a
 * mapper create it; message stays null unless a value is bound or passed in.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * A status message saved among a workflow's results, such as "TEST_ABORTED".
 */
@JsonTypeName("WorkflowStatusUpdate")
public class WorkflowStatusUpdate extends WorkflowResults {
    private String message;

    public WorkflowStatusUpdate() {
    }

    public WorkflowStatusUpdate(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
