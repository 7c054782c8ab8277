package com.torlanix.ms.sequencer.workflow.truespeed;

import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;
import com.torlanix.ms.sequencer.workflow.generic.L4Engine;

import java.util.List;

import jdsu.vts.shared.transferobjects.EngineIperfResults;
import jdsu.vts.shared.transferobjects.EngineIperfSetups;
import jdsu.vts.shared.transferobjects.EngineTCPResults;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of algorithms used to determine various characteristics of 
 * the TCP stack present in the VPROBE.
 */
public class TCPAlgorithms
{
		private static final Logger logger = LoggerFactory.getLogger(TCPAlgorithms.class);

		/**
		 * Run a test to discover the MSS and MTU over the connection of 2 VPROBEs.
		 * These two probes must have an IP address assigned and be reachable via
		 * TCP. This routine will iterate over the connection to determine MSS,
		 * account for TCP overhead and return the MTU of the connections.
		 * 
		 * @param serverEngine TCP server engine
		 * @param clientEngine TCP client engine
		 * @return int : index 0 : MSS index 1: MTU
		 */
		public static int[] discoverMtu(final String id, L4Engine serverEngine, L4Engine clientEngine,
				final int duration,
				 int tcpServerPort,
				 int tosDscp,
				 String tcpServerIpAddr,
				 String clientIpAddress,
				 String engineIpA,
				 String engineIpB) throws InterruptedException, WorkflowAbortedException, Exception {
			
			// Holds {mss, mtu}. A path that carries full segments gives {1460, 1500}.
			int rval[] = new int[2];
			
			// Start with default MTU of 1500 bytes
			int mtu = TCPConstants.MAXIMUM_MTU_SIZE;
	
			// Must subtract L3 TCP overhead, 20 bytes for IP and 20 bytes TCP
			int mss = mtu - TCPConstants.L3_TCP_OVERHEAD;
			// Set once a test passes or the step-down has gone below the minimum MSS; either way
			// it ends the loop.
			boolean mssDropped = false;
			int numBelowMinimumCount = 0;
	
			// Automatically reduce the MSS by 100 bytes until the MSS passes
			while (!mssDropped) {
				
				if(isMssDropped(id, serverEngine, clientEngine, duration,
						 tcpServerPort,
						 tosDscp,
						 tcpServerIpAddr, clientIpAddress, mss, engineIpA, engineIpB)) {
					
					// MSS was dropped, try lower MSS size
					numBelowMinimumCount++;
					// Each step-down tests 100 bytes less: 1460, 1360, 1260 and so on. If 1460
					// drops and 1360 passes, the search below runs from 1360 to 1460.
					mss = mss - 100;
					
					// Stop once the MSS falls below the minimum of 216 bytes.
					if (mss < TCPConstants.MINIMUM_MSS_SIZE) {
						// Exit
						mssDropped = true;
						// The search below starts from the minimum, so it must carry traffic
						if (isMssDropped(id, serverEngine, clientEngine, duration,
								 tcpServerPort,
								 tosDscp,
								 tcpServerIpAddr, clientIpAddress, TCPConstants.MINIMUM_MSS_SIZE, engineIpA, engineIpB)) {
							mss = 0;
						}
					}
					
				} else {
					mssDropped = true;
				}
			}
	
			// Binary search MSS range if we were stepped down during the discovery phase
			if (mss != 0 && numBelowMinimumCount > 0 && ((mss + TCPConstants.L3_TCP_OVERHEAD) != TCPConstants.MAXIMUM_MTU_SIZE)) {
				// Searches between the final stepped-down size and the size 100 bytes above it,
				// which dropped. If every step dropped down to 260, mss is 160 and the search is
				// clamped to 216..260.
				mss = mssBinarySearch(id, serverEngine, clientEngine, duration,
						 tcpServerPort,
						 tosDscp,
						 tcpServerIpAddr, clientIpAddress, mss, mss + 100,
						 engineIpA,
						 engineIpB);
			}
	
			// Throw new exception if invalid MSS value is returned
			if (mss == 0) {
				throw new WorkflowAbortedException(id, "Received invalid MSS value. Perhaps your TCP stack is misconfigured?");
			}
	
			// MTU is equal to MSS plus TCP overhead (20 bytes TCP + 20 bytes IP
			mtu = mss + TCPConstants.L3_TCP_OVERHEAD;
	
			rval[0] = mss;
			rval[1] = mtu;
			
			return rval;
		}
	
