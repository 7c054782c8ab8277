/*
 * Hands out numbered test streams and TAM ports to running tests, one pair at a time, from a
 * single shared instance. The pools come from the tap list returned by Utils.getTaps(): stream
 * pairs 1..26 and TAM ports 27 and 28 go into a pool only when their tap entries are positive.
 * config() must run first; it rebuilds both pools and drops every running test whenever the app
 * name changes. allocate() moves the two lowest free numbers to a test id, release() returns them
 * and re-sorts the pool, and the getters read a test's first number back.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This internal class provides test id based allocate and release of resources for test streams.
 * This class also manages the TAM port resources for the Manual Mode group.
 * This class processes two sets of resources (test streams and TAM ports).
 * Resource is initiated in first test call. Later other test/info calls only check if 
 * test is belongs to same group. If not, then this resource manager cleared and than
 * calculate and collect available streams.  
 */
public class ResourceManager
{
    private static final int MAX_TEST_COUNT = 10;
    /**
     * Streams are numbered from 1, and stream n reads its tap from tapsList index n-1, so streams
     * 1..26 need tap entries 0..25.
     */
    private static final int START_STREAM_NUMBER = 1;
    private static final int MAX_STREAM_NUMBER = 26;
    /**
     * TAM ports 27 and 28 read tap entries 26 and 27, so the tap list must have at least 28
     * entries or config() throws IndexOutOfBoundsException.
     */
    private static final int START_TAM_PORT_NUMBER = 27;
    private static final int MAX_TAM_PORT_NUMBER = 28;
    /**
     * Created lazily by getInstance(); afterwards every caller shares the same pools and running
     * tests.
     */
    private static ResourceManager INSTANCE = null;
    private String info = "Initial info class";
    /**
     * Maps a test id to the numbers it holds, in allocation order; index 0 is the number returned
     * by allocate() and read by getDs1Number() and getTAPNum().
     */
    private Map<Integer, List<Integer>> runningTests = new HashMap<Integer, List<Integer>>();
    /**
     * Free stream numbers, kept ascending so allocate() always takes the lowest pair.
     */
    private List<Integer> availableStreams = new ArrayList<Integer>();
    private String appName;
    /**
     * Number of TAM pairs found usable by config(), 0 or 1 since only port pair 27/28 exists;
     * getAvailableTapCount(true) reports -1 when it is 0.
     */
    private int manualTestCount;
    private int autoTestCount;
    private String taps;
    /**
     * Tap values as strings, parsed once in the constructor and never refreshed, so later tap
     * changes need a new instance.
     */
    private List<String> tapsList;
    private int maxTAMPortCounts;
    private int startTAMPortNumber;
    private List<Integer> availableTAMPorts = new ArrayList<Integer>();

    private static final Logger infoLog = LoggerFactory.getLogger(ResourceManager.class);

    /**
     * The empty appName makes the first config() call always rebuild the pools.
     */
    private ResourceManager()
    {
        appName = "";
        availableStreams.clear();
        availableTAMPorts.clear();
        runningTests.clear();
        taps = Utils.getTaps().toLowerCase();
        tapsList = new ArrayList<String>();
        convertTapsToList();

        infoLog.info("constructor created ResourceManager");
    }

    /**
     * Creates the instance on the first call only; later calls return it unchanged.
     */
    public static ResourceManager getInstance()
    {
        if (INSTANCE == null) {
            INSTANCE = new ResourceManager();
        }
        return INSTANCE;
    }

