/*
 * Model with no fields that marks a successful request; toString always returns just the class
 * label and empty braces.
 */
package com.torlanix.ms.sequencer.model;

import io.swagger.annotations.ApiModel;

/**
 * Body of a successful request.
 */
@ApiModel(description = "Body of a successful request.")
public class SuccessResponse {
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SuccessResponse {\n");
        sb.append("}");
        return sb.toString();
    }
}
