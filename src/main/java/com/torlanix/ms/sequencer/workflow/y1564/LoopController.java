/*
 * Drives one traffic run through a single TestEngine for a looped test. start initializes and
 * configures the engine, optionally waits for transmit readiness, sends a loop-up to the remote
 * device, clears stats, then starts receiving and transmitting. stop halts traffic and loops down,
 * while cleanUp and destroy tear the engine down. The remoteLoopedUp flag is the state shared
 * between start and stop, so only one loop-up is sent until a loop-down clears it. Engine failures
 * and interruptions are logged with the workflow id and rethrown as WorkflowAbortedException,
 * except in destroy, which discards every exception.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.util.List;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamResults;
import jdsu.vts.shared.transferobjects.EngineTrafficDirection;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;

public class LoopController implements Controller 
{
    private TestEngine         testEngine;
    private String             workflowId;
    private String             latestMessage;
    private String             loopedDevice;
    /**
     * When true, start sends no loop-up and leaves latestMessage alone; remoteLoopedUp then never
     * becomes true, so stop never loops down either.
     */
    private boolean            suppressLoopCommands;
    /**
     * True from a successful loop-up in start until the loop-down in stop, so repeated start calls
     * without a loop-down do not send a second loop-up.
     */
    private boolean			   remoteLoopedUp;
    /**
     * Only ever assigned false, so stop's loop-down condition reduces to remoteLoopedUp and
     * loopDownFlag has no effect.
     */
    private boolean			   enableLoopOptimization;
    /**
     * Both markers are compared case-insensitively with the engine's txReady value.
     */
    private final String NO_STR = "NO";
    private final String YES_STR = "YES";
	 
    private static final WorkflowLogger infoLog = WorkflowLogger.getLogger ("LoopController");
    
    public LoopController (TestEngine testEngine, String workflowId, boolean suppressLoopCommands)
    {
    	this.testEngine = testEngine;
        this.workflowId = workflowId;
        latestMessage = "";
        loopedDevice = "";
        this.suppressLoopCommands = suppressLoopCommands;
        remoteLoopedUp = false;
        enableLoopOptimization = false;

        infoLog.info ("constructor created LoopController\n");
    } /* constructor */

    public void start (EngineTrafficDirection direction, List<TestStreamConfiguration> streamsToRun, 
    		Y1564Workflow workflow) throws WorkflowAbortedException
    {
        infoLog.info ("===>LoopController.start() starting\n");

        try 
        {
        	// The engine must be initialized before traffic is configured; all streams are
        	// configured with ENGINE_A as the originator.
        	testEngine.initialize (streamsToRun.size(), workflow);
        	TestEngineConfiguration engineConfig = 
        			new TestEngineConfiguration (testEngine, EngineTrafficOriginator.ENGINE_A, streamsToRun);
        	testEngine.configureTraffic (engineConfig);

        	if (!suppressLoopCommands) 
        	{
        		if (!remoteLoopedUp)
        		{
        			// For any layer other than L2, txReady is polled once a second for up to 30
        			// tries before the loop-up; L2 gets a fixed 5 s wait instead.
        			if (testEngine.getLayerSetting() != CreateEngineTest.Layer.L2) 
        			{
        				infoLog.info ("Waiting for an ARP before sending the LoopUp...\n");

        				int MAX_RETRY_COUNT = 30;
        				String txReadyStr = NO_STR;
        				int numTries = 0;
        				while (!txReadyStr.equalsIgnoreCase(YES_STR) && numTries < MAX_RETRY_COUNT) 
        				{
        					Thread.sleep(1000);
        					// A getStats failure escapes as WorkflowAbortedException directly, and
        					// a null result aborts at once instead of counting as a failed try.
        					EngineStats engStats = getStats(EngineTrafficOriginator.ENGINE_A);
        					if (engStats == null) 
        					{
        						String msg = "Could not query Engine";
        						infoLog.error ("workflowId=" + workflowId + " ERROR: " + msg);
        						throw new WorkflowAbortedException (workflowId, msg);
        					}
        					txReadyStr = engStats.getTxReady();
        					infoLog.info("txReady " + engStats.getTxReady() +"\n");
        					numTries++;
        				}
        				// If the engine is still not ready after the last poll, the run is ended.
        				if (!txReadyStr.equalsIgnoreCase(YES_STR)) 
        				{
        					String msg = "Transmit isn't ready";
        					infoLog.error ("workflowId=" + workflowId + " ERROR: " + msg);
        					throw new WorkflowAbortedException (workflowId, msg);
        				}
        				// Each loop pass sleeps 1 s before polling, so numTries is roughly the
        				// number of seconds waited.
        				infoLog.info("workflowId=" + workflowId + " Transmit ready in " + numTries + "sec");
        			} 
        			else
        			{
        				Thread.sleep(5000);
        			}

        			infoLog.info ("Sending the LoopUp...\n");
        			testEngine.loopUp();
        		    // Set only after loopUp returns; if loopUp throws, the flag stays false and
        		    // the next start tries again.
        		    remoteLoopedUp = true;	
        		}
        	} 

        	testEngine.clearStats();

        	// Worked values: 1 stream gives 2000 ms, 2 give 1000 ms, 4 give 2000 ms and 10 give
        	// 5000 ms, so a single stream waits longer than 500 ms.
        	int sleepTime = (streamsToRun.size() == 1) ? 2000 : 500 * streamsToRun.size();
        	// Sleep a little bit to give the remote time to loop up
        	Thread.sleep(sleepTime);   
           
            // Receiving starts before transmitting, so the receiver is already running when the
            // first frames are sent.
            testEngine.startReceivingTraffic();
            infoLog.info ("Tell TestEngine startTraffic\n"); 

            testEngine.startTraffic();

            if (!suppressLoopCommands)
            {
            	// Refreshed on every start while loop commands are enabled, even if the loop-up
            	// was skipped because the remote was already looped up; e.g. device "D1" gives
            	// "SUCCESS_LOOP_UP_D1".
            	loopedDevice = testEngine.getLoopedDeviceId();
            	latestMessage = "SUCCESS_LOOP_UP_" + loopedDevice;
            }
        } 
        catch  (TestEngineFailureException | InterruptedException e) 
        {
        	infoLog.error ("workflowId=" + workflowId, e);
        	throw new WorkflowAbortedException (workflowId, e.getMessage() );
        }
    }

    public void stop(boolean loopDownFlag) throws WorkflowAbortedException 
    {
        infoLog.info("===>LoopController.stop() stopping\n");

        try 
        {
            testEngine.stopTraffic();

            // The loop-down also resets loopedDevice and the flag, so the next start sends a fresh
            // loop-up.
            if (remoteLoopedUp && (!enableLoopOptimization || loopDownFlag)) 
            {
            	testEngine.loopDown();
            	latestMessage = "SUCCESS_LOOP_DOWN_" + loopedDevice;
                loopedDevice = "";
                remoteLoopedUp = false;
            }

            // The 1 s pause runs whether or not a loop-down was sent.
            Thread.sleep(1000);
        } 
        catch  (TestEngineFailureException | InterruptedException e) 
        {
        	infoLog.error ("workflowId=" + workflowId, e);
        	throw new WorkflowAbortedException (workflowId, e.getMessage() );
        }
    }

    /**
     * Stops transmission only; the loop state and latestMessage are left unchanged.
     */
    public void stopTraffic() throws WorkflowAbortedException 
    {
        infoLog.info("===>LoopController.stopTraffic() - Stop Transmitting\n");

        try 
        {
        	testEngine.stopTraffic();
        } 
        catch  (TestEngineFailureException e) 
        {
        	infoLog.error ("workflowId=" + workflowId, e);
        	throw new WorkflowAbortedException (workflowId, e.getMessage() );
        }
    }

    /**
     * Stops the receive side and then destroys the engine; this sends no loop-down and does not
     * call releaseResources, which only destroy does.
     */
    public void cleanUp() throws WorkflowAbortedException
    {
        infoLog.info("===>LoopController.cleanUp() destroying\n");

        try 
        {
        	testEngine.stopReceivingTraffic();
        	testEngine.destroy();
        } catch (TestEngineFailureException e) 
        {
        	infoLog.error ("workflowId=" + workflowId, e);
        	throw new WorkflowAbortedException (workflowId, e.getMessage() );
        }

        infoLog.info("<===LoopController.cleanUp() destroyed\n");
    }

    /**
     * Only logs; no VLAN setup happens in this controller.
     */
    public void secondarySetupVlans (TestStreamConfiguration streamConfig, Y1564Workflow workflow)
        throws WorkflowAbortedException 
    {
        infoLog.info("===>LoopController.secondarySetupVlans()\n");
    }

    /**
     * Empty until the first loop-up or loop-down sets a SUCCESS_ message.
     */
    public String getLatestMessage() 
    {
        return latestMessage;
    }

    public EngineStreamResults getTxResults(EngineTrafficOriginator trafficOriginator, int streamNum) throws WorkflowAbortedException 
    {
    	try 
    	{
    		return testEngine.getResults(streamNum);
    	} 
    	catch (TestEngineFailureException e) 
    	{
    		infoLog.error ("workflowId=" + workflowId, e);
    		throw new WorkflowAbortedException(workflowId, e.getMessage() );
    	}
    }

    /**
     * The originator is ignored here as in getTxResults, so both methods return the same engine
     * getResults call for the stream.
     */
    public EngineStreamResults getRxResults(EngineTrafficOriginator trafficOriginator, int streamNum) throws WorkflowAbortedException 
    {
    	try 
    	{
    		return testEngine.getResults (streamNum);
    	} 
    	catch (TestEngineFailureException e) 
    	{
    		infoLog.error ("workflowId=" + workflowId, e);
    		throw new WorkflowAbortedException (workflowId, e.getMessage() );
    	}
    }

    /**
     * The originator is ignored; a null return is checked by start's readiness loop.
     */
    public EngineStats getStats(EngineTrafficOriginator trafficOriginator) throws WorkflowAbortedException
    {
    	try 
    	{
    		return testEngine.getStats();
    	} 
    	catch (TestEngineFailureException e) 
    	{
    		infoLog.error ("workflowId=" + workflowId, e);
    		throw new WorkflowAbortedException (workflowId, e.getMessage() );
    	}
    } // getStats

    /**
     * Any exception from releaseResources is discarded, so this call never fails.
     */
    public void destroy()
    {
        infoLog.info ("LoopController.destroy()....");

        try 
        {
        	testEngine.releaseResources();
        } 
        catch (Exception e) { }
    }

    /**
     * Catches any Exception, not only engine failures, and converts it to a workflow abort.
     */
    public void addThruputData(EngineTrafficOriginator trafficOriginator, int streamNum, double curThruput) throws WorkflowAbortedException {
        try 
        {
        	testEngine.addThruputData (streamNum, curThruput);
        } 
        catch (Exception e) 
        {
        	infoLog.error ("workflowId=" + workflowId, e);
        	throw new WorkflowAbortedException(workflowId, e.getMessage() );
        }
    }

    /**
     * The originator is ignored; the value comes straight from the engine's getThruputData for the
     * stream.
     */
    public double getAvgThruput(EngineTrafficOriginator trafficOriginator, int streamNum) throws WorkflowAbortedException 
    {
    	try 
    	{
    		return testEngine.getThruputData(streamNum);
    	} 
    	catch (Exception e) 
    	{
    		infoLog.error ("workflowId=" + workflowId, e);
    		throw new WorkflowAbortedException(workflowId, e.getMessage() );
    	}
    }
} /* class LoopController */
