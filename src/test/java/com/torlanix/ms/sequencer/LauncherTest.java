/*
 * Boots the whole application on a random port and checks that the all-states request answers with
 * 200, a JSON content type and a body whose outer key is task:states. TestRestTemplate resolves
 * the relative path against that port.
 */
package com.torlanix.ms.sequencer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Starts the service on a random port and asks for all task states under /restconf.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LauncherTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void allStatesAnswerJson() {
        ResponseEntity<String> response = rest.getForEntity("/data/taskexecutor:task/states", String.class);
        assertEquals(200, response.getStatusCodeValue());
        // isCompatibleWith compares type and subtype only, so application/json with a charset
        // parameter also passes.
        assertTrue(MediaType.APPLICATION_JSON.isCompatibleWith(response.getHeaders().getContentType()));
        assertTrue(response.getBody().startsWith("{\"task:states\":"));
    }
}
