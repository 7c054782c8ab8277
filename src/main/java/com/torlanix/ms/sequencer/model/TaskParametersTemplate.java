/*
 * Carries the request to create a task. Its parts are a task name, free-form parameters and system
 * properties kept as untyped objects, a pass-through string, and a list of results configurations.
 * Jackson binds the hyphenated JSON keys to the camel-case fields, and setters fill the same
 * fields when the request is built in code. toString renders every field, indenting the nested
 * list elements one more level.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * A task to create: its name, parameters, pass-thru, results configuration and system properties.
 */
@ApiModel(description = "A task to create: its name, parameters, pass-thru, results configuration and system properties.")
public class TaskParametersTemplate {
    @JsonProperty("task")
    private String task = null;

    /**
     * Declared as Object, so Jackson keeps whatever JSON arrives here in its generic form (maps,
     * lists, strings or numbers) without checking it against a schema. Code that reads this value
     * must inspect it and cast it before use.
     */
    @JsonProperty("parameters")
    private Object parameters = null;

    /**
     * Kept as text and never parsed here. The JSON it holds is passed along untouched as a string,
     * so the sender must encode it as a JSON string rather than as a nested object.
     */
    @JsonProperty("pass-thru")
    private String passThru = null;

    /**
     * Null when the key is absent, not an empty list, so code that iterates it must check for null
     * first. Each element describes one kind of result.
     */
    @JsonProperty("results-config")
    private List<TaskResultsConfigurationTemplate> resultsConfig = null;

    /**
     * Untyped like parameters, so any JSON shape is accepted and kept exactly as read.
     */
    @JsonProperty("system-properties")
    private Object systemProperties = null;

    /**
     * Task name/type
     * @return task
     */
    @ApiModelProperty(value = "Task name/type")
    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    /**
     * Test specific parameters
     * @return parameters
     */
    @ApiModelProperty(value = "Test specific parameters")
    public Object getParameters() {
        return parameters;
    }

    public void setParameters(Object parameters) {
        this.parameters = parameters;
    }

    /**
     * Pass-through data, a string holding JSON
     * @return passThru
     */
    @ApiModelProperty(value = "Pass-through data, a string holding JSON")
    public String getPassThru() {
        return passThru;
    }

    public void setPassThru(String passThru) {
        this.passThru = passThru;
    }

    /**
     * Results configuration
     * @return resultsConfig
     */
    @ApiModelProperty(value = "Results configuration")
    public List<TaskResultsConfigurationTemplate> getResultsConfig() {
        // Returns the stored list itself, not a copy. Changes a caller makes to it show up in this
        // object and in its JSON.
        return resultsConfig;
    }

    public void setResultsConfig(List<TaskResultsConfigurationTemplate> resultsConfig) {
        this.resultsConfig = resultsConfig;
    }

    /**
     * System properties
     * @return systemProperties
     */
    @ApiModelProperty(value = "System properties")
    public Object getSystemProperties() {
        return systemProperties;
    }

    public void setSystemProperties(Object systemProperties) {
        this.systemProperties = systemProperties;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TaskParametersTemplate {\n");
        sb.append("    task: ").append(toIndentedString(task)).append("\n");
        sb.append("    parameters: ").append(toIndentedString(parameters)).append("\n");
        sb.append("    passThru: ").append(toIndentedString(passThru)).append("\n");
        // A list prints as [a, b]. Each element's multi-line toString is then indented one more
        // level by toIndentedString.
        sb.append("    resultsConfig: ").append(toIndentedString(resultsConfig)).append("\n");
        sb.append("    systemProperties: ").append(toIndentedString(systemProperties)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Printing null fields as "null" keeps toString from throwing on a partly filled request,
        // such as one with no results configuration.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
