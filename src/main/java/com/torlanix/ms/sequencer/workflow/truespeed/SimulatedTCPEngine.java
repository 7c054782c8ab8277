package com.torlanix.ms.sequencer.workflow.truespeed;

import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;
import com.torlanix.ms.sequencer.workflow.generic.L4Engine;
import com.torlanix.ms.sequencer.workflow.generic.L4EngineConfiguration;

import java.util.ArrayList;
import java.util.List;

import jdsu.vts.shared.transferobjects.EngineInfo;
import jdsu.vts.shared.transferobjects.EngineIperfResults;
import jdsu.vts.shared.transferobjects.EngineTCPResults;
import jdsu.vts.shared.transferobjects.SystemState;
import jdsu.vts.shared.transferobjects.VTSResultStateEnum;

/**
 * Simulated TCP engine that returns fixed results without
 * generating any real traffic.<p>
 */

public class SimulatedTCPEngine implements L4Engine
{
    /**
     * Running byte total. Each list call adds 1,000,000, so after three calls it is 3,000,000. All
     * four fields are reset only by startServer and startClient.
     */
    long totalTxBytes = 0;
    boolean isRunning = false;
    List<EngineTCPResults> allResults = new ArrayList<EngineTCPResults>();
    /**
     * Next sequence number to hand out. It starts at 0 after each start and advances only in the
     * list methods.
     */
    int sequenceNum = 0;
    
    /**************************************************************************
      Nothing to delete for the simulated Engine.
     **************************************************************************/
    public synchronized void delete()
    {}
    
    /**************************************************************************
      Get the host name of the simulated TCP Engine.
    
      @return localhost.
     **************************************************************************/
    public String getHostname()
    {
        return "localhost";
    }

    /**************************************************************************
      Starts the simulated engine and resets its counters and results.
      
      @param    engineConfig    L4EngineConfiguration
     **************************************************************************/
    public synchronized void startServer(L4EngineConfiguration engineConfig)
    {
        // Same reset as startClient, so either start clears the results of the previous run.
        totalTxBytes = 0; // default
        isRunning = true;
        allResults.clear();
        sequenceNum = 0;
    }
    
    /**************************************************************************
      Starts the simulated engine and resets its counters and results.
      
      @param    engineConfig    L4EngineConfiguration
     **************************************************************************/
    public synchronized void startClient(L4EngineConfiguration engineConfig)
    {
        totalTxBytes = 0; // default
        isRunning = true;
        allResults.clear();
        sequenceNum = 0;
    }
    
    /**************************************************************************
      Marks the simulated TCP Engine as stopped.
      
      @throws WorkflowAbortedException, InterruptedException
     *************************************************************************/
    public void stop() throws WorkflowAbortedException, InterruptedException
    {
        // Only clears the flag. Collected results and totals stay readable after stop and are then
        // reported as READY.
        isRunning = false;
    }
    
    /**************************************************************************
     * Returns true if a simulated TCP engine is running.  
     * 
     * @return true if the server or client simulated engine is running.
     *************************************************************************/
    public boolean isRunning()
    {
        return(isRunning);
    }
    
    /**************************************************************************
     * Returns true if a simulated TCP engine has failed. The simulated
     * engine never fails.
     * 
     * @return Always false.
     *************************************************************************/
    public boolean hasFailed()
    {
        // Initialize return value.
        boolean hasFailed = false;
        
        return(hasFailed);
    }
    
    /**************************************************************************
     * Returns immediately; the simulated engine is running as soon as it
     * has been started.
     **************************************************************************/
    public void waitForRunning() throws InterruptedException, WorkflowAbortedException
    {}
    
    /**************************************************************************
      Adds a new simulated result and returns all results collected since
      the engine was last started.
     
      @return The list of simulated results.
     **************************************************************************/
    public synchronized <T extends EngineIperfResults> List<T> getAllResults() 
    {
        // Every call appends one result, so the list grows by one per poll even when nothing is
        // running. The returned list is the engine's own list, not a copy, and later calls keep
        // adding to it.
        EngineTCPResults tcpResults = new EngineTCPResults();
        
        if(isRunning)
        {
            tcpResults.setState(VTSResultStateEnum.RUNNING);
        }
        else
        {
            tcpResults.setState(VTSResultStateEnum.READY);
        }
        
        // Throughput data
        tcpResults.setThroughputAvg(100.0f);
        tcpResults.setThroughputCur(100.0f);
        tcpResults.setThroughputPeak(100.0f);
        tcpResults.setCurrentTxBytes(1000000); // bytes
        
        // Totals accumulate across calls; the second call reports 2,000,000.
        totalTxBytes += tcpResults.getCurrentTxBytes();
        tcpResults.setTotalTxBytes(totalTxBytes);
        
        //RTD data not implemented yet
        tcpResults.setRtdAvg(10.0f);
        tcpResults.setRtdCur(10.0f);
        
        tcpResults.setMss(1460); // bytes
        tcpResults.setMtu(1500); // bytes
        tcpResults.setSequenceNumber(sequenceNum);
        sequenceNum++;
        
        allResults.add(tcpResults);
        
        return (List<T>) allResults;

    }
    
