/*
 * Lifts the used-resources list out of JSON requests to a task's task-actions operation before the
 * request reaches its handler. The task id is taken from the URL path. The body is buffered by
 * CachedRequestWrapper so it can be parsed here and still read again downstream. Each
 * task:input.used-resources entry becomes a TaskResourcesActionTemplate holding a map of its
 * task:resources fields. The list is stored in the static SequencerApiService.usedResourcesMap
 * under the task id, and the wrapped request goes on down the chain.
 */
package com.torlanix.ms.sequencer.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torlanix.ms.sequencer.model.TaskResourcesActionTemplate;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class TaskResourcesTemplateDeserializerFilter extends OncePerRequestFilter {
    private static final Logger log = LoggerFactory.getLogger(TaskResourcesTemplateDeserializerFilter.class);

    /**
     * Shared by readTree and treeToValue below.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
 
    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        HttpServletRequest currentRequest = request;
        String requestURL = currentRequest.getRequestURL().toString();
        log.debug("IN: RequestURL=" + requestURL);
 
        // The content type is null-checked before startsWith, and a type such as
        // "application/json;charset=UTF-8" still matches.
        if ((requestURL.contains(":task-actions")) && (requestURL.contains("task=")) &&  
        	(currentRequest.getContentType() != null && currentRequest.getContentType().startsWith("application/json"))) {
        	String taskId = null;
        	
        	// For ".../restconf/operations/task=abc/taskexecutor:task-actions" group 1 is "abc",
        	// and it cannot contain a slash. A URL that passes the substring checks but not this
        	// exact path leaves taskId null, and the request goes on unwrapped.
        	Pattern pattern = Pattern.compile("/restconf/operations/task=([^/]+)/taskexecutor:task-actions");
            Matcher matcher = pattern.matcher(requestURL);
            if (matcher.find()) {
            	taskId = matcher.group(1);
            }
            log.debug("taskId=" + taskId);
            if (taskId != null) {
                // The constructor drains the original input stream, so from here on only
                // wrappedRequest can supply the body. That is why it replaces currentRequest
                // below.
                CachedRequestWrapper wrappedRequest = new CachedRequestWrapper(currentRequest);
                String body = wrappedRequest.getBody();
                log.debug("body=" + body);
                // Malformed JSON makes readTree throw an IOException out of this method, so the
                // chain is not called.
                JsonNode jsonNode = objectMapper.readTree(body);
                
                if (jsonNode.has("task:input")) {
                    JsonNode taskInput = jsonNode.get("task:input");
                    if (taskInput.has("used-resources")) {
                        JsonNode usedResources = taskInput.get("used-resources");
                        if (usedResources != null && usedResources.isArray()) {
                            List<TaskResourcesActionTemplate> usedResourcesList = new ArrayList<TaskResourcesActionTemplate>();
                            // Entries without task:resources are logged and skipped, so the list
                            // can be shorter than the array, or empty.
                            for (JsonNode usedTaskResources : usedResources) {
                                if (usedTaskResources.has("task:resources")) {
                                    JsonNode taskResources = usedTaskResources.get("task:resources");
                                    HashMap<String, Object> usedResourcesMap = new HashMap<>();
                                    Iterator<String> fieldNames = taskResources.fieldNames();    
                                    while (fieldNames.hasNext()) {
                                        String key = fieldNames.next();
                                        JsonNode value = taskResources.get(key);
                                        log.debug("key=" + key + ", value=" + value.asText());
                                        // treeToValue with Object.class turns JSON objects into
                                        // maps, arrays into lists and scalars into strings,
                                        // numbers or booleans.
                                        usedResourcesMap.put(key, objectMapper.treeToValue(value, Object.class));
                                    }
                                    TaskResourcesActionTemplate taskResourcesTemplate = new TaskResourcesActionTemplate();
                                    taskResourcesTemplate.setTaskResources(usedResourcesMap);
                                    usedResourcesList.add(taskResourcesTemplate);
                                } else {
                                    log.error("task:resources doesn't exist");
                                }
                            }
                            // Overwrites any earlier list for the same task id, even with an empty
                            // list.
                            SequencerApiService.usedResourcesMap.put(taskId, usedResourcesList);
                        } else {
                            log.warn("used-resources is null or not array");
                        }
                    } else {
                        log.warn("used-resources doesn't exist");
                    }
                } else {
                    log.error("task:input doesn't exist");
                }
                // Done even when the expected fields were missing, because the original stream is
                // already consumed.
                currentRequest = wrappedRequest; 
            } else {
                log.error("task Id is null");
            }
        }
        // Non-matching requests reach the chain as the original request.
        filterChain.doFilter(currentRequest, response);
    }
   
    /**
     * Reads the whole body into memory once. Each getInputStream or getReader call then starts a
     * fresh stream over the same bytes, so the body can be read any number of times.
     */
    private class CachedRequestWrapper extends HttpServletRequestWrapper {
        private byte[] requestBody;

        public CachedRequestWrapper(HttpServletRequest request) throws IOException {
            super(request);
            ServletInputStream originalInputStream = super.getInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = originalInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            requestBody = byteArrayOutputStream.toByteArray();
        }

        @Override
        public ServletInputStream getInputStream() throws IOException {
            return new CustomServletInputStream(requestBody);
        }

        @Override
        public BufferedReader getReader() throws IOException {
            return new BufferedReader(new InputStreamReader(this.getInputStream()));
        }

        public String getBody() {
            if (requestBody != null) {
                // Decodes with the platform default charset.
                return new String(requestBody);
            }
            return null;
        }
    }

    /**
     * Serves the cached bytes. isFinished turns true once every byte has been read, and isReady is
     * always true because the data is already in memory.
     */
    public class CustomServletInputStream extends ServletInputStream {
        private final ByteArrayInputStream byteArrayInputStream;

        public CustomServletInputStream(byte[] content) {
            this.byteArrayInputStream = new ByteArrayInputStream(content);
        }

        @Override
        public int read() throws IOException {
            return byteArrayInputStream.read();
        }

		@Override
		public boolean isFinished() {
			return byteArrayInputStream.available() == 0;
		}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public void setReadListener(ReadListener readListener) {
		}
    }    
}
