/*
 * Configures layer-2 test traffic on a test engine, one stream at a time. configureTraffic walks
 * the stream list in order. For each stream it builds an engine stream with bandwidth, destination
 * MAC, frame size, tagging, EtherType, a receive filter and a payload type. It then PUTs that
 * stream as JSON to the engine's stream-config path, using the test id, web target and tagging
 * helpers inherited from TestEngineBase. The first non-OK reply stops the loop, so later streams
 * are left unconfigured.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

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
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.OnOff;
import jdsu.vts.shared.transferobjects.PayloadType;
import jdsu.vts.shared.transferobjects.UnitConvention;
import jdsu.vts.shared.transferobjects.Y1564L2StreamConfig;
import jdsu.vts.shared.transferobjects.Y1564StreamConfig;

public class L2TestEngineImpl extends TestEngineBase {

	private static final WorkflowLogger infoLog =
			WorkflowLogger.getLogger("L2TestEngineimpl");

	public L2TestEngineImpl(EngineTrafficOriginator engineName, String engineHttpAddr, int engineHttpPort, String workflowId) {
		super(engineName, engineHttpAddr, engineHttpPort, workflowId);

	}

	@Override
	public CreateEngineTest.Layer getLayerSetting() {
		return CreateEngineTest.Layer.L2;
	}

	@Override
	public synchronized void configureTraffic(final TestEngineConfiguration config) throws TestEngineFailureException {

		// The list index doubles as the stream number in the REST path, so a null entry is skipped
		// but its number is not reused by later streams.
		for (int stream = 0 ; stream < config.getStreamConfigurations().size(); stream++) {
			L2TestStreamConfiguration streamConfig = (L2TestStreamConfiguration)(config.getStreamConfigurations().get(stream));
			if (streamConfig == null) {
				continue;
			}

			// we multiply by 1000000 to get Mbps to bps
			EngineStreamConfig engineStream = new EngineStreamConfig();
			// Converts the originator's Mbps figure to bps before the cast to long, so a
			// fractional rate survives the conversion: 10.5 Mbps becomes 10,500,000 bps.
			long bandwidthBps = (long) (1000000L * streamConfig.getBandwidthForOriginator(config.getTrafficOriginator()));

			if (streamConfig.getUnitConvention() == UnitConvention.L2_MBPS) {
				int frameSize = streamConfig.getFrameSize();
				// Under the L2_MBPS convention the rate is scaled up for 20 bytes of per-frame
				// overhead. The arithmetic is done in long before the double cast, so the result
				// is already truncated: 100,000,000 * 84 / 64 = 131,250,000 bps for 64-byte
				// frames. A frame size of 0 throws ArithmeticException.
				bandwidthBps = Math.round((double) (bandwidthBps * (frameSize + 20) / frameSize));
			}

			engineStream.setBandwidth(bandwidthBps);

			infoLog.debug("configureSteam() - bandwidthBps=" + bandwidthBps);


			engineStream.setBurstKbytes(0.0);

			String destinationMac = streamConfig.getDestinationMac();

			// An absent, empty or all-zero MAC is replaced by the MAC address the target reports
			// in its stats.
			if ((destinationMac == null)
					|| (destinationMac.isEmpty())
					|| (destinationMac.equals("00:00:00:00:00:00"))) {
				destinationMac = config.getTarget().getStats().getMacAddress();
			}

			EngineL2StreamConfig l2Config = new EngineL2StreamConfig();
			l2Config.setDestinationMac(destinationMac);

			l2Config.setFrameSize(streamConfig.getFrameSize());

			Y1564StreamConfig fullConfig = streamConfig.getStreamConfig();
			Y1564L2StreamConfig l2StreamConfig = fullConfig.getL2Config();
			String taggingStr = l2StreamConfig.getTagging();
			l2Config.setTagging(EngineL2StreamConfig.Tagging.fromString(taggingStr));

			// Frame type is always DIX here, whatever the stream config says.
			l2Config.setFrameType(EngineL2StreamConfig.FrameType.DIX);

			l2Config.setEtherType(streamConfig.getEtherType());

			engineStream.setLayer2Config(l2Config);

			EngineL2StreamFilter l2Filter = new EngineL2StreamFilter();
			// configure the filter to accept the response stream
			l2Filter.setEtherTypeFilter(OnOff.ON);
			// The filter accepts only frames with the stream's EtherType whose source MAC equals
			// the destination MAC, which is the traffic coming back from the far end.
			l2Filter.setEtherType(streamConfig.getEtherType());
			l2Filter.setSourceMacFilter(OnOff.ON);
			l2Filter.setSourceMac(destinationMac);

			engineStream.setLayer2Filters(l2Filter);

			setTaggingConfig(l2StreamConfig, engineStream);

			// Any payload other than FILL_BYTE, including null, is sent as PRBS.
			if (streamConfig.getPayload() == PayloadType.FILL_BYTE) {
				engineStream.setPayload(EngineStreamConfig.PayloadType.PAYL_FILL);
			} else {
				engineStream.setPayload(EngineStreamConfig.PayloadType.PAYL_PRBS);
			}

			HashMap<String,EngineStreamConfig> streamConfigMap = new HashMap<>();

			// The engine expects the stream object wrapped under the key "stream".
			streamConfigMap.put("stream", engineStream);

			String testPath = "/data/testengine:streams/test=" + getTestId() + "/stream=" + stream + "/configs";
			WebTarget configTarget = getWebTarget(testPath);

			Response resp = configTarget.request().put(Entity.entity(streamConfigMap, MediaType.APPLICATION_JSON));
			// Any status other than 200, including other 2xx codes, counts as failure; the
			// response is closed before throwing.
			if (resp.getStatus() != Response.Status.OK.getStatusCode()) {
				resp.close();
				throw new TestEngineFailureException("Test Engine Config Failure Stream " + stream);
			}
			resp.close();
		}
	}


	/**
	 * L2 streams need no second VLAN setup pass, so this is a no-op.
	 */
	@Override
	public void secondarySetupVlans(TestStreamConfiguration streamConfig, Y1564Workflow iCtl) throws TestEngineFailureException {

		//nothing to do here.
	}
}
