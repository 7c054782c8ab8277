/*
 * Starts a Spring Boot context on a random port and drives L1 BERT tasks through its REST API with
 * TaskApi, after the static block has switched the test set to the map2100 model. The pass test
 * creates and starts bert:1-1 and waits for it to end. It then scans collector.log for that task's
 * pushes and checks the first wide rt table, the final table's verdict column and the release line
 * in dcs.log. The other test shows that an unknown mode is refused with 400 at create time.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.torlanix.ms.sequencer.TaskApi;
import com.torlanix.ms.sequencer.TestSet;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * An L1 BERT task in TEST mode, created and started over REST on a MAP-2100 test set: it splits
 * the circuit through the DCS, loops the DS1 up, checks the errors it injects and ends completed
 * with a PASS verdict in the final table it pushes.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class L1BertRunTest {
    static {
        // Runs when the class loads, ahead of the Spring context, as useModel requires.
        TestSet.useModel("map2100");
    }

    @Autowired
    private TestRestTemplate rest;

    private static String task(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/test/resources/tasks/" + name)));
    }

    @Test
    void testModeRunsToCompletedWithPass() throws Exception {
        TaskApi api = new TaskApi(rest);
        // The task id ends in <test id>-<n>: the test id names the engine's test and the DS1s.
        assertEquals(200, api.create("bert:1-1", task("l1bert-test.json")).getStatusCodeValue());
        assertEquals(200, api.action("bert:1-1", "start").getStatusCodeValue());
        assertEquals("completed", api.awaitEnd("bert:1-1", 150).get("state").asText());

        JsonNode rt = null;
        JsonNode last = null;
        // Each line of collector.log is parsed as one JSON push, and pushes for other tasks are
        // skipped by their task field.
        for (String line : TestSet.log("collector.log").split("\n")) {
            JsonNode push = TaskApi.json(line);
            if ("bert:1-1".equals(push.path("task").asText())) {
                JsonNode table = push.get("results").get("taskresults").get(0);
                String type = table.get("preface").get("meta-data").get("result-type").asText();
                // Only the first rt table with more than ten headers is kept, so earlier narrower
                // rt tables are passed over. Every final table overwrites last, so last ends as
                // the latest one pushed.
                if ("rt".equals(type) && table.get("headers").size() > 10 && rt == null) {
                    rt = table;
                } else if ("final".equals(type)) {
                    last = table;
                }
            }
        }
        assertTrue(rt != null, "an rt table with the DS1's columns");
        assertTrue(last != null, "a final table");
        JsonNode row = last.get("results").get(0).get("value");
        // Header 3 must be verdict, so row.get(3) on the next line reads the verdict cell. The
        // whole row is the failure message.
        assertEquals("verdict", last.get("headers").get(3).asText());
        assertEquals("pass", row.get(3).asText(), row.toString());
        assertTrue(TestSet.log("dcs.log").contains("released 1-1-1-1"), "the DCS circuit is released");
    }

    @Test
    void unknownModeIsRefusedAtCreate() throws Exception {
        TaskApi api = new TaskApi(rest);
        // Swaps the mode by plain text replacement, so the file must spell it exactly as "mode":
        // "test". The same file is accepted at create in the first test, so only the mode differs.
        String sideways = task("l1bert-test.json").replace("\"mode\": \"test\"", "\"mode\": \"sideways\"");
        assertEquals(400, api.create("bert:2-1", sideways).getStatusCodeValue());
    }
}
