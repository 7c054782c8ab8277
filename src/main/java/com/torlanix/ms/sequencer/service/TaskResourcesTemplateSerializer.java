/*
 * Writes a TaskResourcesTemplate as one flat JSON object: "id" and "task" come first, then each
 * entry of the template's own string map as another string field at the same level.
 */
package com.torlanix.ms.sequencer.service;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.torlanix.ms.sequencer.model.TaskResourcesTemplate;

import java.io.IOException;
import java.util.Map;

public class TaskResourcesTemplateSerializer extends StdSerializer<TaskResourcesTemplate> {

	public TaskResourcesTemplateSerializer() {
        this(null);
    }
  
    public TaskResourcesTemplateSerializer(Class<TaskResourcesTemplate> t) {
        super(t);
    }

	@Override
	public void serialize(TaskResourcesTemplate taskResourcesTemplate, JsonGenerator jsonGenerator, SerializerProvider serializer) throws IOException, JsonGenerationException {
        jsonGenerator.writeStartObject();
        jsonGenerator.writeStringField("id", taskResourcesTemplate.getId());
        jsonGenerator.writeStringField("task", taskResourcesTemplate.getTask());
        
        // Keys are written as they stand, with no check against the "id" and "task" fields already
        // written.
        for (Map.Entry<String, String> entry : taskResourcesTemplate.entrySet()) {
        	jsonGenerator.writeStringField(entry.getKey(), entry.getValue());
		}
        jsonGenerator.writeEndObject();		
	}
}
