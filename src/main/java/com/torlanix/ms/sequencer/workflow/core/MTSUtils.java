/*
 * Static helpers that prepare a test port's application by running the cmsend command-line tool
 * and a Python test engine as child processes. startApplication is the main path: it reads which
 * application runs on the port through cmsend get_apps, then launches or replaces it and waits
 * until get_apps reports it. It then readies the application, brings up the network interface,
 * turns the laser on and sets user-defined ports, and finally checks that the test engine process
 * is alive. Every external call goes through runCommandListReader, and the first line of its
 * output drives the integer status codes (0 meaning success). The model lookup is cached in one
 * static field shared by all callers.
 */
package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jdsu.vts.shared.transferobjects.SystemProperties;

public class MTSUtils {

    /**
     * Matched as a substring, so any application name containing it, such as
     * L4StreamsOffloadController_101, counts as the controller application.
     */
    private static final String CTRL_APP_NAME = "L4StreamsOffloadController";
    /**
     * cmsend destination for the application-manager commands get_apps, launch_app, replace_app
     * and upgrade_app; per-application commands are sent to the application name itself instead.
     */
    private static final String CMSEND_DEST = "bertgui_ui";

    private static final WorkflowLogger log = WorkflowLogger.getLogger("MTSUtils");
    /**
     * Filled on the first getModel call and kept for the life of the class, so a later change to
     * the system model property is not seen.
     */
    private static String model = null;

    /**
     * Polled in 2 s steps by isAppRunning, so at most 45 get_apps checks are made.
     */
    private final static int START_APP_TIMEOUT = 90; // sec

    public static String getAppName(String speed, String testLayer, int phyId, String id)
            throws ResourceInitializationException {
        String appName = null;
        // MAP-2100 accepts only layers other than L4, while every other model accepts only L4; the
        // check below rejects the two remaining combinations.
        Boolean L4test = testLayer.equals("L4");
        Boolean isMAP2100 = getModel().equals("MAP-2100");

        if ((isMAP2100 && L4test) || (!isMAP2100 && !L4test)) {
            String msg = "Not support " + testLayer + " test";
            log.error("getAppName: " + msg + " at " + appName);
            throw new ResourceInitializationException(id, msg);
        }

        if (isMAP2100) {
            // Example: speed "100", layer "L2" and port 1 give TermEth100L2StreamsTraffic_101; the
            // _10<phyId> suffix is what startApplication later parses back into the port number.
            appName = String.format("TermEth%s%sStreamsTraffic_10%d", speed, testLayer, phyId);
        } else {
            // On other models no name is built; whatever application get_apps reports on the port
            // is used, and a port with nothing running is an error.
            appName = getCurrentApplication(phyId);
            if (appName == null) {
                String msg = "No application started at port" + phyId;
                log.error("getAppName: " + msg);
                throw new ResourceInitializationException(id, msg);
            }
        }

        return appName;
    }

    public static int startApplication(String appName, String sourceIp, String netmask, String gateway) {
        long start =System.currentTimeMillis();
        // The port number is the text after "_10", so TermEth100L2StreamsTraffic_101 gives 1 and
        // L4StreamsOffloadController_102 gives 2; a name without "_10" throws
        // ArrayIndexOutOfBoundsException.
        int phyId = Integer.parseInt(appName.split("_10")[1]);
        String currentApp = getCurrentApplication(phyId);

        Boolean isControllerApp = false;
        int status = 0;
        // Three cases: nothing on the port is launched, a different application is replaced, and
        // the same application is left running with status 0.
        if (currentApp == null) {
            // FIXME: check TxLatencyOffloadController at the other port
            status = startApplication(phyId, appName);
            log.info("startApplication: Launch app " + appName + ", status=" + status);
        } else if (!appName.equals(currentApp)) {
            status = startApplication(phyId, currentApp, appName);
            log.info("startApplication: Switch app from " + currentApp + " to " + appName + ", status=" + status);
        } else {
            if (currentApp.contains(CTRL_APP_NAME)) {
                isControllerApp = true;
                log.info("startApplication: " + currentApp + " is already running");
            } else {
                log.info("startApplication: " + appName + " is already running");
            }
        }

        // Setup is skipped only when the requested controller application was already running; a
        // freshly launched controller still gets it. The statuses of these four steps are not
        // folded into the returned status.
        if (!isControllerApp) {
            setReadyApplication(appName);
            upInterface(phyId, sourceIp, netmask);
            laserOn(appName);
            openPorts(appName);
        }

        // The engine is checked only after a successful launch. It is given appName, the app now
        // requested, and startEngine passes it on only if it is the controller app.
        if (status == 0 && !isEngineRunning()) {
            status = startEngine(appName);
            log.error("startApplication: Re-start engine status=" + status);
        }
        long duration = System.currentTimeMillis() - start;
        log.info("### startApplication takes(ms) = " + duration);
        return status;
    }