    /**************************************************************************
      Returns a single simulated result carrying the accumulated total bytes.
     
      @return The simulated result
     **************************************************************************/
    public synchronized <T extends EngineIperfResults> T getLatestResults()
    {
        // Builds a fresh result without touching the list, the total or the sequence number. The
        // state here is always READY, whatever isRunning holds.
        EngineTCPResults tcpResults = new EngineTCPResults();
        
        tcpResults.setState(VTSResultStateEnum.READY);
        
        // Throughput data
        tcpResults.setThroughputAvg(100.0f);
        tcpResults.setThroughputCur(100.0f);
        tcpResults.setThroughputPeak(100.0f);
        // Before any list call the total is still 0, so a fixed 1,000,000 is reported instead.
        // Either value stays above the MSS discovery byte threshold, which is at most 4,160 with
        // its 4096-byte window.
        if(totalTxBytes == 0)
        {
            tcpResults.setTotalTxBytes(1000000); // bytes
        }
        else
        {
            tcpResults.setTotalTxBytes(totalTxBytes);
        }
        //RTD data not implemented yet
        tcpResults.setRtdAvg(10.0f);
        tcpResults.setRtdCur(10.0f);
        
        tcpResults.setMss(1460); // bytes
        tcpResults.setMtu(1500); // bytes
        // Carries the next sequence number to be handed out, not the last one used.
        tcpResults.setSequenceNumber(sequenceNum);
        
        return (T) tcpResults;

    }
    
    /**************************************************************************
      Adds a new simulated result and returns all results collected since
      the engine was last started.
     
      @return The list of simulated results.
     **************************************************************************/
    public synchronized <T extends EngineIperfResults> List<T> getLatestResultsList() 
    {
        // Behaves exactly like getAllResults, including appending to and returning the shared
        // list.
        EngineTCPResults tcpResults = new EngineTCPResults();
        
        if(isRunning)
        {
            tcpResults.setState(VTSResultStateEnum.RUNNING);
        }
        else
        {
            tcpResults.setState(VTSResultStateEnum.READY);
        }
        
        // Throughput data
        tcpResults.setThroughputAvg(100.0f);
        tcpResults.setThroughputCur(100.0f);
        tcpResults.setThroughputPeak(100.0f);
        tcpResults.setCurrentTxBytes(1000000); // bytes
        
        totalTxBytes += tcpResults.getCurrentTxBytes();
        tcpResults.setTotalTxBytes(totalTxBytes);
        
        //RTD data not implemented yet
        tcpResults.setRtdAvg(10.0f);
        tcpResults.setRtdCur(10.0f);
        
        tcpResults.setMss(1460); // bytes
        tcpResults.setMtu(1500); // bytes
        tcpResults.setSequenceNumber(sequenceNum);
        sequenceNum++;
        
        allResults.add(tcpResults);
        
        return (List<T>) allResults;
    }

    /*************************************************************************
      Returns a list of SystemState objects containing system results
      
      @return System Results
     *************************************************************************/
    public synchronized List<SystemState> getSystemResults()
    {
        // Returns a new empty list on each call.
        return (new ArrayList<SystemState>());
    }

    /*************************************************************************
     * Returns an engine type. 
     * 
     * @return VPROBE. 
     *************************************************************************/
    public EngineInfo.EngineType getEngineType()
    {
        return(EngineInfo.EngineType.VPROBE);
    }

    /*************************************************************************
     * Returns true once the simulated engine has been started.
     *************************************************************************/
    public boolean isIperfServerRunning()
    {
        return(isRunning);
    }

    /*************************************************************************
     * Returns the private IP of the simulated result, which is empty.
     *************************************************************************/
    public String getPrivateIp()
    {
        EngineIperfResults latestResults = getLatestResults();
        return(latestResults.getPrivateIp());
    }

    /*************************************************************************
     * The simulated engine is on no secondary device.
     * 
     * @return null.
     *************************************************************************/
    public String getSecDeviceType()
    {
        return(null);
    }
}
