/*
 * Wraps the service's REST endpoints for integration tests. create, action and exchange always
 * send a JSON content type, and state and awaitEnd read the task state through the Jackson tree
 * parser in json. Server errors come back as ResponseEntity status codes rather than exceptions,
 * since TestRestTemplate does not throw on 4xx or 5xx.
 */
package com.torlanix.ms.sequencer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;

import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * The REST calls a user makes to the service, for tests that run with @SpringBootTest(RANDOM_PORT).
 */
public class TaskApi {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * awaitEnd stops polling as soon as the state text is one of these.
     */
    private static final List<String> ENDED = Arrays.asList("completed", "failed", "cancelled");
    private final TestRestTemplate rest;

    public TaskApi(TestRestTemplate rest) {
        this.rest = rest;
    }

    /** PUT /data/taskexecutor:task/task={id} with the given body. */
    public ResponseEntity<String> create(String id, String body) {
        return exchange(HttpMethod.PUT, "/data/taskexecutor:task/task=" + id, body);
    }

    /** PUT /operations/task={id}/taskexecutor:task-actions with action-type start or stop. */
    public ResponseEntity<String> action(String id, String action) {
        // The id and action are inserted into the path and body unescaped, so they must not
        // contain quotes or slashes.
        return exchange(HttpMethod.PUT, "/operations/task=" + id + "/taskexecutor:task-actions",
                "{\"task:input\":{\"action-type\":\"" + action + "\"}}");
    }

    public ResponseEntity<String> exchange(HttpMethod method, String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.exchange(path, method, new HttpEntity<>(body, headers), String.class);
    }

    /** The task's task:state object. */
    public JsonNode state(String id) {
        return json(rest.getForEntity("/data/taskexecutor:task/task=" + id + "/state", String.class).getBody())
                .get("task:state");
    }

    /** Waits until the task's state is completed, failed or cancelled, and returns it. */
    public JsonNode awaitEnd(String id, int seconds) throws InterruptedException {
        JsonNode state = state(id);
        // With seconds = 3 and a task that never ends, the state is fetched four times: once
        // before the loop and once after each of three one-second sleeps. The last, still running,
        // state is returned rather than an error.
        for (int i = 0; i < seconds && !ENDED.contains(state.get("state").asText()); i++) {
            Thread.sleep(1000);
            state = state(id);
        }
        return state;
    }

    public static JsonNode json(String text) {
        try {
            return MAPPER.readTree(text);
        } catch (IOException e) {
            // Wraps the checked IOException so json can be called inside plain expressions.
            throw new UncheckedIOException(e);
        }
    }
}
