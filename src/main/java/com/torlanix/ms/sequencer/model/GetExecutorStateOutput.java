/*
 * Model with no fields for the executor's state; its toString always returns just the class label
 * and empty braces.
 */
package com.torlanix.ms.sequencer.model;

import io.swagger.annotations.ApiModel;

/**
 * State of the task executor.
 */
@ApiModel(description = "State of the task executor.")
public class GetExecutorStateOutput {
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GetExecutorStateOutput {\n");
        sb.append("}");
        return sb.toString();
    }
}
