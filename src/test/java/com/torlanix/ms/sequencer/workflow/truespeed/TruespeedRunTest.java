/*
 * Runs two TrueSpeed tasks through the sequencer's REST API with TaskApi, then checks what they
 * leave behind. finalResults parses the final-results table each task writes to the collector log
 * into rows keyed by originator, and the TCP engine log is searched for the task id. Task 21 is
 * expected to measure a queue-overflowing path from both ends, while task 31 runs on the simulated
 * engine. A second test checks that window durations out of range are refused when the task is
 * created.
 */
package com.torlanix.ms.sequencer.workflow.truespeed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.torlanix.ms.sequencer.TaskApi;
import com.torlanix.ms.sequencer.TestSet;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * A TrueSpeed task between engine A and engine B of the TCP engine stand-in (both on this
 * machine), and the same task on the simulated engine.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TruespeedRunTest {
    static {
        // This sits in a static initializer, so it runs once when the class is initialized, before
        // any test instance exists and before rest is injected.
        TestSet.useModel("mts");
    }

    @Autowired
    private TestRestTemplate rest;

    static String task(String name) throws Exception {
        // Reads a task body from a path relative to the working directory, so the tests must run
        // from the project root; the bytes are decoded with the platform charset.
        return new String(Files.readAllBytes(Paths.get("src/test/resources/tasks/" + name)));
    }

    /** The rows of the task's last final-results table in the collector log, by originator. */
    static Map<String, Map<String, String>> finalResults(String id) {
        // Keeps the last matching line, so a task that pushed final results more than once is
        // judged on its latest table. The match is on literal JSON text, including the space after
        // each colon.
        String last = null;
        for (String line : TestSet.log("collector.log").split("\n")) {
            if (line.contains("\"task\": \"" + id + "\"") && line.contains("\"table-type\": \"final-results\"")) {
                last = line;
            }
        }
        // Only the first table of that push is read.
        JsonNode table = TaskApi.json(last).get("results").get("taskresults").get(0);
        Map<String, Map<String, String>> rows = new HashMap<>();
        for (JsonNode values : table.get("results")) {
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < table.get("headers").size(); i++) {
                // Headers and each row's value array are paired by position.
                row.put(table.get("headers").get(i).asText(), values.get("value").get(i).asText());
            }
            // A later row with the same originator replaces the earlier one.
            rows.put(row.get("originator"), row);
        }
        return rows;
    }

    @Test
    void taskBetweenTwoEnginesIsMeasuredAndDiagnosed() throws Exception {
        TaskApi api = new TaskApi(rest);
        assertEquals(200, api.create("21", task("truespeed-engines.json")).getStatusCodeValue());
        assertEquals(200, api.create("31", task("truespeed-simulated.json")).getStatusCodeValue());
        api.action("21", "start");
        api.action("31", "start");
        assertEquals("completed", api.awaitEnd("21", 150).get("state").asText());
        assertEquals("completed", api.awaitEnd("31", 30).get("state").asText());

        // The stand-in's path (stubs/tcpengine.cfg): 100 Mbps, 20 ms, MTU 1500, 131072 bytes of
        // queue. The window walk sizes its one window to twice the BDP at 100 Mbps (94.93 Mbps of
        // TCP payload): 475960 bytes. That fills the queue (+11.05 ms of RTT) and overflows it by
        // 74 segments a second, which costs 0.91% of the bytes sent.
        Map<String, Map<String, String>> rows = finalResults("21");
        for (String originator : new String[] {"engine-a", "engine-b"}) {
            Map<String, String> row = rows.get(originator);
            assertEquals("1500", row.get("mtu"));
            assertEquals("1460", row.get("mss"));
            assertEquals(20.0, Double.parseDouble(row.get("baseline-rtt")), 0.01);
            // 475960 is 326 segments of 1460 bytes. Twice the BDP at 94.93 Mbps of payload is 2 ×
            // 94.93e6 × 0.020 / 8 = 474650 bytes, or 325.1 segments, which becomes 326 whole
            // segments.
            assertEquals("475960", row.get("window-size"));
            // 94.93 Mbps less the 0.91% lost to overflow gives 94.06, and the tcp-efficiency below
            // is 100 - 0.91 = 99.09.
            assertEquals(94.06, Double.parseDouble(row.get("avg-thruput")), 0.01);
            // 131072 bytes of queue drained at 94.93 Mbps take 131072 × 8 / 94.93e6 = 11.05 ms,
            // which is added to the 20 ms base.
            assertEquals(31.05, Double.parseDouble(row.get("rtt-avg")), 0.01);
            // Queue delay as a percentage of the baseline: 11.05 / 20 = 55.25%, inside the 0.1
            // tolerance of 55.2.
            assertEquals(55.2, Double.parseDouble(row.get("buffer-delay")), 0.1);
            assertEquals(99.09, Double.parseDouble(row.get("tcp-efficiency")), 0.01);
            // Both directions report the efficiency flag alongside ALL_OK.
            assertEquals("ALL_OK,TCP_EFFICIENCY_LOW", row.get("engine-a-to-b-diagnosis"));
            assertEquals("ALL_OK,TCP_EFFICIENCY_LOW", row.get("engine-b-to-a-diagnosis"));
        }

        // The simulated engine answers 100 Mbps at 10 ms without retransmits, and never reaches
        // the stand-in.
        Map<String, String> simulated = finalResults("31").get("engine-a");
        assertEquals(100.0, Double.parseDouble(simulated.get("avg-thruput")), 0.01);
        assertEquals(10.0, Double.parseDouble(simulated.get("baseline-rtt")), 0.01);
        assertEquals("ALL_OK", simulated.get("engine-a-to-b-diagnosis"));
        assertFalse(TestSet.log("tcpengine.log").contains("31: created"));
    }

    @Test
    void windowDurationOutside15To360SecondsIsRefused() throws Exception {
        TaskApi api = new TaskApi(rest);
        for (String duration : new String[] {"14", "361"}) {
            // String.replace only works if the file holds exactly this text. The values 14 and 361
            // sit one step outside each bound.
            String body = task("truespeed-engines.json").replace("\"window-duration\": 15", "\"window-duration\": " + duration);
            assertEquals(400, api.create("51", body).getStatusCodeValue());
        }
        // Both attempts reuse id 51, which relies on a refused create leaving no task behind; the
        // states listing must then not name it.
        assertFalse(rest.getForObject("/data/taskexecutor:task/states", String.class).contains("\"51\""));
    }
}
