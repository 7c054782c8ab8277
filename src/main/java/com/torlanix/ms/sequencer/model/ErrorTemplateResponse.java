/*
 * Model with no fields or properties; toString always returns just the class label and empty
 * braces.
 */
package com.torlanix.ms.sequencer.model;

import io.swagger.annotations.ApiModel;

/**
 * Error body of the errors handled by the spring/swagger template.
 */
@ApiModel(description = "Error body of the errors handled by the spring/swagger template.")
public class ErrorTemplateResponse {
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ErrorTemplateResponse {\n");
        sb.append("}");
        return sb.toString();
    }
}
