package com.torlanix.ms.sequencer.workflow.truespeed;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;

import java.util.List;

import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.TruespeedResults;
import jdsu.vts.shared.transferobjects.TruespeedWindowResults;

/**
 * Class to hold static TCP stack doctor methods. 
 */
public class TCPDoctor
{
    // Constants.
    private static double HIGH_TCPEFFICIENCY = 99.85;
    /**
     * Buffer delay bands: below 10 is low, 10 up to 15 is medium, and 15 and above is high.
     * Efficiency at or above 99.85 counts as high in both branches.
     */
    private static double LOW_BUFFER_DELAY = 10;
    private static double HIGH_BUFFER_DELAY = 15;
    
    // Create the logger.
    private static WorkflowLogger log = WorkflowLogger.getLogger("TCPDoctor");

    /**************************************************************************
     * Determine the stat of the upstream/downstream TCP links by examining
     * the speed, MSS and MTU, then finally tracking how efficient the links
     * actually are versus their configured maximums. The results will be
     * included in the TrueSPEED report card.
     *
     * @param  finalTruespeedResults TrueSPEED results.
     *
     **************************************************************************/
    public static void diagnoseProblems(TruespeedResults finalTruespeedResults)
    {
        // Initialize the best window results reference.
        TruespeedWindowResults bestUpstreamWindowResult = getBestWindowResults(finalTruespeedResults,
                EngineTrafficOriginator.ENGINE_B);
        // ENGINE_B results are upstream and ENGINE_A results downstream. A best result is null
        // when that originator has no window with throughput above 0.
        TruespeedWindowResults bestDownstreamWindowResult = getBestWindowResults(finalTruespeedResults,
                EngineTrafficOriginator.ENGINE_A);
        
        // Find the last window results to help diagnose any TrueSPEED algorithm convergence
        // related issue
        TruespeedWindowResults upstreamCirWindowResult = getLastWindowResults(finalTruespeedResults,
                EngineTrafficOriginator.ENGINE_B);
        TruespeedWindowResults downstreamCirWindowResult = getLastWindowResults(finalTruespeedResults,
                EngineTrafficOriginator.ENGINE_A);
        
        // Get the diagnosis for the upstream and downstream tests, when applicable.
        if(upstreamCirWindowResult != null)
        {
            // Reached whenever any window results came from ENGINE_B. A null best result then
            // yields TEST_ABORTED.
            finalTruespeedResults.setUpstreamDiagnosis(
                    diagnoseWindowResult(bestUpstreamWindowResult, upstreamCirWindowResult,
                            finalTruespeedResults, EngineTrafficOriginator.ENGINE_B));
        }
        
        if(downstreamCirWindowResult != null)
        {
            finalTruespeedResults.setDownstreamDiagnosis(
                    diagnoseWindowResult(bestDownstreamWindowResult, downstreamCirWindowResult,
                            finalTruespeedResults, EngineTrafficOriginator.ENGINE_A));
        }
    }
    
    /**************************************************************************
     * Get the last or the highest window ID CIR test results for the specified
     * originator (Engine A for downstream or Engine B for upstream).
     *
     * @param  truespeedResults TrueSPEED results accessible by most recent test type and direction.
     * @param  originator       Engine A for downstream and Engine B for upstream.
     *
     * @return Last window test results for the test type and configuration.
     **************************************************************************/
    private static TruespeedWindowResults getLastWindowResults(TruespeedResults truespeedResults,
            EngineTrafficOriginator originator)
    {
        // Returns null when there are no window results for this originator. Otherwise it starts
        // from index 0, so if no matching window has an ID above 0, the first entry is returned
        // whatever its originator.
        int numberOfWindow = truespeedResults.getWindowResults().size();
        if(numberOfWindow > 0)
        {
            // Initialize best window result variables.
            TruespeedWindowResults truespeedWindowResult;
            int index = 0; // index to the last window results
            int currentWindowId;
            int bestWindowId = 0;
            boolean originatorFound = false;
            
            // Initialize lastWindowId to the last window id for this origin.
            int lastWindowId = truespeedResults.getParameters().getTruespeedParameters()
                    .getNumberOfWindows() - 1;
            
            // A negative window count from the parameters is treated as zero windows.
            if (lastWindowId < 0)
            {
                // No windows configured. Set the final window ID to 0.
                lastWindowId = 0;
            }
            
            // For the downstream window result to override the upstream in the case of
            // single origin, set downstream window last window ID to be > upstream's.
            if (originator == EngineTrafficOriginator.ENGINE_A)
            {
                // Downstream window IDs follow the upstream ones. For 3 windows plus a saturation
                // window, the upstream limit is 2 and the downstream limit is 2 + 3 + 1 = 6.
                lastWindowId += truespeedResults.getParameters().getTruespeedParameters().getNumberOfWindows();
                if( truespeedResults.getParameters().getTruespeedParameters().getRunSaturationWindow() )
                {
                    lastWindowId += 1;
                }
            }
            
            // Get the truespeed window results data.
            // Walk the "data" list of window results and try to find the last CIR
            // window results for this originator.
            List<TruespeedWindowResults> truespeedWindowResults = truespeedResults.getWindowResults();
            for (int i = 0; i < truespeedWindowResults.size(); i++)
            {
                // Save the last truespeed window results reference.
                truespeedWindowResult = truespeedWindowResults.get(i);
                
                currentWindowId = truespeedWindowResult.getWindowId();

                // Check if we are currently on the desired window
                if (truespeedWindowResult.getOriginator() == originator)
                {
                    originatorFound = true;
                    // Because the comparison is strict and starts from 0, an ID of 0 is never
                    // matched here, and the first of equal IDs is kept. IDs above the limit are
                    // ignored.
                    if (bestWindowId < currentWindowId)
                    {
                        if (currentWindowId <= lastWindowId)
                        {
                            index = i;
                            bestWindowId = currentWindowId;
                        }
                    }
                }
            }
            
            // Return the last window results (most recent CIR window test).
            if (!originatorFound)
            {
                return(null);
            }
            return(truespeedWindowResults.get(index));
        }
        
        // No window results for this origin. Return null.
        return(null);
    }
    