    /**
     * 
     * @param newAppName
     * @return true if first test should start
     */
    public synchronized boolean config(String newAppName)
    {
        infoLog.info("ResourceManager::config: newAppName=" + newAppName + ", appName=" + appName);
        boolean firstTest = false;
        // Rebuild happens on the first call or on a different app name (case ignored); the same
        // name again returns false and keeps all running tests.
        if (appName.isEmpty() || !appName.equalsIgnoreCase(newAppName)) {
            infoLog.info("config: start");
            if (runningTests.size() > 0) {
                infoLog.info("config: clear runningTests size=" + runningTests.size());
                int testId;
                String runningTestIds = "";
                // iterate over a copy, release() removes entries from runningTests
                for (Map.Entry<Integer, List<Integer>> data : new ArrayList<Map.Entry<Integer, List<Integer>>>(runningTests.entrySet())) {
                    testId = data.getKey();
                    if (!runningTestIds.isEmpty()) {
                        runningTestIds += ", ";
                    }
                    runningTestIds += Integer.toString(testId);
                    // The pool for a test is chosen from its first number: 26 or below goes back
                    // to the stream pool, above 26 to the TAM pool.
                    if (runningTests.get(testId).get(0) <= MAX_STREAM_NUMBER) {
                        release(testId, false);
                    } else {
                        release(testId, true);
                    }
                }
                infoLog.info("config: ERROR: running test ids=" + runningTestIds);
            }
            if (availableTAMPorts.size() > 0) {
                infoLog.info("config: clear availableTAMPorts size=" + availableTAMPorts.size());
                availableTAMPorts.clear();
            }
            manualTestCount = 0;
            int oddTap, evenTap;
            // Runs only for i = 27: if tap entry 26 is positive, ports 27 and 28 both become free;
            // entry 27 is read but not tested.
            for (int i = START_TAM_PORT_NUMBER; i < MAX_TAM_PORT_NUMBER; i += 2) {
                oddTap = Integer.valueOf(tapsList.get(i - 1));
                evenTap = Integer.valueOf(tapsList.get(i));
                if (oddTap > 0) {
                    availableTAMPorts.add(i);
                    availableTAMPorts.add(i + 1);
                    ++manualTestCount;
                }
            }
            infoLog.info("config: TAM availableTAMPort=" + availableTAMPorts);
            if (availableStreams.size() > 0) {
                infoLog.info("config: clear availableStreams size=" + availableStreams.size());
                availableStreams.clear();
            }
            autoTestCount = 0;
            // Walks pairs (1,2), (3,4) ... (25,26) and keeps a pair only if both taps are
            // positive; e.g. taps 5,6,0,8 give [1,2] only, since pair (3,4) has a zero.
            for (int i = START_STREAM_NUMBER; i < MAX_STREAM_NUMBER; i += 2) {
                oddTap = Integer.valueOf(tapsList.get(i - 1));
                evenTap = Integer.valueOf(tapsList.get(i));
                if (oddTap > 0 && evenTap > 0) {
                    availableStreams.add(i);
                    availableStreams.add(i + 1);
                    ++autoTestCount;
                    // Caps the stream pool at 10 pairs (20 streams) even when more of the 13 pairs
                    // qualify.
                    if (autoTestCount == MAX_TEST_COUNT) {
                        break;
                    }
                }
            }
            infoLog.info("config: STREAM availableStreams=" + availableStreams);
            appName = newAppName;
            firstTest = true;
        }
        infoLog.info("ResourceManager::config: firstTest=" + firstTest + ", appName=" + appName);
        return firstTest;
    }

    /**
     * 
     * @param testId
     * @param tamMode
     * @return -1 for failure and ds1Num for success
     */
    public synchronized int allocate(int testId, boolean tamMode)
    {
        // Takes the two lowest numbers from the chosen pool and returns the first, or -1 with
        // nothing changed when fewer than two are free; e.g. pool [3,4,7,8] gives test 9 the list
        // [3,4], returns 3 and leaves [7,8].
        infoLog.info("ResourceManager::allocate: testId=" + testId);
        int streamNum1 = -1, streamNum2 = -1;
        List<Integer> availableList = availableStreams;

        if (tamMode) {
            availableList = availableTAMPorts;
            infoLog.debug("allocate: TAM availableTAMPort=" + availableTAMPorts);
        }
        infoLog.debug("allocate: availableList=" + availableList);
        if (available(availableList) >= 2) {
            infoLog.info("allocate: available=" + available(availableList));
            streamNum1 = availableList.remove(0);
            streamNum2 = availableList.remove(0);
            /* create a new set and add stream numbers */
            if (!runningTests.containsKey(testId)) {
                runningTests.put(testId, new ArrayList<Integer>());
                infoLog.info("allocate: new set added");
            }
            runningTests.get(testId).add(streamNum1);
            runningTests.get(testId).add(streamNum2);

            infoLog.info("allocate: testId=" + testId + ", availableList=" + availableList);
        }
        infoLog.info("ResourceManager::allocate: streamNum1=" + streamNum1 + ", streamNum2="
                + streamNum2 + ", available=" + available(availableList));

        return streamNum1;
    }

