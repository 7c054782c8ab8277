/*
 * Drives RFC 2544 tasks end to end through the REST API on a Spring Boot context with the map2100
 * model loaded, and reads the final tables each task pushes to collector.log. finalTable finds a
 * task's final table of a given table-type, and last reads a cell of that table's last row by
 * header. The assertions compare measured figures with what a path of PATH_MBPS should carry. The
 * tests cover a malformed rfc2544 parameter, a one-size L2 run whose end state and figures depend
 * on PATH_MBPS, and a cbs-only run without a test-timeout.
 */
package com.torlanix.ms.sequencer.workflow.rfc2544;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torlanix.ms.sequencer.TaskApi;
import com.torlanix.ms.sequencer.TestSet;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * An L2 RFC 2544 task on the MAP-2100 test set's engine, created and started over REST: its
 * result tables reach the collector with the figures of what the engine's path carried.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RFC2544RunTest {
    static {
        TestSet.useModel("map2100");
    }

    @Autowired
    private TestRestTemplate rest;

    /** The Mbps (line rate) the engine stand-in's path carries without loss. */
    private static final double PATH_MBPS = Double.parseDouble(System.getenv().getOrDefault("TESTENGINE_PATH_MBPS", "1000"));

    private static String task() throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/test/resources/tasks/rfc2544-l2.json")));
    }

    /** The final table of that type the task pushed to the collector. */
    private static JsonNode finalTable(String id, String type) {
        // Returns the first match in log order. path() yields missing nodes rather than null, so a
        // line of another shape fails to match instead of throwing. Returns null when nothing
        // matches.
        for (String line : TestSet.log("collector.log").split("\n")) {
            JsonNode push = TaskApi.json(line);
            if (id.equals(push.path("task").asText())) {
                JsonNode table = push.path("results").path("taskresults").path(0);
                JsonNode meta = table.path("preface").path("meta-data");
                if (type.equals(meta.path("table-type").asText()) && "final".equals(meta.path("result-type").asText())) {
                    return table;
                }
            }
        }
        return null;
    }

    /** A cell of the table's last row, by header. */
    private static double last(JsonNode table, String header) {
        JsonNode rows = table.get("results");
        // Needs at least one row: with an empty results array, get(-1) gives null and
        // .get("value") throws a NullPointerException.
        JsonNode row = rows.get(rows.size() - 1).get("value");
        for (int i = 0; i < table.get("headers").size(); i++) {
            if (table.get("headers").get(i).asText().equals(header)) {
                // Header and cell share an index. asDouble also converts numeric text.
                return row.get(i).asDouble();
            }
        }
        throw new AssertionError("no " + header + " in " + table);
    }

    @Test
    void anUnreadableRfc2544ParameterIsRefused() throws Exception {
        TaskApi api = new TaskApi(rest);
        // The parameter must be an array holding the {"config": ...} object.
        String asObject = task().replace("[{\"config\"", "{\"config\"").replace("}}]", "}}");
        assertEquals(400, api.create("rfc2544:8-1", asObject).getStatusCodeValue());
        // A refused create must also leave no entry in the task states list.
        assertFalse(rest.getForObject("/data/taskexecutor:task/states", String.class).contains("rfc2544:8-1"));
    }

    @Test
    void anL2RunReportsWhatThePathCarries() throws Exception {
        TaskApi api = new TaskApi(rest);
        // Drops the 64-byte size, so only 1518-byte frames run, and lowers trials from 2 to 1.
        String oneSize = task().replace("\"use-frame-size-64\": \"true\", ", "").replace("\"trials\": \"2\"", "\"trials\": \"1\"");
        assertEquals(200, api.create("rfc2544:9-1", oneSize).getStatusCodeValue());
        assertEquals(200, api.action("rfc2544:9-1", "start").getStatusCodeValue());
        // 1518-byte frames take 1538 bytes of line: back-to-back bursts at the CIR lose frames on
        // a slower path, which fails that sub-test and so the run.
        double offered = 1000.0 * 1538 / 1518;
        // With the default path of 1000 Mbps, which is below 1013.18, the run is expected to fail.
        assertEquals(PATH_MBPS < offered ? "failed" : "completed", api.awaitEnd("rfc2544:9-1", 240).get("state").asText());

        // All six final tables must be pushed even when the run fails.
        for (String type : new String[] {"throughput", "latency", "fdv", "frameloss", "backtoback", "cbs"}) {
            assertNotNull(finalTable("rfc2544:9-1", type), type);
        }
        // The highest whole percent of the 1000 Mbps CIR that fits the path is found, and
        // measured, as the throughput.
        double percent = Math.floor(100 * PATH_MBPS / offered);
        assertEquals(10 * percent, last(finalTable("rfc2544:9-1", "throughput"), "Actual Max (Mbps)"), 0.01);
        // Frame loss is measured at 100%, where what the path cannot carry is lost.
        double lost = 100 * (1 - PATH_MBPS / offered);
        assertEquals(Math.max(0, lost), last(finalTable("rfc2544:9-1", "frameloss"), "Frame Loss (%)"), 0.1);
        // The cbs table's last row must show no frames lost.
        assertEquals(0, last(finalTable("rfc2544:9-1", "cbs"), "Frames Lost"));
    }

    @Test
    void aRunWithoutATestTimeOutIsNotTimedOut() throws Exception {
        TaskApi api = new TaskApi(rest);
        ObjectNode body = (ObjectNode) TaskApi.json(task());
        // at() follows a JSON Pointer to the config of the first rfc2544 entry, and the edits
        // below change the tree in place.
        ObjectNode config = (ObjectNode) body.at("/taskexecutor:task/parameters/rfc2544/0/config");
        // Removes the timeout and the throughput, latency-fdv and frameloss sub-tests. Together
        // with the next two lines this also drops the 64-byte size and back-to-back, leaving cbs,
        // whose Frames Lost is checked at the end.
        config.remove(Arrays.asList("test-timeout", "throughput", "latency-fdv", "frameloss"));
        ((ObjectNode) config.get("frame-size-info")).remove("use-frame-size-64");
        ((ObjectNode) config.get("bb-cbs")).remove("back-to-back");
        assertEquals(200, api.create("rfc2544:7-1", body.toString()).getStatusCodeValue());
        assertEquals(200, api.action("rfc2544:7-1", "start").getStatusCodeValue());
        // Reaching completed within the 120 given to awaitEnd shows the run is not ended by a
        // missing test-timeout.
        assertEquals("completed", api.awaitEnd("rfc2544:7-1", 120).get("state").asText());
        assertEquals(0, last(finalTable("rfc2544:7-1", "cbs"), "Frames Lost"));
    }
}
