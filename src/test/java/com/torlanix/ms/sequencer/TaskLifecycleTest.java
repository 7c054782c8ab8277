/*
 * Drives a simulated Y.1564 task end to end through the service's REST interface. Each test builds
 * a TaskApi on the injected TestRestTemplate, derives variants of one fixture by plain string
 * replacement, and checks status codes and JSON fields. The static block runs at class
 * initialisation, before Spring prepares the context for the test instances. All tests share that
 * context and its tasks, so each uses its own task ids.
 */
package com.torlanix.ms.sequencer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * The REST jobs of a task's life, on a simulated Y.1564 task (MAP-2100 test set).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TaskLifecycleTest {
    static {
        TestSet.useModel("map2100");
    }

    @Autowired
    private TestRestTemplate rest;

    static String task(String name) throws Exception {
        // Reads the fixture relative to the working directory, so tests must run from the module
        // root; new String decodes with the platform default charset.
        return new String(Files.readAllBytes(Paths.get("src/test/resources/tasks/" + name)));
    }

    @Test
    void createdTaskRunsToCompletionAndIsDeleted() throws Exception {
        TaskApi api = new TaskApi(rest);
        ResponseEntity<String> created = api.create("life1", task("y1564-simulated.json"));
        assertEquals(200, created.getStatusCodeValue());
        // The create reply echoes the task under taskexecutor:task, and its id must match the one
        // in the path.
        assertEquals("life1", TaskApi.json(created.getBody()).get("taskexecutor:task").get("id").asText());

        assertEquals(200, api.action("life1", "start").getStatusCodeValue());
        // Checked right after the start reply, so the start action must already show the task as
        // running.
        assertEquals("running", api.state("life1").get("state").asText());
        // A different end state, or a task still running after 180 polls, fails here with the
        // actual state text.
        assertEquals("completed", api.awaitEnd("life1", 180).get("state").asText());

        String states = rest.getForObject("/data/taskexecutor:task/states", String.class);
        assertTrue(states.contains("\"id\":\"life1\""), states);
        JsonNode info = TaskApi.json(rest.getForObject("/data/taskexecutor:task/task=life1", String.class));
        assertEquals("completed", info.get("taskexecutor:task").get("task:state").get("state").asText());
        JsonNode resources = TaskApi.json(rest.getForObject("/data/taskexecutor:task/task=life1/resources", String.class));
        assertEquals("1", resources.get("task:resources").get("streams").asText());
        assertTrue(TestSet.log("collector.log").contains("\"task\": \"life1\""));

        assertEquals(200, api.exchange(HttpMethod.DELETE, "/data/taskexecutor:task/task=life1", null).getStatusCodeValue());
        // After deletion, the state lookup for the gone id answers 400.
        assertEquals(400, api.exchange(HttpMethod.GET, "/data/taskexecutor:task/task=life1/state", null).getStatusCodeValue());
    }

    @Test
    void theTaskPortComesFromItsOwnScheduleActionNotTheResultsOne() throws Exception {
        TaskApi api = new TaskApi(rest);
        // One schedule with two actions: the results action has no options and the y1564 action
        // carries phy-id p2. Taking the port from the wrong action would miss p2.
        String lmap = "{\"ietf-lmap-control:lmap\":{\"schedules\":{\"schedule\":[{\"action\":["
                + "{\"task\":\"results\",\"option\":[]},"
                + "{\"task\":\"y1564\",\"option\":[{\"id\":\"phy-id\",\"value\":\"p2\"}]}]}]}}}";
        // writeValueAsString turns the schedule text into a quoted, escaped JSON string, because
        // the fixture holds pass-thru as a string, as the replaced "{}" shows.
        String onPort2 = task("y1564-simulated.json").replace("\"pass-thru\": \"{}\"",
                "\"pass-thru\": " + new ObjectMapper().writeValueAsString(lmap));
        assertEquals(200, api.create("port2", onPort2).getStatusCodeValue());
        // Once no task is left on its port, the port's controller application is started again.
        assertEquals(200, api.exchange(HttpMethod.DELETE, "/data/taskexecutor:task/task=port2", null).getStatusCodeValue());
        assertTrue(TestSet.awaitLog("cmsend.log", "L4StreamsOffloadController_102", 30));
    }

    @Test
    void unknownTypeAndBadParametersAreRefused() throws Exception {
        TaskApi api = new TaskApi(rest);
        // Creation must be refused with 400 for an unknown task type, an unknown value in place of
        // loopback, and a string where step-duration needs a number.
        assertEquals(400, api.create("bad1", task("y1564-simulated.json").replace("\"task\": \"y1564\"", "\"task\": \"nosuch\"")).getStatusCodeValue());
        assertEquals(400, api.create("bad2", task("y1564-simulated.json").replace("\"loopback\"", "\"sideways\"")).getStatusCodeValue());
        assertEquals(400, api.create("bad3", task("y1564-simulated.json").replace("\"step-duration\": 1", "\"step-duration\": \"one\"")).getStatusCodeValue());
        // None of the refused ids may appear in the states list; the check looks for the substring
        // bad.
        assertFalse(rest.getForObject("/data/taskexecutor:task/states", String.class).contains("bad"));
    }

    @Test
    void stopAndStopAllCancelRunningTasks() throws Exception {
        TaskApi api = new TaskApi(rest);
        // A long performance test, stopped once its results are flowing.
        String longRun = task("y1564-simulated.json").replace("\"perf-test-duration\": 1", "\"perf-test-duration\": 120");
        for (String id : new String[] {"stop1", "stop2"}) {
            assertEquals(200, api.create(id, longRun).getStatusCodeValue());
        }
        api.action("stop1", "start");
        assertTrue(TestSet.awaitLog("collector.log", "\"task\": \"stop1\"", 120));
        assertEquals(200, api.action("stop1", "stop").getStatusCodeValue());
        // A stopped task must end as cancelled, neither failed nor completed, within 30 seconds.
        assertEquals("cancelled", api.awaitEnd("stop1", 30).get("state").asText());

        api.action("stop2", "start");
        assertTrue(TestSet.awaitLog("collector.log", "\"task\": \"stop2\"", 120));
        // stopalltasks goes to the executor-wide actions path, which has no task id, and must
        // cancel stop2 the same way.
        ResponseEntity<String> all = api.exchange(HttpMethod.PUT, "/operations/taskexecutor:task-actions",
                "{\"task:input\":{\"action-type\":\"stopalltasks\"}}");
        assertEquals(200, all.getStatusCodeValue());
        assertEquals("cancelled", api.awaitEnd("stop2", 30).get("state").asText());
    }

    @Test
    void usedResourcesRefuseAConflictingOrOneTooManyStart() throws Exception {
        TaskApi api = new TaskApi(rest);
        assertEquals(200, api.create("res1", task("y1564-simulated.json")).getStatusCodeValue());
        String path = "/operations/task=res1/taskexecutor:task-actions";
        // used-resources names another task holding y1564, so the start is refused with 400 and
        // the reason in task:output.failure-reason.
        ResponseEntity<String> conflict = api.exchange(HttpMethod.PUT, path, "{\"task:input\":{\"action-type\":\"start\","
                + "\"used-resources\":[{\"task:resources\":{\"id\":\"other\",\"task\":\"y1564\"}}]}}");
        assertEquals(400, conflict.getStatusCodeValue());
        assertEquals("y1564 already running", TaskApi.json(conflict.getBody()).get("task:output").get("failure-reason").asText());
        String four = "{\"task:resources\":{\"id\":\"o\",\"task\":\"rfc2544\"}}";
        // Four used rfc2544 entries plus this start exceed the limit of four given in the reply;
        // only the reason is checked.
        ResponseEntity<String> full = api.exchange(HttpMethod.PUT, path, "{\"task:input\":{\"action-type\":\"start\","
                + "\"used-resources\":[" + String.join(",", four, four, four, four) + "]}}");
        assertEquals("Exceed max test counts(4).", TaskApi.json(full.getBody()).get("task:output").get("failure-reason").asText());
        assertEquals("completed", api.state("res1").get("state").asText());
    }

    @Test
    void executorStateIsEmpty() {
        ResponseEntity<String> state = rest.getForEntity("/data/taskexecutor:task/executorstate", String.class);
        assertEquals(200, state.getStatusCodeValue());
        // Compared as exact text, so any field in the executor state, or even whitespace, fails
        // this check.
        assertEquals("{}", state.getBody());
    }

    @Test
    void everyTaskTypeHasCapabilitiesAndPostedPropertiesChangeThem() {
        // Each listed type must return capabilities that name itself under task:capabilities.task.
        for (String type : new String[] {"y1564", "rfc2544", "truespeed", "l1bert", "upgrade"}) {
            JsonNode caps = TaskApi.json(rest.getForObject("/data/taskexecutor:task/name=" + type + "/capabilities", String.class));
            assertEquals(type, caps.get("task:capabilities").get("task").asText());
        }
        TaskApi api = new TaskApi(rest);
        // Posts max-bandwidth 4321 for y1564_p1, then expects the y1564 capabilities text to
        // contain 4321, which shows the posted property reached them.
        ResponseEntity<String> loaded = api.exchange(HttpMethod.POST, "/data/taskexecutor:task/systemproperties",
                "{\"system-properties\":{\"y1564_p1\":[{\"max-bandwidth\":\"4321\"}]}}");
        assertEquals(200, loaded.getStatusCodeValue());
        String caps = rest.getForObject("/data/taskexecutor:task/name=y1564/capabilities", String.class);
        assertTrue(caps.contains("4321"), caps);
    }
}