		/**
		 * Simple binary search for closest matching MSS over the connection.
		 * 
		 * @return int
		 */
		private static int mssBinarySearch (final String id, L4Engine serverEngine, L4Engine clientEngine,
				final int duration,
				 int tcpServerPort,
				 int tosDscp,
				 String tcpServerIpAddr,
				 String clientIpAddress,
				int lowerBound, int upperBound,
				 String engineIpA,
				 String engineIpB) throws InterruptedException, WorkflowAbortedException, Exception {
			logger.debug("mssBinarySearch: lowerBound=" + lowerBound + ", upperBound=" + upperBound);
	
			// Never search below the minimum MSS
			if (lowerBound < TCPConstants.MINIMUM_MSS_SIZE) {
				lowerBound = TCPConstants.MINIMUM_MSS_SIZE;
			}
	
			// Stop on an invalid range to prevent an infinite loop
			if ((lowerBound > upperBound) || (upperBound == TCPConstants.MINIMUM_MSS_SIZE)) {
				logger.error("mssBinarySearch return error");
				return -1;
			} else if ((upperBound - lowerBound) < 2) {
				logger.info("mssBinarySearch completed mss=" + lowerBound);
				return lowerBound;
			}
			
			// Split current range in half, test MSS in between
			int mss = ((upperBound - lowerBound) / 2) + lowerBound;
			boolean isMssDropped = isMssDropped(id, serverEngine, clientEngine, duration,
					 tcpServerPort,
					 tosDscp,
					 tcpServerIpAddr, clientIpAddress, mss, engineIpA, engineIpB);
	
			logger.info("isMssDropped=" + isMssDropped + ", mss=" + mss + ", lowerBound=" + lowerBound + ", upperBound=" + upperBound);
			// If MSS drops, then test in the lower half of the original range, otherwise
			// test in the upper half
			if (isMssDropped) {
				return mssBinarySearch(id, serverEngine, clientEngine, duration,
						 tcpServerPort,
						 tosDscp,
						 tcpServerIpAddr, clientIpAddress, lowerBound, mss,
						 engineIpA,
						 engineIpB);
			}
			
			return mssBinarySearch(id, serverEngine, clientEngine, duration,
					 tcpServerPort,
					 tosDscp,
					 tcpServerIpAddr, clientIpAddress, mss, upperBound, engineIpA, engineIpB);
		}
	
