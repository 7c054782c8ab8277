/*
 * Configures layer-2 RFC 2544 traffic on the test engine's stream 0. It builds the bandwidth from
 * the CIR, scales it by the transmit utilisation, optionally adds per-frame line overhead, and
 * rejects rates above the physical line rate. It then chooses untagged, VLAN or Q-in-Q tagging and
 * sets an IPv4 Ethernet frame with a matching receive filter. The stream config is sent to the
 * engine's web service with a JSON PUT.
 */
package com.torlanix.ms.sequencer.workflow.rfc2544;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import java.util.HashMap;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineL2StreamConfig;
import jdsu.vts.shared.transferobjects.EngineL2StreamFilter;
import jdsu.vts.shared.transferobjects.EngineStreamConfig;
import jdsu.vts.shared.transferobjects.OnOff;
import jdsu.vts.shared.transferobjects.RFC2544Parameters;

public class L2TestEngineImpl extends TestEngineBase {

	private RFC2544Parameters params;
	private static final WorkflowLogger infoLog = WorkflowLogger.getLogger("L2TestEngineimpl");

	private static final String UNTAGGED_STR = "untagged";
	private static final String VLAN_STR = "vlan";
	private static final String QINQ_STR = "QINQ";
	
	private String tagStr;
	private String destinationMac;
	
	public L2TestEngineImpl(RFC2544Parameters params, String engineHttpAddr, int engineHttpPort, String workflowId){
		
		super(params, engineHttpAddr, engineHttpPort, workflowId);
		this.params = params;
		this.destinationMac = params.getL2Config().getDestinationMac();
	}
	
	@Override
	public CreateEngineTest.Layer getLayerSetting() {
		return CreateEngineTest.Layer.L2;
	}	
	
	@Override
	public synchronized void configureTraffic(int frameSize, double burstSize, long maxPhysicalLineRate, int localVlanCount, int remoteVlanCount, int xmitUtil) throws TestEngineFailureException {
		EngineStreamConfig engineStream = new EngineStreamConfig();

		// The CIR must parse as a long, or NumberFormatException escapes. Multiplying by 1000 puts
		// it on the bps scale that is compared with maxPhysicalLineRate.
		long bandwidthBps = Long.parseLong(params.getCir());
		
		bandwidthBps *= 1000;
		
		// scale by the transmit utilization percentage
		bandwidthBps = (long) ((double) bandwidthBps * (xmitUtil/100.00f));

		if (params.getUnitConvention().equals("l2-mbps")) {
			// This adds 20 bytes of per-frame line overhead, counting VLAN tags in both terms. For
			// 64-byte frames with one tag: 50,000,000 × 88 / 68 gives 64,705,882 with long
			// division.
			bandwidthBps = Math.round((double) (bandwidthBps * (frameSize + 20 + (localVlanCount * 4)) / (frameSize + (localVlanCount * 4))));
		}

		infoLog.debug("configureSteam() - frameSize=" + frameSize + ", bandwidthBps=" + bandwidthBps);
		// The check runs before any request is sent, so an oversized rate leaves the engine
		// untouched.
		if (bandwidthBps > maxPhysicalLineRate) {
			throw new TestEngineFailureException("Stream config error:L1 rate(" + bandwidthBps + " bps) > max-bandwidth(" + maxPhysicalLineRate + " bps)");					
		}
		engineStream.setBandwidth(bandwidthBps);
		engineStream.setBurstKbytes(burstSize);
		infoLog.debug("configureSteam() - burstSize=" + burstSize);
		String destinationMac = params.getL2Config().getDestinationMac();
		EngineL2StreamConfig l2Config = new EngineL2StreamConfig();
		l2Config.setDestinationMac(destinationMac);
		l2Config.setFrameSize(frameSize);

		// determine tagging here
		String taggingStr = UNTAGGED_STR;
		// A non-empty inner VLAN id means Q-in-Q even when the outer id is empty. Both getters
		// must return non-null values.
		if (!params.getInnerVlanId().isEmpty()) {
			taggingStr = QINQ_STR;	
		} else {
			if (!params.getVlanId().isEmpty()) {
				taggingStr = VLAN_STR;
			} 
		}
		
		tagStr = taggingStr;
		l2Config.setTagging(EngineL2StreamConfig.Tagging.fromString(taggingStr));
		
		l2Config.setFrameType(EngineL2StreamConfig.FrameType.DIX);
		l2Config.setEtherType(2048);
		engineStream.setLayer2Config(l2Config);

		EngineL2StreamFilter l2Filter = new EngineL2StreamFilter();
		l2Filter.setEtherTypeFilter(OnOff.ON);
		// The receive filter accepts IPv4 frames (0x0800) whose source MAC equals the destination
		// MAC being sent to, which are the frames returned by the far end.
		l2Filter.setEtherType(2048);
		l2Filter.setSourceMacFilter(OnOff.ON);
		l2Filter.setSourceMac(destinationMac);

		engineStream.setLayer2Filters(l2Filter);

		setTaggingConfig(taggingStr, params, engineStream);
		engineStream.setPayload(EngineStreamConfig.PayloadType.PAYL_FILL);

		
		// now send data to the Engine web service
		HashMap<String, EngineStreamConfig> streamConfigMap = new HashMap<String, EngineStreamConfig>();
		streamConfigMap.put("stream", engineStream);		
		// The config is always written to stream 0 of this test. A non-OK status closes the
		// response and throws.
		WebTarget target = getWebTarget("/data/testengine:streams/test="+getTestId()+"/stream="+0+"/configs");
		Response response = target.request().put(Entity.entity(streamConfigMap, MediaType.APPLICATION_JSON));

		if (response.getStatus() != Response.Status.OK.getStatusCode()) {
			response.close();
			throw new TestEngineFailureException("Test Engine Config Failure Stream " + 0);
		}
		response.close();
		
		
	}

	@Override
	public void secondarySetupVlans(int frameSize, RFC2544Workflow workflow) throws TestEngineFailureException {
		return;
	}

	public String getDestinationMac() {
		return destinationMac;
	}
}