    /**************************************************************************
     * Get the best throughput CIR test results for the specified
     * originator (Engine A for downstream or Engine B for upstream).
     *
     * @param  truespeedResults TrueSPEED results accessible by most recent test type and direction.
     * @param  originator      Engine A for downstream and Engine B for upstream.
     *
     * @return Best window test results for the test type and configuration.
     **************************************************************************/
    private static TruespeedWindowResults getBestWindowResults(TruespeedResults truespeedResults,
            EngineTrafficOriginator originator)
    {
        // Returns null when the list is empty or no result for this originator has throughput
        // above 0. The strict comparison keeps the first of equal throughputs.
        int numberOfWindow = truespeedResults.getWindowResults().size();
        if(numberOfWindow > 0)
        {
            // Initialize best window result variables.
            TruespeedWindowResults bestTruespeedWindowResult = null;
            double bestThroughput = 0;
            
            // Get the truespeed window results data.
            // Walk the "data" list of window results and try to find the best CIR
            // window results for this originator.
            List<TruespeedWindowResults> truespeedWindowResults = truespeedResults.getWindowResults();
            for (int i = 0; i < truespeedWindowResults.size(); i++)
            {
                // Save the next truespeed window results reference.
                TruespeedWindowResults truespeedWindowResult = truespeedWindowResults.get(i);
                
                // Check if we have a better window result for the specified originator
                // and the throughput is better than previous.
                if (truespeedWindowResult.getOriginator() == originator &&
                        truespeedWindowResult.getAvgThroughput() > bestThroughput)
                {
                    // Save the better throughput and refence to this truespeed
                    // window results.
                    bestThroughput = truespeedWindowResult.getAvgThroughput();
                    bestTruespeedWindowResult = truespeedWindowResult;
                }
            }
            
            // Return the best window results.
            return(bestTruespeedWindowResult);
        }
        
        // No window results for this origin. Return null.
        return(null);
    }
    