    /**
     * 
     * @param testId
     * @param tamMode
     * @return number of released streams; 0 means testId not found
     */
    public synchronized int release(int testId, boolean tamMode)
    {
        // Numbers go to the pool picked by tamMode, not by their value, so the caller must pass
        // the mode used in allocate(); returns 0 and changes nothing for an unknown id.
        infoLog.info("ResourceManager::release: testId=" + testId);
        List<Integer> availableList = availableStreams;

        if(tamMode){
            availableList = availableTAMPorts;
        }
        int releaseStreams = 0;
        boolean found = runningTests.containsKey(testId);
        if (found) {
            infoLog.info("release: found");
            int streamNum;
            List<Integer> data = runningTests.get(testId);
            for (Iterator<Integer> integer = data.iterator(); integer.hasNext();) {
                streamNum = integer.next();
                infoLog.info("release: streamNum=" + streamNum);
                availableList.add(streamNum);
                releaseStreams++;
            }
            runningTests.get(testId).clear();
            runningTests.remove(testId);
            // Re-sorting keeps the pool ascending so allocate() still picks the lowest pair after
            // out-of-order releases.
            Collections.sort(availableList);
            infoLog.info("release: availableList=" + availableList);
        }
        infoLog.info("ResourceManager::release: testId=" + testId + ", released streams="
                + releaseStreams + ", available=" + available(availableList));
        return releaseStreams;
    }

    private int available(List<Integer> availableList)
    {
        infoLog.info("ResourceManager::available: size=" + availableList.size());
        return availableList.size();
    }

    /**
     * Integer.valueOf throws NumberFormatException when the id part of the workflow id is not a
     * decimal integer.
     */
    private int getTestIdFromWorkflowId(String flowId)
    {
        infoLog.info("ResourceManager::getDs1Number: flowId=" + flowId);
        String testIdStr = Utils.getTestIdFromWorkflowId(flowId);
        return Integer.valueOf(testIdStr);
    }

    /*
     * returns ds1Number
     */
    public int getDs1Number(String flowId)
    {
        infoLog.info("ResourceManager::getDs1Number: flowId=" + flowId);
        int testId = getTestIdFromWorkflowId(flowId);
        int ds1Number = -1;
        // Returns the test's first allocated number, or -1 when the test holds nothing.
        boolean found = runningTests.containsKey(testId);
        if (found) {
            List<Integer> data = runningTests.get(testId);
            ds1Number = data.get(0);
        }
        infoLog.info("ResourceManager::getDs1Number: ds1Number=" + ds1Number + ", for testId="
                + testId);
        return ds1Number;
    }

    public int getTAPNum(int testId)
    {
        infoLog.info("ResourceManager::getTAPNum: testId=" + testId);
        String tapNum = "-1";
        int streamNum = -1;
        // Maps the test's first number n to tap entry n-1; e.g. stream 3 reads tapsList.get(2). An
        // unknown test returns -1.
        boolean found = runningTests.containsKey(testId);
        if (found) {
            List<Integer> data = runningTests.get(testId);
            streamNum = data.get(0);
            if (streamNum > 0) {
                int index = streamNum - 1;
                tapNum = tapsList.get(index);
                infoLog.info("getTestPortNum: streamNum=" + streamNum + ", tapNum=" + tapNum);
            }
        }
        infoLog.info("ResourceManager::getTAPNum: tapNum=" + tapNum + ", for testId=" + testId);
        return Integer.valueOf(tapNum);
    }

    /*
     * returns tapNum
     */
    public int getTAPNum(String flowId)
    {
        infoLog.info("ResourceManager::getTAPNum: flowId=" + flowId);
        int testId = getTestIdFromWorkflowId(flowId);
        return getTAPNum(testId);
    }

    /**
     * Removes brackets, quotes and commas and splits on whitespace; e.g. "['5', '6']" becomes
     * ["5", "6"].
     */
    private void convertTapsToList()
    {
        infoLog.info("ResourceManager::convertTapsToList taps=" + taps);
        String s1 = taps.replace("[", "");
        String s2 = s1.replace("'", "");
        String s3 = s2.replace("]", "");
        // Commas are deleted, not replaced, so entries must also be separated by spaces; "[5,6]"
        // would become the single token "56".
        String s4 = s3.replace(",", "");
        StringTokenizer st = new StringTokenizer(s4);
        while (st.hasMoreTokens()) {
            tapsList.add(st.nextToken());
        }
        infoLog.info("ResourceManager::convertTapsToList tapsList=" + tapsList);
    }

    /*
     * 0 or more success, -1 failure
     */
    public synchronized int getAvailableTapCount(boolean tamMode)
    {
        // With no test running the result is 1 whatever the pools hold, so a first test is always
        // allowed to start.
        if (runningTests.size() == 0) {
            infoLog.info("getAvailableTapCount: test is not running");
            return 1;
        }
        int count = -1;
        // Returns -1 when config() found no usable pair for the requested mode, otherwise the
        // number of free numbers, which is twice the free pairs.
        if (tamMode) {
            if (manualTestCount > 0) {
                count = availableTAMPorts.size();
            }
        } else {
            if (autoTestCount > 0) {
                count = availableStreams.size();
            }
        }
        infoLog.info("getAvailableTapCount: available taps=" + count);
        return count;
    }
}