    /**
     * Starts the TrueSpeed controller application on the port, the way startApplication starts any
     * application, and returns its status.
     */
    public static int startTruespeedApplication(int phyId) {
        // Example: port 2 gives L4StreamsOffloadController_102. The empty address strings make
        // upInterface issue ifconfig with only the interface name and up.
        return startApplication(String.format("%s_%s", CTRL_APP_NAME, getPhyIdName(phyId)), "", "", "");
    }

    /**
     * TrueSpeed and L4 tests both run over the controller application, so a test that another
     * sequencer drives through this port needs that application started.
     */
    public static int startApplicationsForSecondaryTest(int phyId, boolean isTruespeedTest) {
        log.info("startApplicationsForSecondaryTest(" + phyId + ", truespeed=" + isTruespeedTest + ")");
        return startTruespeedApplication(phyId);
    }

    /**
     * A port runs TrueSpeed in standard mode unless its truespeed_p<phyId> section sets mode to
     * client, in which case the application is configured by the client side.
     */
    public static boolean isTruespeedStandardMode(int phyId) {
        // Any value other than client in any letter case, including a missing one that yields
        // null, means standard mode.
        return !"client".equalsIgnoreCase(SystemProperties.getPropValue("truespeed_p" + phyId, "mode"));
    }

    /**
     * Fetches the package at the url and has the application manager upgrade appName from it.
     * Returns 0 on success, 1 when the package cannot be fetched, else the cmsend status.
     */
    public static int upgradeApplication(String appName, String url) {
        String packageFile;
        try (InputStream input = new URL(url).openStream()) {
            // The package is copied into a new temporary file named upgrade...pkg whose path is
            // handed to cmsend; any fetch or copy exception returns 1 before cmsend runs.
            Path path = Files.createTempFile("upgrade", ".pkg");
            Files.copy(input, path, StandardCopyOption.REPLACE_EXISTING);
            packageFile = path.toString();
        } catch (Exception e) {
            log.error("upgradeApplication: cannot fetch " + url + ": " + e);
            return 1;
        }
        String cmd = String.format("cmsend %s cmd upgrade_app %s %s", CMSEND_DEST, appName, packageFile);
        // With no delay, cmsend can return only 0, 1 or 2 here.
        return cmsend(cmd);
    }

    public static String getModel() {
        if (model == null) {
            model = SystemProperties.getPropValue("system", "model");
        }

        return model;
    }

    public static String getSpeed(int phyId) {
        String section = "capabilities_phy_p" + String.valueOf(phyId);

        // get data rate
        String speed = SystemProperties.getPropValue(section, "link-speed");
        // Only port 1 falls back to the Environment speed; for port 2 a missing link-speed is
        // returned as it is, possibly null or empty.
        if ((speed == null || speed.isEmpty()) && phyId == 1) {
            speed = SystemProperties.getPropValue("Environment", "speed");
        }

        return speed;
    }

    public static int getPhyIdFromOffloadControllerApp() {
        int phyId = 0;
        String app = "";

        // Checks ports 1 and 2 in order and stops at the first one whose application contains the
        // controller name.
        for (phyId = 1; phyId < 3; phyId++) {
            app = getCurrentApplication(phyId);
            log.info("getPhyIdFromOffloadControllerApp: app=" + app);
            if (app != null && app.contains(CTRL_APP_NAME)) {
                break;
            }
            // Cleared after each miss so that the check after the loop can tell that no port
            // matched; without this the last non-controller application name would survive.
            app = "";
        }
        if (app.isEmpty()) {
            // No active application
            phyId = 0;
        }
        log.info("getPhyIdFromOffloadControllerApp: phyId=" + phyId);
        return phyId;
    }

