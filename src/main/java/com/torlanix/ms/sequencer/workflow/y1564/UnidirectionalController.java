/*
 * Drives a pair of test engines so that traffic flows one way, from one engine to the other.
 * start() initializes and configures both engines, clears their stats, waits, and then starts the
 * receiver before the transmitter. It also records the transmitting engine in trafficOriginator,
 * which stopTraffic() later reads and stop() clears. The result, stats and throughput methods
 * choose an engine from the originator passed by the caller. Engine failures are logged and
 * rethrown as WorkflowAbortedException carrying the workflow id.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.util.List;

import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamResults;
import jdsu.vts.shared.transferobjects.EngineTrafficDirection;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;

public class UnidirectionalController implements Controller
{
  private static final WorkflowLogger infoLog = WorkflowLogger.getLogger("UnidirectionalController");

  private TestEngine testEngineA;
  private TestEngine testEngineB;
  private String     workflowId;

  /**
   * Set only by start() and cleared by stop(); while it is null, stopTraffic() goes to engine B.
   */
  private EngineTrafficOriginator trafficOriginator; // engine currently transmitting traffic


  public UnidirectionalController(TestEngine testEngineA, TestEngine testEngineB, String workflowId) throws ResourceInitializationException
  {
	  infoLog.info("===>UnidirectionalController()");
    this.testEngineA = testEngineA;
    this.testEngineB = testEngineB;
    this.workflowId  = workflowId;
    trafficOriginator = null;
  }



  @Override
  public void start(EngineTrafficDirection trafficDir, List<TestStreamConfiguration> streamsToRun, Y1564Workflow workflow) throws WorkflowAbortedException
  {
	  infoLog.info("===>UnidirectionalController.start() starting streams=" + streamsToRun.size()+"\n");
	  try
    {
      // Every direction except ENGINE_A_TO_ENGINE_B makes engine B the originator, including
      // directions that are rejected further down.
      if (trafficDir == EngineTrafficDirection.ENGINE_A_TO_ENGINE_B)
    	  trafficOriginator = EngineTrafficOriginator.ENGINE_A;
      else
    	  trafficOriginator = EngineTrafficOriginator.ENGINE_B;

      // Prep EngineA; both tests exist before either is configured, as an L2 engine reads its
      // peer's MAC from the peer's test.
	infoLog.info( "trafficOrig set -- testEngineA.initialize");
      // Each engine is given the stream count so it can size itself before configureTraffic passes
      // it the full stream list and its peer.
      testEngineA.initialize(streamsToRun.size(), workflow);
	infoLog.info( "trafficOrig set -- testEngineB.initialize");
      testEngineB.initialize(streamsToRun.size(), workflow);
      testEngineA.configureTraffic(new TestEngineConfiguration(testEngineB, trafficOriginator, streamsToRun));
      infoLog.info( "trafficOrig config -- testEngineA.configureTraffic");

      // Prep EngineB
      testEngineB.configureTraffic(new TestEngineConfiguration(testEngineA, trafficOriginator, streamsToRun));
      infoLog.info( "trafficOrig config -- testEngineB.configureTraffic");
      
	infoLog.info( "trafficOrig clear -- testEngineA.clearStats");
	// Stats are cleared after both engines are configured, so the counts read later start from
	// zero for this run.
	testEngineA.clearStats();
	infoLog.info( "trafficOrig clear -- testEngineB.clearStats");
	testEngineB.clearStats();
      // Having finished prepping both test engines let's start traffic
	int sleepTime=2000;
	// One stream waits 2000 ms; any other count waits 500 ms per stream, so 4 streams wait 2000
	// ms, 10 wait 5000 ms and an empty list waits 0 ms.
	if ( streamsToRun.size() != 1 ) 
		sleepTime = streamsToRun.size()*500;    // generally half a second per stream. 
	Thread.sleep( sleepTime );
	infoLog.info("engines stats cleared\n");
	
      if (trafficDir == EngineTrafficDirection.ENGINE_A_TO_ENGINE_B)
      {
    	  infoLog.info("A to B\n");
    	  // The receiving engine is started before the transmitting one, so it is already
    	  // receiving when the first frames are sent.
    	  testEngineB.startReceivingTraffic();
    	  testEngineA.startTraffic();
      }
      else if (trafficDir == EngineTrafficDirection.ENGINE_B_TO_ENGINE_A)
      {
    	  infoLog.info("B to A\n");
    	  testEngineA.startReceivingTraffic();
    	  testEngineB.startTraffic();
      }
      else
      {
    	  // Directions such as LOOPBACK_ENGINE_A or CONCURRENT_BIDIRECTIONAL end here, after both
    	  // engines have already been initialized, configured and cleared.
    	  infoLog.error("workflowId=" + workflowId + "ERROR: Unsupported traffic direction: " + trafficDir.toString());
        throw new WorkflowAbortedException(workflowId, "Unsupported traffic direction: " + trafficDir.toString());
      }
    }
    catch (TestEngineFailureException e)
    {
      infoLog.error("ERROR: UnidirectionalController.start() -- workflowId=" + workflowId, e);
      throw new WorkflowAbortedException(workflowId, e.getMessage());
    } catch (InterruptedException e) {
      // Sets the thread's interrupt flag again so that callers further up can still see the
      // interruption after it is wrapped as a workflow abort.
      Thread.currentThread().interrupt();
      infoLog.error("ERROR: UnidirectionalController.start() interrupted -- workflowId=" + workflowId, e);
      throw new WorkflowAbortedException(workflowId, "Interrupted before traffic start");
	}
  }

  @Override
  public void secondarySetupVlans(TestStreamConfiguration streamsToRun, Y1564Workflow workflow) throws WorkflowAbortedException
  {
	  infoLog.info("===>UnidirectionalController.secondarySetupVlans \n");
	  try
	    {
		// Only engine B receives the secondary VLAN setup.
		testEngineB.secondarySetupVlans(streamsToRun, workflow);
	    }
	    catch (TestEngineFailureException e)
	    {
	      infoLog.error("ERROR: UnidirectionalController.secondarySetupVlans() -- workflowId=" + workflowId, e);
	      throw new WorkflowAbortedException(workflowId, e.getMessage());
	    }
  }

  @Override
  public void stop(boolean waitForRxStats) throws WorkflowAbortedException
  {
	  // Only forgets the originator; the engines keep running until stopTraffic() and cleanUp()
	  // are called.
	  infoLog.info("===>UnidirectionalController.stop() stopping\n");
    // Test engines are not stopped here.
    trafficOriginator = null;
  }

  @Override
  public void stopTraffic() throws WorkflowAbortedException
  {
	  infoLog.info("===>UnidirectionalController.stop() Turn Off Transmit\n");
    try
    {
      // Uses the originator that start() recorded, so this has to be called before stop() clears
      // it; otherwise engine B is stopped.
      if (trafficOriginator == EngineTrafficOriginator.ENGINE_A)
        testEngineA.stopTraffic();
      else
        testEngineB.stopTraffic();
    }
    catch (TestEngineFailureException e)
    {
    	infoLog.error("workflowId=" + workflowId, e);
      throw new WorkflowAbortedException(workflowId, e.getMessage());
    }
  }

  @Override
  public void cleanUp() throws WorkflowAbortedException
  {
	  infoLog.info("===>UnidirectionalController.clearnUp() destroying\n");

    try
    {
      // Both engines stop receiving before either one is destroyed. If any call fails, the calls
      // after it are skipped and the failure becomes a WorkflowAbortedException.
      testEngineA.stopReceivingTraffic();
      testEngineB.stopReceivingTraffic();
      testEngineA.destroy();
      testEngineB.destroy();
    }
    catch (TestEngineFailureException e)
    {
    	infoLog.error("workflowId=" + workflowId, e);
      throw new WorkflowAbortedException(workflowId, e.getMessage());
    }

    infoLog.info("<===UnidirectionalController.clearnUp() destroyed\n");
  }

  @Override
  public String getLatestMessage()
  {
    return "";
  }

  @Override
  public EngineStreamResults getTxResults(EngineTrafficOriginator trafficOriginator, int streamNumber) throws WorkflowAbortedException
  {
    infoLog.info("getTxResults() IN");
    try
    {
      // Routes on the caller's originator argument, which shadows the field. Transmit results come
      // from the engine that sent the stream.
      if (trafficOriginator == EngineTrafficOriginator.ENGINE_A)
        return testEngineA.getResults(streamNumber);
      else
        return testEngineB.getResults(streamNumber);
    }
    catch (TestEngineFailureException e)
    {
    	infoLog.error("workflowId=" + workflowId, e);
      throw new WorkflowAbortedException(workflowId, e.getMessage());
    }
  }



  @Override
  public EngineStreamResults getRxResults(EngineTrafficOriginator trafficOriginator, int streamNumber) throws WorkflowAbortedException
  {
    infoLog.info("getRxResults() IN");
    try
    {
      // The mirror image of getTxResults: receive results come from the other engine, so ENGINE_A
      // reads engine B and any other value reads engine A.
      if (trafficOriginator == EngineTrafficOriginator.ENGINE_A)
        return testEngineB.getResults(streamNumber);
      else
        return testEngineA.getResults(streamNumber);
    }
    catch (TestEngineFailureException e)
    {
    	infoLog.error("workflowId=" + workflowId, e);
      throw new WorkflowAbortedException(workflowId, e.getMessage());
    }
  }



  @Override
  public EngineStats getStats(EngineTrafficOriginator trafficOriginator) throws WorkflowAbortedException
  {
    try
    {
      if (trafficOriginator == EngineTrafficOriginator.ENGINE_A)
      {
    	  infoLog.info("getStats() ENGINE_A");
        return testEngineA.getStats();
      }
      else
      {
    	  infoLog.info("getStats() ENGINE_B");
    	  return testEngineB.getStats();
      }
    }
    catch (TestEngineFailureException e)
    {
    	infoLog.error("workflowId=" + workflowId, e);
      throw new WorkflowAbortedException(workflowId, e.getMessage());
    }
  }



  @Override
  public void destroy()
  {
	  infoLog.info("UnidirectionalController.destroy()....");
    try
    {
      // Unlike the other methods, failures here are caught and not rethrown, so destroy() never
      // throws.
      testEngineA.releaseResources();
      testEngineB.releaseResources();
    }
    catch (Exception e)
    {
      // no-op
    }
  }



  @Override
  public void addThruputData(EngineTrafficOriginator trafficOriginator, int streamNumber, double curThruput) throws WorkflowAbortedException
  {
    try
    {
      // Throughput samples are stored on the originating engine and catch every Exception, not
      // only TestEngineFailureException.
      if (trafficOriginator == EngineTrafficOriginator.ENGINE_A)
        testEngineA.addThruputData(streamNumber, curThruput);
      else
        testEngineB.addThruputData(streamNumber, curThruput);
    }
    catch (Exception e)
    {
    	infoLog.error("workflowId=" + workflowId, e);
      throw new WorkflowAbortedException(workflowId, e.getMessage());
    }
  }








  @Override
  public double getAvgThruput(EngineTrafficOriginator trafficOriginator, int streamNumber) throws WorkflowAbortedException
  {
    try
    {
      // Reads back what addThruputData stored on the same engine, using the same originator
      // routing.
      if (trafficOriginator == EngineTrafficOriginator.ENGINE_A)
        return testEngineA.getThruputData(streamNumber);
      else
        return testEngineB.getThruputData(streamNumber);
    }
    catch (Exception e)
    {
    	infoLog.error("workflowId=" + workflowId, e);
      throw new WorkflowAbortedException(workflowId, e.getMessage());
    }
  }
}
