/*
 * Declares what a workflow needs to run one RFC 2544 trial through a test engine. It starts
 * traffic with a frame size, rate limits, VLAN counts and a transmit utilisation percentage, then
 * stops it. It reads transmit, receive and engine statistics and keeps a running average of
 * throughput samples.
 */
package com.torlanix.ms.sequencer.workflow.rfc2544;

import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamResults;

public interface Controller {
	public void start(RFC2544Workflow workflow, int frameSize, double maxTxRate, long maxPhysicalLineRate, int localVlanCount, int remoteVlanCount, int xmitUtil) throws WorkflowAbortedException;
	public void stop(boolean doStatsCheck) throws WorkflowAbortedException;
	public void stopTraffic() throws WorkflowAbortedException;
	public void cleanUp() throws WorkflowAbortedException;
	public void secondarySetupVlans(int frameSize, RFC2544Workflow workflow) throws WorkflowAbortedException;
	
	public String getLatestMessage();
	
	public EngineStreamResults getTxResults() throws WorkflowAbortedException;
	public EngineStreamResults getRxResults() throws WorkflowAbortedException;
	public EngineStats getStats() throws WorkflowAbortedException;

	public void destroy();

	
	/**
	 * Samples go in through addThruputData and come back as an average from getAvgThruput.
	 * clearAvgData resets the average, and each of the three may abort the workflow.
	 */
	public void addThruputData(double currentThruPut) throws WorkflowAbortedException;
	public double getAvgThruput() throws WorkflowAbortedException;
	public void clearAvgData() throws WorkflowAbortedException;
}