    /*
     * ! APIs for Sending message to test engine.
     */
    private static int startEngine(String appName) {
        final String TEST_ENGINE = "/usr/lib/python2.7/site-packages/testengine/httpserver.py";

        // The engine receives the application name as its argument only for the controller
        // application; otherwise the argument is empty, and split drops the trailing empty token,
        // leaving just python and the script path.
        if (appName == null || !appName.contains(CTRL_APP_NAME)) {
            appName = "";
        }

        String cmd = String.format("python %s %s", TEST_ENGINE, appName);
        // true is passed on as noWait, so the server process is started without waiting for it to
        // exit; its liveness is judged after a 2 s pause by isEngineRunning.
        BufferedReader reader = runCommandReader(cmd, true);
        if (reader == null) {
            log.error("startEngine(): reader is null");
            return 1;
        }

        try {
            Thread.sleep(2000);
            if (!isEngineRunning()) {
                // Returns 1 when the process could not be started and 2 when it is not found
                // running after the pause or the sleep is interrupted.
                return 2;
            }
        } catch (Exception e) {
            log.error("startEngine: Exception " + e.getMessage());
            return 2;
        }

        return 0;
    }

    public static String getInterfaceName(int phyId) {
        String intfc;

        // is100GModel counts any model containing MAP or 100G, so MAP-2100 maps port 1 to fpeth2.
        if (is100GModel()) {
            // 100G models: port 1 is fpeth2, the other port is fpeth0
            intfc = (phyId == 1) ? "fpeth2" : "fpeth0";
        } else {
            // Other models: port 1 is fpeth0, the other port is fpeth2
            intfc = (phyId == 1) ? "fpeth0" : "fpeth2";
        }
        return intfc;
    }

    private static void upInterface(int phyId, String sourceIp, String netmask) {
        String intfc = getInterfaceName(phyId);
        List<String> cmd = new ArrayList<String>();
        cmd.add("ifconfig");
        cmd.add(intfc);
        // A netmask is added only after a source IP; with an empty source IP the command is just
        // ifconfig <interface> up. The command's output and exit status are not checked.
        if (!sourceIp.isEmpty()) {
            cmd.add(sourceIp);
            if (!netmask.isEmpty()) {
                cmd.add(netmask);
            }
        }
        cmd.add("up");
        runCommandListReader(cmd);
        log.info("UP interface=" + intfc);
    }

    private static boolean is100GModel() {
        String model = getModel();

        return (model.contains("MAP") || model.contains("100G"));
    }

    private static boolean isEngineRunning() {
        // Run through /bin/sh -c so that the pipes are interpreted; grep -v grep drops the grep
        // process itself, so any remaining line means an httpserver.py process exists.
        String command = "ps -eo pid,cmd | grep httpserver.py | grep -v grep";
        List<String> cmd = Arrays.asList(new String[] {"/bin/sh", "-c", command});

        BufferedReader reader = runCommandListReader(cmd);
        if (reader == null) {
            log.error("isEngineRunning(): reader is null");
            return false;
        }

        try {
            String line = reader.readLine();
            log.info("isEngineRunning: line=" + line);
            if (line == null) {
                return false;
            }
        } catch (Exception e) {
            log.error("Fail to parse the pid response: " + e.getMessage());
            return false;
        }
        return true;
    }

    private static int startApplication(int phyId, String currentApp, String newApp) {
        /* for cmsend, we should set the module name */
        String newAppWithoutPhyId = newApp.split("_")[0];
        String cmd = String.format("cmsend %s cmd replace_app %s %s", CMSEND_DEST, currentApp, newAppWithoutPhyId);
        return startApplicationCommand(cmd, phyId, newApp);
    }

    private static int startApplication(int phyId, String newApp) {
        /* for cmsend, we should set the module name */
        String newAppWithoutPhyId = newApp.split("_")[0];
        String cmd = String.format("cmsend %s cmd launch_app %s, %d", CMSEND_DEST, newAppWithoutPhyId, phyId);
        return startApplicationCommand(cmd, phyId, newApp);
    }

