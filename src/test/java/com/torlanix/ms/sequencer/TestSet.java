/*
 * Connects the integration tests to the processes that stubs/testset.sh runs. useModel copies a
 * model's system.properties into the controller's workflow directory and relaunches the controller
 * application, and log and awaitLog read the text logs those processes write under DIR. useModel
 * has to run first, from a test class's static block, so the copy is in place before the service
 * reads it. awaitLog repeats log until the text appears or time runs out.
 */
package com.torlanix.ms.sequencer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The stand-ins that stubs/testset.sh runs around the tests: their logs, and the system.properties
 * sample of the model a test class runs on (each test class has a JVM of its own).
 */
public final class TestSet {
    /**
     * Taken from TESTSET_DIR so the shell script and the tests use one directory, and /tmp/testset
     * when the variable is unset.
     */
    public static final Path DIR = Paths.get(System.getenv().getOrDefault("TESTSET_DIR", "/tmp/testset"));
    /**
     * The fixed location the service reads system.properties from, which useModel overwrites.
     */
    private static final Path SYSTEM_PROPERTIES =
            Paths.get("/acterna/storage/export/bert/workflows/test_controller/system.properties");

    private TestSet() {
    }

    /**
     * Installs stubs/files/system.properties.<model> (map2100 or mts) and boots the test set again
     * (only the controller application runs, as stubs/testset.sh leaves it); call it before the
     * service reads the file, from a static initializer of the test class.
     */
    public static void useModel(String model) {
        try {
            Files.createDirectories(SYSTEM_PROPERTIES.getParent());
            Files.copy(Paths.get("stubs/files/system.properties." + model), SYSTEM_PROPERTIES,
                    StandardCopyOption.REPLACE_EXISTING);
            // cmsend.json is deleted before cmsend runs, so a copy left by an earlier test class
            // does not remain.
            Files.deleteIfExists(DIR.resolve("cmsend.json"));
            // waitFor blocks until the cmsend process exits, so the relaunch has been issued
            // before the test class goes on. The exit code is not read.
            new ProcessBuilder("cmsend", "bertgui_ui", "cmd", "launch_app", "L4StreamsOffloadController,", "1")
                    .start().waitFor();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked because the static initializers that call this
            // method cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the stand-in's log holds the text; false if it does not within the time. */
    public static boolean awaitLog(String name, String text, int seconds) throws InterruptedException {
        // Checks every 500 ms, so seconds * 2 gives the number of sleeps: for seconds = 3 it
        // sleeps at most six times before the check on the return line. With zero or negative
        // seconds it does not sleep and checks only once.
        for (int i = 0; i < seconds * 2 && !log(name).contains(text); i++) {
            Thread.sleep(500);
        }
        return log(name).contains(text);
    }

    /** A stand-in's log, e.g. collector.log or cmsend.log; "" while there is none. */
    public static String log(String name) {
        try {
            Path path = DIR.resolve(name);
            // A missing file reads as "", so callers can poll before anything has been written.
            // Bytes are decoded with the platform charset.
            return Files.exists(path) ? new String(Files.readAllBytes(path)) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
