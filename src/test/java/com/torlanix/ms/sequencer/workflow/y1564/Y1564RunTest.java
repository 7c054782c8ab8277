/*
 * Creates and starts a Y.1564 task over REST under the map2100 model, after tightening one
 * frame-delay threshold in the task JSON, and waits for it to complete. tables then rebuilds the
 * pushes task 41-1 made to the collector log, and three kinds are checked. These are the live
 * rt/y1564 throughput rows, the last final sc verdicts and the single final sp performance table.
 * Stream 1 is expected to pass everything, and stream 2 to pass loss but fail delay.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.torlanix.ms.sequencer.TaskApi;
import com.torlanix.ms.sequencer.TestSet;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * A Y.1564 task run against the test engine stand-in (MAP-2100, loopback, L2, two streams), created
 * and started over REST; its verdicts come from the stats the engine computes.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class Y1564RunTest {
    static {
        TestSet.useModel("map2100");
    }

    @Autowired
    private TestRestTemplate rest;

    @Test
    void loopbackRunReportsPerStreamVerdictsFromTheEngine() throws Exception {
        // Stream 2 (1518-byte frames) is held to a 2 us frame delay, below the engine's round trip.
        String body = new String(Files.readAllBytes(Paths.get("src/test/resources/tasks/y1564-l2-loopback.json")))
                .replace("\"frame-delay-threshold\": 0.5", "\"frame-delay-threshold\": 0.002");
        // String.replace rewrites every occurrence of the exact text, so only threshold entries
        // written as 0.5 change.
        TaskApi api = new TaskApi(rest);
        assertEquals(200, api.create("41-1", body).getStatusCodeValue());
        assertEquals(200, api.action("41-1", "start").getStatusCodeValue());
        // This is checked right after start, so start must return while the run is still going.
        assertEquals("running", api.state("41-1").get("state").asText());
        assertEquals("completed", api.awaitEnd("41-1", 150).get("state").asText());

        List<Map<String, String>> live = new ArrayList<>();
        // Rows from every live push are pooled, since stream 2 only needs to show 200 in one of
        // them; the float comparison is exact.
        tables("rt", "y1564").forEach(live::addAll);
        assertTrue(live.stream().anyMatch(r -> "2".equals(r.get("stream-number"))
                && Float.parseFloat(r.get("current-thruput")) == 200.0f), live.toString());

        List<List<Map<String, String>>> configPushes = tables("final", "sc");
        // Only the last sc push is judged, since the table may be pushed more than once; rows are
        // read in stream order.
        List<Map<String, String>> config = configPushes.get(configPushes.size() - 1);
        assertEquals(2, config.size(), config.toString());
        assertEquals("pass", config.get(0).get("verdict"));
        // Stream 2 fails because its 2 us delay threshold is below the engine's round trip.
        assertEquals("fail", config.get(1).get("verdict"));

        List<List<Map<String, String>>> perfPushes = tables("final", "sp");
        // The performance table must be pushed exactly once.
        assertEquals(1, perfPushes.size());
        List<Map<String, String>> perf = perfPushes.get(0);
        assertEquals(2, perf.size(), perf.toString());
        // The expected average throughput per stream, indexed by row.
        float[] cir = {100, 200};
        for (int i = 0; i < 2; i++) {
            Map<String, String> row = perf.get(i);
            assertEquals(String.valueOf(i + 1), row.get("stream-number"));
            assertEquals("pass", row.get("flr-verdict"));
            // Equal, nonzero tx and rx counts mean frames flowed with none lost, which agrees with
            // the flr pass.
            assertEquals(row.get("tx-frame-count"), row.get("rx-frame-count"));
            assertFalse(row.get("tx-frame-count").equals("0"));
            assertEquals(cir[i], Float.parseFloat(row.get("average-thruput")), 0.01f);
        }
        assertEquals("pass", perf.get(0).get("fd-verdict"));
        assertEquals("pass", perf.get(0).get("verdict"));
        // Stream 2's delay failure carries into its overall verdict, since assessOverallVerdict
        // fails when either part fails.
        assertEquals("fail", perf.get(1).get("fd-verdict"));
        assertEquals("fail", perf.get(1).get("verdict"));
    }

    /** The tables of that type task 41-1 pushed to the collector, in order, as rows of header to value. */
    private static List<List<Map<String, String>>> tables(String resultType, String tableType) {
        List<List<Map<String, String>>> tables = new ArrayList<>();
        for (String line : TestSet.log("collector.log").split("\n")) {
            // path() yields missing nodes instead of null, so a line without a task field or
            // tables is skipped rather than throwing.
            JsonNode push = TaskApi.json(line);
            // The task id is fixed, so the helper serves only this test.
            if (!"41-1".equals(push.path("task").asText())) {
                continue;
            }
            for (JsonNode table : push.path("results").path("taskresults")) {
                JsonNode meta = table.path("preface").path("meta-data");
                if (resultType.equals(meta.path("result-type").asText()) && tableType.equals(meta.path("table-type").asText())) {
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (JsonNode result : table.path("results")) {
                        Map<String, String> row = new HashMap<>();
                        for (int i = 0; i < table.path("headers").size(); i++) {
                            // Headers and each result's value array are paired by position, as in
                            // the TrueSpeed helper.
                            row.put(table.path("headers").get(i).asText(), result.path("value").get(i).asText());
                        }
                        rows.add(row);
                    }
                    tables.add(rows);
                }
            }
        }
        return tables;
    }
}
