/*
 * Turns a TaskCapabilitiesTemplate into one JSON object; Jackson uses this class because the
 * template's annotation names it.
 */
package com.torlanix.ms.sequencer.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.Map;

/**
 * Writes "task" first, then every entry of the template as a string field in the same flat JSON
 * object, like TaskResourcesTemplateSerializer does for the resources.
 */
public class TaskCapabilitiesTemplateSerializer extends StdSerializer<TaskCapabilitiesTemplate> {

    /**
     * The no-argument constructor lets Jackson create the serializer by reflection.
     */
    public TaskCapabilitiesTemplateSerializer() {
        super(TaskCapabilitiesTemplate.class);
    }

    @Override
    public void serialize(TaskCapabilitiesTemplate taskCapabilitiesTemplate, JsonGenerator jsonGenerator, SerializerProvider serializer) throws IOException {
        jsonGenerator.writeStartObject();
        // Written before any entry, so "task" always comes first in the object.
        jsonGenerator.writeStringField("task", taskCapabilitiesTemplate.getTask());

        // Entries follow HashMap iteration order, which need not match the order in which they
        // were put in.
        for (Map.Entry<String, String> entry : taskCapabilitiesTemplate.entrySet()) {
            // Each map entry becomes a field of its own; for example, {cpu=4} with task "t1" gives
            // {"task":"t1","cpu":"4"}.
            jsonGenerator.writeStringField(entry.getKey(), entry.getValue());
        }
        jsonGenerator.writeEndObject();
    }
}