		/**
		 * Helper function for performing MSS / MTU discovery mechanism. This method will
		 * perform the actual test over the specified network configuration.
		 * 
		 * @return boolean
		 */
		private static boolean isMssDropped (final String id, L4Engine serverEngine, L4Engine clientEngine,
				final int duration,
				 int tcpServerPort,
				 int tosDscp,
				 String tcpServerIpAddr,
				 String clientIpAddress,
				 int mss,
				String engineIpA,
				 String engineIpB) throws InterruptedException, WorkflowAbortedException, Exception {
			logger.info("Testing " + mss + " byte MSS");
			
			// A fixed 4096-byte window on one connection, so the byte threshold below depends only
			// on mss.
			int WINDOW_SIZE = 4096;
			int delayStartTime = 0;
			int connections = 1;
			EngineIperfSetups.Direction direction = EngineIperfSetups.Direction.DOWNSTREAM;
			
			// Start the server first (receives the byte streams from the client)
			serverEngine.startServer(new TCPEngineConfiguration (
					tcpServerPort, direction
					, clientIpAddress, WINDOW_SIZE, connections, mss, delayStartTime, duration
					, tosDscp, engineIpA, engineIpB));
	 
			if ( !serverEngine.isIperfServerRunning() )
			{
				logger.info(id + " Could not start server done inside isMssDropped ");
			}
			else
			{
				logger.info(id + " Start server done inside isMssDropped ");
			}
	
			try 
			{
				// Gives the server one second to listen before the client connects.
				Thread.sleep(1000);
			} catch(Exception e) {}
			
			// Start client to send data
			clientEngine.startClient(new TCPEngineConfiguration (
					tcpServerPort, direction
					, tcpServerIpAddr, WINDOW_SIZE, connections, mss, delayStartTime, duration
					, tosDscp, engineIpA, engineIpB));
			
			logger.info(id + " Start client done inside isMssDropped ");
	
			// Capture any exceptions thrown during wait, but still take care of engine shutdown
			Exception pendingException = null;
			
			try {
				// Blocks until client TCP socket is connected
				clientEngine.waitForRunning();
			} catch (Exception e) {
				pendingException = e;
				logger.error("Exception during wait for running : ", e);
				//Do nothing, still need to stop engines
			}
	
			logger.info(id + " Client running finding MSS. ");
			try {
				// duration is in seconds.
				Thread.sleep(duration * 1000); // Sleep unit is millisec
			} catch (Exception e) {
				pendingException = pendingException != null ? pendingException : e;
				logger.error("Thread sleep intrrupted: ", e);
			}
			
			try {
				clientEngine.stop();
			} catch (Exception e) {
				pendingException = pendingException != null ? pendingException : e;
				logger.error("Exception during engine stop: ", e);
			}
			
			logger.info(id + " Client stop done inside isMssDropped ");
	
			try {
				serverEngine.stop();
			} catch (Exception e) {
				pendingException = pendingException != null ? pendingException : e;
				logger.error("Exception during engine stop: ", e);
			};
			
			logger.info(id + " Server stop done inside isMssDropped ");
	
			if (pendingException != null) {
				if (pendingException instanceof InterruptedException) {
					throw (InterruptedException) pendingException;
				} else if (pendingException instanceof WorkflowAbortedException) {
					throw (WorkflowAbortedException) pendingException;
				} else {
					throw pendingException;
				}
			}
			
			// 64 bytes plus the whole segments that fit in the window
			long byteCountThreshold = 64L +
					((WINDOW_SIZE / mss) * mss);
			logger.info(id + " Server stop done inside isMssDropped");
			
			try {
				// Poll the server for total transmitted / received bytes
				EngineIperfResults serverResult = serverEngine.getLatestResults();
				long totalServerTxBytes = serverResult.getTotalTxBytes();
				
				logger.info(id + " mss=" + mss + ", totalTxBytes=" + totalServerTxBytes + ", byteCountThreshold=" + byteCountThreshold);
				
				// At or below the threshold counts as a drop. With mss 1460, two segments fit in
				// 4096 bytes, giving 64 + 2920 = 2984. With mss 216, 18 fit, giving 64 + 3888 =
				// 3952.
				if (totalServerTxBytes <= byteCountThreshold) {
					// Test failed
					return true;
				}
				
				// Test successful Total transmitted bytes exceeded theoretical threshold
				// Check if any of the results were 0 byte results (more than one is cause for concern)
				List<EngineTCPResults> serverResults = serverEngine.getAllResults();
				// One interval with zero bytes is tolerated. Two or more count as a drop even when
				// the total passed.
				int zeroByteResultMissingCount = 0;
				int serverResultsCount = serverResults.size();
				for (EngineTCPResults result: serverResults) {
					if (result.getCurrentTxBytes() == 0) {
						zeroByteResultMissingCount++;
					}
				}
				
				if (zeroByteResultMissingCount > 1) {
					logger.warn("isMssDropped: totalTxBytes=" + totalServerTxBytes +
							", resultsSize=" + serverResultsCount +
							", zeroResultCount=" + zeroByteResultMissingCount);
					// Test failed
					return true;
				} else {
					// Test successfull
					return false;
				}
			} catch (Exception e) {
				// A failure while reading results counts as no drop.
				logger.error("Exception in TCP Algorithms isMssDropped : " + e.getMessage());
				return false;
			}
		}
}
