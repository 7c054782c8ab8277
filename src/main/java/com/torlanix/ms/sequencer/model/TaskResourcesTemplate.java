/*
 * Holds a task's resources as the string entries of the HashMap this class extends, plus the
 * task's id and name in two extra fields. Resources are added with the inherited put, and the id
 * and name with their setters. Writing to JSON is handed to the serializer named on the class, so
 * changes to the JSON layout belong there. toString shows the entries, then the id, then the name.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.torlanix.ms.sequencer.service.TaskResourcesTemplateSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;

/**
 * Resources of a task: a map of resource names to values, with the task's id and name. It is
 * written by TaskResourcesTemplateSerializer as one flat JSON object.
 */
@ApiModel(description = "Resources of a task: a map of resource names to values, with the task's id and name.")
@JsonSerialize(using = TaskResourcesTemplateSerializer.class)
public class TaskResourcesTemplate extends HashMap<String, String> {
    /**
     * Kept outside the map's entries, as the task field is. HashMap's equals and hashCode
     * therefore ignore both fields: two instances with the same entries compare equal even when
     * their ids differ.
     */
    @JsonProperty("id")
    private String id = null;

    @JsonProperty("task")
    private String task = null;

    /**
     * Task identifier
     * @return id
     */
    @ApiModelProperty(value = "Task identifier")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TaskResourcesTemplate {\n");
        // super.toString prints the entries as {name=value, ...} ahead of the id and task lines.
        // An empty map prints {}.
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    task: ").append(toIndentedString(task)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