    private static int startApplicationCommand(String cmd, int phyId, String newApp) {
        if (cmsend(cmd) != 0) {
            return 1;
        }

        // Returns 1 when cmsend is not acknowledged and 2 when get_apps does not report the full
        // new name on the port within START_APP_TIMEOUT.
        if (isAppRunning(phyId, newApp, START_APP_TIMEOUT) != 0) {
            return 2;
        }
        return 0;
    }

    private static int setReadyApplication(String app) {
        // Sent to the application itself, then waits 5 s after the acknowledgement.
        String cmd = String.format("cmsend %s cmd test_start", app);
        return cmsend(cmd, 5 * 1000);
    }

    private static int laserOn(String app) {
        String cmd = String.format("cmsend %s cmd a_get_state %s.0.SignalTx.LaserEnable", app, app);
        String line = cmsendGet(cmd);
        if (line != null && !line.isEmpty()) {
            try {
                // Takes the second space-separated token of the reply up to its first comma; if
                // parsing fails the exception is logged and the enable command is sent anyway.
                String resp = line.split(" ")[1].split(",")[0];
                if (resp.contains("ON")) {
                    log.info("laserOn(" + app + "): Laser is already ON");
                    return 0;
                }
            } catch (Exception e) {
                log.error("laserOn(" + cmd + "," + line + "): " + e.getMessage());
            }
        }

        cmd = String.format("cmsend %s cmd a_execute %s.0.SignalTx.LaserEnable ON", app, app);
        // Waits 35 s after the acknowledgement before returning.
        return cmsend(cmd, 35000);
    }

    private static int openPorts(String app) {
        // Set the user-defined listen and destination ports
        String cmdFormat[] = {
                "cmsend %s cmd s_set %s.0.MacRx.MmListenPort2Type USER_DEFINED",
                "cmsend %s cmd s_set %s.0.MacRx.MmListenPort2 27080",
                "cmsend %s cmd s_set %s.0.MacRx.MmDestPort2Type USER_DEFINED",
                "cmsend %s cmd s_set %s.0.MacRx.MmDestPort2 27080"
            };

        // Stops at the first command that is not acknowledged and returns its status, so later
        // settings are not applied.
        for (String s : cmdFormat) {
            String cmd = String.format(s, app, app);

            int status = cmsend(cmd);
            if (status != 0) {
                return status;
            }
        }

        return 0;
    }

    private static int cmsend(String cmd) {
        return cmsend(cmd, 0);
    }

    private static int cmsend(String cmd, int delayInMs) {
        String line = cmsendGet(cmd);
        if (line == null) {
            log.error("cmsend(" + cmd + "," + delayInMs + "): line is null");
            return 1;
        }
        // Only the first output line is examined; it must contain :ack. Status codes: 1 no output,
        // 2 no acknowledgement, 3 interrupted during the delay, 0 success.
        if (!line.contains(":ack")) {
            log.error("cmsend(" + cmd + "," + delayInMs + "): " + line);
            return 2;
        }

        // The delay runs only after an acknowledgement, giving the device time to act before the
        // next command.
        if (delayInMs > 0) {
            try {
                Thread.sleep(delayInMs);
            } catch (Exception e) {
                log.error("cmsend(" + cmd + "," + delayInMs + "): " + e.getMessage());
                return 3;
            }
        }

        return 0;
    }

    private static String cmsendGet(String cmd) {
        String line = null;
        BufferedReader reader = runCommandReader(cmd);
        if (reader == null) {
            log.error("cmsendGet(" + cmd + "): reader is null");
            return line;
        }

        try {
            // Only the first line of the command's output is read; the rest is ignored.
            line = reader.readLine();

            if (line == null) {
                log.error("cmsendGet(" + cmd + "): line is null");
                return null;
            }
        } catch (Exception e) {
            log.error("cmsendGet(" + cmd + "): " + e.getMessage());
            return null;
        }
        return line;
    }

