/*
 * Drives a REST test engine through a DS1 bit-error-rate test over SONET by building resource
 * paths from the test id and a DS1 number and passing them to the inherited send, getStats and
 * delete helpers. A caller creates the test, allocates DS1 configurations, then reads stats, loops
 * a DS1 up or down, injects errors and finally deletes the test. Looping, clearing, deleting and
 * each single injection request run while holding this instance's lock, so they never interleave
 * with each other. Once deleteTest sets testId to zero, the guarded actions return without sending
 * anything.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineL1BertDs1Action;
import jdsu.vts.shared.transferobjects.EngineL1BertDs1Configuration;
import jdsu.vts.shared.transferobjects.EngineL1BertDs1LoopState;
import jdsu.vts.shared.transferobjects.EngineL1BertDs1Stats;
import jdsu.vts.shared.transferobjects.EngineL1BertResults;
import jdsu.vts.shared.transferobjects.EngineL1BertSonetStats;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BertEngine extends L1BertEngineBase {
    private static final Logger log = LoggerFactory.getLogger(BertEngine.class);

    private static final String DATA_TEST_BASE_URL = "/data/testengine:tests";
    private static final String DATA_SONET_BASE_URL = "/data/testengine:sonet";
    private static final String OPER_SONET_BASE_URL = "/operations/testengine:sonet";

    /**
     * Holds the testId while a loop_up is recorded as active and 0 otherwise, so loop can skip a
     * repeated loop_up or a loop_down with nothing to undo.
     */
    private int loopTestId = 0;

    public BertEngine(String engineHttpAddr, int engineHttpPort, String testIdStr) {
        super(engineHttpAddr, engineHttpPort, testIdStr);
        baseUrl = "http://" + engineHttpAddr + ":" + engineHttpPort + "/restconf";
    }

    /**
     * POST /data/testengine:tests/configs
     * 
     * @throws TestEngineFailureException
     */
    public void createTest(String appName, CreateEngineTest.Layer layer) throws TestEngineFailureException {
        log.debug("createTest() IN");
        // The request body carries the layer and the inherited numeric testId, with the app name
        // set before posting.
        CreateEngineTest test = new CreateEngineTest(layer, testId);
        test.setApp(appName);
        String url = DATA_TEST_BASE_URL + "/configs";
        send("POST", url, test);
        return;
    }

    /**
     * PUT /data/testengine:sonet/test=?/configs
     * @param configs
     * @throws TestEngineFailureException
     */
    public void allocateDs1(EngineL1BertDs1Configuration[] configs)
            throws TestEngineFailureException {
        log.debug("allocateDs1() IN");
        // The whole configs array goes out as one PUT body; the path uses the string form
        // testIdStr, while the guards elsewhere check the numeric testId.
        String url = DATA_SONET_BASE_URL + "/test=" + testIdStr + "/configs";
        send("PUT", url, configs);
        return;
    }

    /**
     * GET /data/testengine:sonet/test=?/stats
     * @throws TestEngineFailureException
     */
    public EngineL1BertSonetStats getSonetStats() throws TestEngineFailureException {
        log.debug("getSonetStats() IN");
        String url = DATA_SONET_BASE_URL + "/test=" + testIdStr + "/stats";
        return getStats(url, EngineL1BertSonetStats.class);
    }

    /**
     * Returns the stats entry of the given ds1 from the test's ds1stats.
     * @param ds1
     * @throws TestEngineFailureException
     */
    public EngineL1BertDs1Stats getDs1Stats(int ds1) throws TestEngineFailureException {
        log.debug("getDs1Stats() IN");
        // Each lookup performs a full ds1stats GET and then searches the returned array.
        EngineL1BertResults status = getResults();
        EngineL1BertDs1Stats[] ds1Stats = status.getDs1Stats();
        // A linear scan by DS1 number: with entries for DS1 3, 5 and 7, a request for 5 stops at
        // index 1; if nothing matches, index ends at the array length and the access below throws
        // ArrayIndexOutOfBoundsException instead of returning null.
        int index = 0;
        for (EngineL1BertDs1Stats stats : ds1Stats) {
            if (stats.getDs1() == ds1)
                break;
            index++;
        }
        return ds1Stats[index];
    }

    public EngineL1BertResults getResults() throws TestEngineFailureException {
        log.debug("getResults() IN");
        String url = DATA_SONET_BASE_URL + "/test=" + testIdStr + "/ds1stats";
        return getStats(url, EngineL1BertResults.class);
    }

    /**
     * /data/testengine:sonet/test=?/ds1=?/loopstate GET
     * @param ds1
     * @throws TestEngineFailureException
     */
    public EngineL1BertDs1LoopState getLoopState(int ds1) throws TestEngineFailureException {
        log.debug("getLoopState() IN");
        String url = DATA_SONET_BASE_URL + "/test=" + testIdStr + "/ds1=" + ds1 + "/loopstate";
        return getStats(url, EngineL1BertDs1LoopState.class);
    }

    /**
     * POST /operations/testengine:sonet/test=?/ds1=?/action
     * @param ds1
     * @param action
     * @throws TestEngineFailureException
     */
    public void loop(int ds1, EngineL1BertDs1Action action)
            throws TestEngineFailureException {

        String loopType = action.getAction();
        // Any action string other than exactly "loop_up" is treated as a loop-down, both by the
        // guards below and by the value later stored in loopTestId.
        Boolean isLoopUp = loopType.equals("loop_up");
        
        synchronized (this) {
            if (testId == 0) {
                log.info("No need to run, testId=0");
                return;
            }
            
            // A loop_up is skipped when one is already recorded, and a loop_down is skipped when
            // none is recorded.
            if (isLoopUp && loopTestId != 0) {
                log.info("No need to run, loopTestId=" + loopTestId + " for loop_up");
                return;
            } else if ((isLoopUp == false) && (loopTestId == 0)) {
                log.info("No need to run, loopTestId=0 for loop_down");
                return;
            }
            
            String url = OPER_SONET_BASE_URL + "/test=" + testIdStr + "/ds1=" + ds1 + "/action";
            send("POST", url, action);
            
            // sleep 5s
            try {
                // Gives the engine 5 s before the first status read; an interruption is ignored
                // and only shortens the wait.
                Thread.sleep(5000);
            } catch(Exception e) {
            }
            
            // Check status up to 3 times
            final int MAX_TRY_COUNT = 3;
            int checkCount = 0;
            // Up to three status reads, each pending status followed by another 5 s sleep, so the
            // worst case is about 5 + 3 × 5 = 20 s while holding the lock, blocking clearStats,
            // deleteTest and other loop calls meanwhile.
            while (checkCount < MAX_TRY_COUNT) {
                checkCount++;
                EngineL1BertDs1LoopState state = getLoopState(ds1); 
                EngineL1BertDs1LoopState.Status status = state.getStatus();
                if (status == EngineL1BertDs1LoopState.Status.LOOP_UP_SUCCESS || 
                        status == EngineL1BertDs1LoopState.Status.LOOP_DOWN_SUCCESS) {
                    log.info(loopType + " succeed, " + state.getMessage());
                    // Either success status counts; what is stored depends on the requested
                    // direction, testId after a loop_up and 0 after a loop_down.
                    loopTestId = isLoopUp? testId : 0;
                    return;
                } else if(status == EngineL1BertDs1LoopState.Status.NOTHING || 
                               status == EngineL1BertDs1LoopState.Status.LOOP_UP_START ||
                               status == EngineL1BertDs1LoopState.Status.LOOP_DOWN_START) {
                    log.warn(loopType + " continue.., " + state.getMessage());
                    try {
                        Thread.sleep(5000);
                    } catch(Exception e) {
                    }
                } else {
                    // Any other status is a failure and throws a message such as LOOP_UP_TIMEOUT
                    // right away; with debug flag 1 it is only logged and polling goes on, the
                    // failed read still using up one attempt.
                    log.error(loopType + " failed, " + state.getMessage());
                    if(L1BertProperties.getInstance().getDebugFlag() != 1) {
                        throw new TestEngineFailureException(loopType.toUpperCase() + "_" + "TIMEOUT");
                    }
                }
            }
            
            // Timed out: log and still record the loop state
            if(checkCount == MAX_TRY_COUNT) {
                log.error(loopType + " failed, check status timeout. checkCount=" + checkCount);
                loopTestId = isLoopUp? testId : 0;
            }
        }
    }
    
    public void injectError(int ds1, EngineL1BertDs1Action action)
            throws TestEngineFailureException {
        
        // Try up to 2 times
        final int MAX_TRY_COUNT = 2;
        // A TestEngineFailureException from the first attempt reruns the whole injectErrorOnce,
        // sync wait and stats clear included; the second failure is rethrown, and other exceptions
        // propagate at once.
        for(int i=0; i<MAX_TRY_COUNT; i++) {
            try {
                log.info("injectError: retry count=" + i);
                injectErrorOnce(ds1, action);
                // Succeeded, stop retrying
                break;
            } catch(TestEngineFailureException e) {
                if (i == MAX_TRY_COUNT-1) {
                    throw e;
                } else {
                    continue;
                }
            }
        }
    }
    
    public void injectErrorOnce(int ds1, EngineL1BertDs1Action action)
            throws TestEngineFailureException {
        
        // With no test the injection is skipped without any error.
        if (testId == 0) {
            log.info("No need to run, testIdStr=0");
            return;
        }
        
        String url = OPER_SONET_BASE_URL + "/test=" + testIdStr + "/ds1=" + ds1 + "/action";
        
        final int CRC_REQUESTS = 3;
        Boolean isCrcError = action.getType().equals("Crc");
        // A CRC injection sends three requests; any other type sends one, whose quantity is what
        // the received bit-error count is checked against.
        int requestCount = isCrcError ? CRC_REQUESTS : 1; 
        
        //Get DS1 stats and wait for frame sync and pattern sync up to 3 times, 
        //if we get sync success then break from this for-loop
        //if still fail for 3 times, then continue to inject error anyway 
        int injectErrorDelay = 5000; //Default delay 5s
        // A configured delay above zero replaces the 5000 ms default; zero or a negative value
        // keeps the default.
        int injectErrorConfigDelay = L1BertProperties.getInstance().getInjectErrorDelay();
        if (injectErrorConfigDelay > 0)
        {
            injectErrorDelay = injectErrorConfigDelay;
        }
        
        final int MAX_RESET_COUNT = 3;
        EngineL1BertDs1Stats ds1Stats;
        // Up to three rounds of sleep, clear and read, stopping once the summary shows a framed or
        // UNFR transmit plus pattern sync; without sync after three rounds injection proceeds
        // anyway, and the last clear zeroes the counters that the count check below compares.
        for(int i=0; i<MAX_RESET_COUNT; i++) {
            try {
                Thread.sleep(injectErrorDelay);
            } catch(Exception e) {
            }
            
            //Clear ds1 stats
            clearStats(ds1);
            
            ds1Stats = getDs1Stats(ds1);
            
            String txFrame = ds1Stats.getSummary().getTx_frame();
            int frameSync = ds1Stats.getSummary().getFrame_sync();
            if (txFrame.equals("UNFR") || (frameSync > 0)) {
                int patternSync = ds1Stats.getSummary().getPattern_sync();
                if (patternSync > 0) {
                    log.info("injectErrorOnce: " + txFrame + 
                             " frameSync=" + frameSync + " patternSync=" + patternSync + " Retry count=" + i);
                    break;
                } 
            }
        }
        
        for(int i=0; i<requestCount; i++) {
            // The lock is held only for each POST and released during the 3 s pause, so loop or
            // clearStats calls can run between injections.
            synchronized (this) {
                send("POST", url, action);
            }
            
            //There is waiting of 3s between injecting two errors.
            try {
                Thread.sleep(3000);
            } catch(Exception e) {
            }
        }
        
        // Get ds1 stats and compare received error count with requested count.
        ds1Stats = getDs1Stats(ds1);
        int receivedCount;
        int requestCount1;
        // For CRC the CRC error count must equal 3; otherwise logic bit errors must equal the
        // action quantity, so a quantity of 10 with 9 counted errors fails unless the debug flag
        // is 1.
        if (isCrcError) {
            receivedCount = ds1Stats.getErrors().getCrc().getErrors();
            requestCount1 = CRC_REQUESTS;
        } else {
            receivedCount = ds1Stats.getErrors().getLogic().getBit_errors();
            requestCount1 = action.getQuantity();
        }
        
        if (receivedCount != requestCount1) {
            log.error("injectErrorOnce: error count not equal. received count=" + receivedCount +
                      ", requested count=" + requestCount1);
            if(L1BertProperties.getInstance().getDebugFlag() != 1) {
                throw new TestEngineFailureException("Injected error count not equal. received count=" + receivedCount +
                        ", requested count=" + requestCount1);
            }
        }
        
    }
    
    public void clearStats(int ds1) throws TestEngineFailureException {
        String url = OPER_SONET_BASE_URL + "/test=" + testIdStr + "/ds1=" + ds1 + "/action";
        // The clear request carries only the "clear_stats" action, sent to the same action path
        // used for loops and injections.
        EngineL1BertDs1Action action = new EngineL1BertDs1Action();
        action.setAction("clear_stats");
        synchronized (this) {
            // Checked inside the lock, so a concurrent deleteTest either finishes first and the
            // clear is skipped, or runs after the clear is sent.
            if (testId == 0) {
                log.info("No need to run, testIdStr=0");
                return;
            }
            send("POST", url, action);
        }
    }

    public void destroy() {
        deleteTest();
    }
    
    /**
     * DELETE /data/testengine:tests/test=?
     */
    public void deleteTest() {
        synchronized (this) {
            if (testId == 0) {
                return;
            }
            String url = DATA_TEST_BASE_URL + "/test=" + testIdStr;
            // testId is zeroed only after the DELETE call returns, which makes any further
            // deleteTest, loop, clearStats or injectErrorOnce call a no-op.
            delete(url);
            testId = 0;
        }
    }
}
