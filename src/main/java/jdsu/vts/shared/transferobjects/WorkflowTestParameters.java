/*
 * Subclass of WorkflowParameters that adds nothing but the JSON type name
 * "WorkflowTestParameters".
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("WorkflowTestParameters")
public class WorkflowTestParameters extends WorkflowParameters {
    
}