    private static int isAppRunning(int phyId, String app, int timeoutInSec) {
        final int SLEEP_TIME_SEC = 2;
        // Example: a 90 s timeout gives 45 checks 2 s apart; a timeout under 2 s gives no checks
        // and returns 2 at once.
        final int max_loop = timeoutInSec / SLEEP_TIME_SEC;

        try {
            for (int i = 0; i < max_loop; i++) {
                String runningApp = getCurrentApplication(phyId);
                if ((runningApp != null) && runningApp.equals(app)) {
                    return 0;
                }
                Thread.sleep(SLEEP_TIME_SEC * 1000);
            }
        } catch (Exception e) {
            // An interrupted sleep returns 1, whereas running out of checks returns 2.
            log.error("isAppRunning(" + phyId + ", " + app + "): " + e.getMessage());
            return 1;
        }

        return 2;
    }

    private static String getCurrentApplication(int phyId) {
        String cmd = String.format("cmsend %s cmd get_apps", CMSEND_DEST);
        String appName = null;

        BufferedReader reader = runCommandReader(cmd);
        if (reader == null) {
            log.error("getCurrentApplication(" + phyId + "): reader is null");
            return appName;
        }

        String line = null;
        // Example: port 1 gives _101, which must appear inside a reply token for it to match.
        String phyIdName = "_" + getPhyIdName(phyId);

        /*!
        *  Response for cmsend get_apps, you need to parse the response and
        *  identify the application running on the given phyId
        *  {'app': 'TermEth100L2Traffic_101:Running(Job)', ...}
        */
        try {
            while ((line = reader.readLine()) != null) {
                log.debug("line:" + line);
                // Splits on spaces and commas and returns the first token containing "_10<phyId>",
                // without quotes, braces and the state suffix after ':'.
                String[] response = line.split("[ ,]+");
                for (String resp : response) {
                    if (resp.contains(phyIdName)) {
                        // Example: the token 'TermEth100L2Traffic_101:Running(Job)' loses its
                        // quotes and is cut at the colon, giving TermEth100L2Traffic_101.
                        appName = resp.replaceAll("[{}'\"]", "").split(":")[0];
                        break;
                    }
                }
                if (appName != null) {
                    break;
                }
            }
        } catch (Exception e) {
            log.error("getCurrentApplication(" + phyId + "): Fail to parse cmsend response: " + e.getMessage());
        }
        // appName stays null when the command fails, no token matches or reading the output fails.
        log.info("getCurrentApplication(" + phyId + "): running app=" + appName + ", phyIdName=" + phyIdName);

        return appName;
    }

    private static String getPhyIdName(int phyId) {
        // Example: 1 gives 101, the port suffix used in application names after an underscore.
        return String.format("10%d", phyId);
    }

    /*
     * APIs for accessing CLI
     */
    private static BufferedReader runCommandReader(String command) {
        return runCommandReader(command, false);
    }

    private static BufferedReader runCommandReader(String command, boolean wait) {
        // An empty command returns null, which every caller treats as a failure.
        if (command.isEmpty()) {
            return null;
        }

        log.info("runCommand:" + command);

        // Splitting on single spaces means no argument can contain a space, and consecutive spaces
        // produce empty arguments.
        List<String> cmd = Arrays.asList(command.split(" "));
        return runCommandListReader(cmd, wait);
    }

    private static BufferedReader runCommandListReader(List<String> cmd) {
        return runCommandListReader(cmd, false);
    }

    private static BufferedReader runCommandListReader(List<String> cmd, boolean noWait) {
        BufferedReader reader = null;

        ProcessBuilder procBuilder = new ProcessBuilder(cmd);
        // Error output is merged into the same stream, so a reader's first line may be an error
        // message rather than a reply.
        procBuilder.redirectErrorStream(true);

        try {
            Process proc = procBuilder.start();
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            // FIXME: need the solution how handle the running external process
            if (!noWait) {
                proc.waitFor();
            } else {
                log.info("runCommandListReader pass through");
            }
        } catch (Exception e) {
            // Any start or wait failure yields null rather than an exception, and the message of
            // the cause is logged when there is one.
            reader = null;
            String msg = e.getCause() == null ? e.getMessage() : e.getCause().getMessage();
            log.error("==== command failed: " + msg);
        }

        return reader;
    }
}