    /**************************************************************************
     * Examine the results count and see if the client and server results
     * count are a match. If not, return a specific status based on which
     * side has the lower count.
     *
     * @param  truespeedResults TrueSPEED results results.
     *
     * @return Result count status.
     **************************************************************************/
    private static String checkResultCount(TruespeedResults truespeedResults,
            EngineTrafficOriginator originator)
    {
        // Initialize the status.
        String status = "";
        
        // Get the truespeed window results data.
        List<TruespeedWindowResults> truespeedWindowResults = truespeedResults.getWindowResults();

        // Initialize the expected result count from the configured window duration.
        int expectedResultCount = truespeedResults.getParameters().
                getTruespeedParameters().getWindowDuration();
        
        // The expected count equals the window duration, one result per second. A duration of 0
        // falls back to 30.
        if (expectedResultCount == 0) // use default of 30 seconds
        {
            expectedResultCount = 30;
        }
        
        for (TruespeedWindowResults truespeedWindowResult : truespeedWindowResults)
        {
            // We need the result count from both the server and client to make sure
            // they are a match.
            int resultCountTx = 0;
            int resultCountRx = 0;
            // Tx is the originator's own count and Rx the other engine's, so upstream reads Engine
            // B as Tx.
            if (originator == EngineTrafficOriginator.ENGINE_B)
            {
                // Get the rx and tx results count from the server and client.
                resultCountTx = truespeedWindowResult.getResultCountEngineB();
                resultCountRx = truespeedWindowResult.getResultCountEngineA();
            }
            else
            {
                // Get the rx and tx results count from the client and server.
                resultCountTx = truespeedWindowResult.getResultCountEngineA();
                resultCountRx = truespeedWindowResult.getResultCountEngineB();
            }
            
            // Check if this is a window from the originator.
            if (truespeedWindowResult.getOriginator() == originator)
            {
                // Check if the results counts for both server and client are a match.
                if (resultCountTx < expectedResultCount)
                {
                    // They don't match. Check if the rx results are less than expected.
                    if (resultCountRx < expectedResultCount)
                    {
                        // Lost communication with client.
                        status = "LOST_CLIENT_COMM";
                    }
                    else
                    {
                        // Missing results results. For now just send this as the starting point.
                        status = "MISSING_CLIENT_RESULTS";
                    }
                    
                    log.warn("checkResultCount: Tx=" + resultCountTx + ", Rx=" + resultCountRx +
                            ", Expected=" + expectedResultCount);
                    // Stops at the first short window of this originator, so only one status is
                    // reported. An empty string means every window of this originator met the
                    // expected count.
                    break;
                }
            }
        }
        
        return(status);
    }
    
