/*
 * Serves a fixed body from a JDK HttpServer on a free loopback port and creates two upgrade tasks
 * through TaskApi that point at it. The first task uses the served path; it must complete and
 * leave an upgrade_app command in cmsend.log. The second uses a path the server has no context
 * for; it must be accepted at creation yet end failed with a message. The server is stopped in
 * finally, so a failed assertion does not leave it bound.
 */
package com.torlanix.ms.sequencer.workflow.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torlanix.ms.sequencer.TaskApi;
import com.torlanix.ms.sequencer.TestSet;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * An upgrade task fetches the package at its url and has the test set upgrade its application.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UpgradeRunTest {
    static {
        TestSet.useModel("mts");
    }

    @Autowired
    private TestRestTemplate rest;

    private static String task(String url) {
        // The url is spliced in unescaped, so it must not contain quotes or backslashes; pass-thru
        // is a JSON string, not an object.
        return "{\"taskexecutor:task\":{\"task\":\"upgrade\",\"parameters\":{\"url\":\"" + url + "\"},"
                + "\"pass-thru\":\"{}\",\"results-config\":[]}}";
    }

    @Test
    void applicationIsUpgradedFromTheServedPackage() throws Exception {
        // Port 0 lets the OS pick a free port, and the port it chose is read back from getAddress
        // below.
        HttpServer packages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        packages.createContext("/app.pkg", exchange -> {
            byte[] data = "package".getBytes();
            // The length given here must match the bytes written, because the response is sent
            // with a fixed content length.
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        packages.start();
        String base = "http://127.0.0.1:" + packages.getAddress().getPort();
        try {
            TaskApi api = new TaskApi(rest);
            assertEquals(200, api.create("up1", task(base + "/app.pkg")).getStatusCodeValue());
            api.action("up1", "start");
            assertEquals("completed", api.awaitEnd("up1", 30).get("state").asText());
            assertTrue(TestSet.log("cmsend.log").contains("upgrade_app L4StreamsOffloadController_101"));

            // No context matches /none.pkg, so the JDK server answers 404. Creation still returns
            // 200, so the url is only fetched when the task runs.
            assertEquals(200, api.create("up2", task(base + "/none.pkg")).getStatusCodeValue());
            api.action("up2", "start");
            JsonNode failed = api.awaitEnd("up2", 30);
            assertEquals("failed", failed.get("state").asText());
            assertTrue(failed.get("message").asText().contains("Could not upgrade"), failed.toString());
        } finally {
            packages.stop(0);
        }
    }
}