    /*************************************************************************
     * Analyze TrueSPEED window result and determine a suitable diagnosis.
     * The results will be included in the TrueSPEED report card.
     * 
     * @param bestTruespeedWindowResult - reference to the window result with
     *                                    best throughput.
     * @param truespeedCirWindowResult - reference to the window result with
     *                                   highest intended throughput (CIR).
     * @param truespeedResults - test parameters and information.
     * @param originator - essential the direction (up/down)
     *************************************************************************/
    private static String diagnoseWindowResult(TruespeedWindowResults bestTruespeedWindowResult,
            TruespeedWindowResults truespeedCirWindowResult, TruespeedResults truespeedResults,
            EngineTrafficOriginator originator)
    {
        // Initialize and define important local variables.
        String diagnosis = "";
        
        // Check if there is no "best" window result.
        if(bestTruespeedWindowResult == null)
        {
            // No test results (TrueSPEED test was aborted). Just set the diagnosis
            // to TEST_ABORTED and return.
            diagnosis = "TEST_ABORTED";
            // The last window's contents do not matter here; without a positive-throughput window
            // the result is always TEST_ABORTED.
            return(diagnosis);
        }
        
        // Check if the result count between the server and client for this
        // direction are the same. If not an appropriate diagnosis string
        // is returned.
        String resultCountStatus = checkResultCount(truespeedResults, originator);
        // A count status comes first in the diagnosis. When present, it forces the not-OK branch
        // below even at full throughput.
        if(!resultCountStatus.isEmpty())
        {
            diagnosis = appendDiagnosisString(diagnosis, resultCountStatus);
        }
        
        // Percent of the rate under test reached. Throughput comes from the best window, but the
        // rate and threshold come from the last window. For example, 92 against a rate of 100 is
        // 92%, which is OK against a threshold of 90.
        double pctThruputDeviated = 100.0f * bestTruespeedWindowResult.getAvgThroughput() /
                truespeedCirWindowResult.getRateUnderTest();
        // Throughput is OK only when it meets the threshold and the result counts
        // are complete.
        if(!(pctThruputDeviated < truespeedCirWindowResult.getThroughputThreshold()) &&
                resultCountStatus.isEmpty())
        {
            // Throughput deviation is not "significant". Everything must be OK.
            diagnosis = appendDiagnosisString(diagnosis,"ALL_OK");
            
            // Check if the TCP efficiency is not high but the throughput is still OK.
            if(truespeedCirWindowResult.getTcpEfficiency() < HIGH_TCPEFFICIENCY)
            {
                // Let the end user know he should have higher TCP efficiency.
                diagnosis = appendDiagnosisString(diagnosis,"TCP_EFFICIENCY_LOW");
            }
        }
        else // Cover all other cases for actual throughput that is not equal to the
                // intended throughput (CIR) value.
        {
            // The actual throughput is "significantly" lower than the intended throughput (CIR).
            // Check if we have delivered high TCP efficiency but with a high
            // buffer delay. This is a no-win situation, but is better than
            // having established a very low TCP efficiency.
            if(truespeedCirWindowResult.getTcpEfficiency() >= HIGH_TCPEFFICIENCY)
            {
                // Check for high or low buffer delay.
                if(truespeedCirWindowResult.getBufferDelay() >= HIGH_BUFFER_DELAY)
                {
                    // Inform the end user he has high TCP efficiency with a high buffer delay.
                    diagnosis = appendDiagnosisString(diagnosis,"EFF_HIGH_DELAY_HIGH");
                }
                else
                {
                    // Inform the end user he has high TCP efficiency with a low buffer delay.
                    diagnosis = appendDiagnosisString(diagnosis,"EFF_HIGH_DELAY_LOW");
                }
            }
            else
            {
                // TCP efficiency is low. Check for the low and medium to high
                // buffer delay range.
                if(truespeedCirWindowResult.getBufferDelay() < LOW_BUFFER_DELAY)
                {
                    // Inform the end user he has low TCP efficiency with low buffer delay.
                    diagnosis = appendDiagnosisString(diagnosis,"EFF_LOW_DELAY_LOW");
                }
                else if(truespeedCirWindowResult.getBufferDelay() < HIGH_BUFFER_DELAY)
                {
                    // Inform the end user he has low TCP efficiency with medium buffer delay.
                    diagnosis = appendDiagnosisString(diagnosis,"EFF_LOW_DELAY_MED");
                }
                else
                {
                    // Inform the end user he has low TCP efficiency with high buffer delay.
                    diagnosis = appendDiagnosisString(diagnosis,"EFF_LOW_DELAY_HIGH");
                }
            }
            
            // Check if throughput is lower than 85% of the intended throughput (CIR or TSR)
            // and the MTU is small.
            if((pctThruputDeviated < 85) && (truespeedResults.getMtu() < 800))
            {
                // Low throughput together with a small MTU.
                diagnosis = appendDiagnosisString(diagnosis,"THRUPUT_LOW_MTU_SML");
            }
            
            // Check for low MSS / MTU with high buffer delay.
            if( (truespeedResults.getMss() < 1200 || truespeedResults.getMtu() < 1200) &&
                    truespeedCirWindowResult.getBufferDelay() >= HIGH_BUFFER_DELAY)
            {
                // Use same diagnosis as high buffer delay; the most significant
                // issue is still the buffer delay.
                diagnosis = appendDiagnosisString(diagnosis,"EFF_HIGH_DELAY_HIGH");
            }
            
            // Check for an MTU below 1400 bytes.
            if(truespeedResults.getMtu() < 1400)
            {
                // An MTU below 800 with throughput under 85% has already added
                // THRUPUT_LOW_MTU_SML, so both tags appear.
                diagnosis = appendDiagnosisString(diagnosis,"MTU_LESS_THAN_1400");
            }
            
            // Check for proxy detection and raise a red flag.
            if(truespeedResults.isPossibleProxyDetected())
            {
                diagnosis = appendDiagnosisString(diagnosis,"POSSIBLE_PROXY_DETECTED");
            }
            
            // Check whether high accuracy metrics were used.
            if(!truespeedResults.isUsingHighAccuracyMetrics())
            {
                diagnosis = appendDiagnosisString(diagnosis,"NO_HIGH_ACCURACY_METRICS");
            }
        }
        
        // Tags are listed in the order added and are not de-duplicated. EFF_HIGH_DELAY_HIGH
        // appears twice when efficiency is high, delay is high and MSS or MTU is under 1200.
        return diagnosis;
    }
    
    /*************************************************************************
     * Utility method to append the specified new diagnosis string to an
     * existing full diagnosis string.
     * 
     * @param diagnosisToAdd Diagnosis string to appended to the full diagnosis
     *                       string.
     */
    private static String appendDiagnosisString(String fullDiagnosis, String diagnosisToAdd)
    {
        // Add separator if this is not the first diagnosis string (for easy parsing).
        StringBuilder newFullDiagnosis = new StringBuilder(fullDiagnosis);
        // Joins with commas and no spaces. Starting from "", adding "ALL_OK" gives "ALL_OK", and
        // then "TCP_EFFICIENCY_LOW" gives "ALL_OK,TCP_EFFICIENCY_LOW".
        if(newFullDiagnosis.length() > 0)
        {
            // Not the first. Add separator.
            newFullDiagnosis.append(",");
        }
        
        // Append the diagnosis string.
        newFullDiagnosis.append(diagnosisToAdd);
        
        return(newFullDiagnosis.toString());
    }
}
