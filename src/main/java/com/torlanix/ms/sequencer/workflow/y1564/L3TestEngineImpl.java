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
import jdsu.vts.shared.transferobjects.EngineL3StreamConfig;
import jdsu.vts.shared.transferobjects.EngineL3StreamFilter;
import jdsu.vts.shared.transferobjects.EngineL3StreamPing;
import jdsu.vts.shared.transferobjects.EngineStreamConfig;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.OnOff;
import jdsu.vts.shared.transferobjects.PayloadType;
import jdsu.vts.shared.transferobjects.UnitConvention;
import jdsu.vts.shared.transferobjects.Y1564L2StreamConfig;
import jdsu.vts.shared.transferobjects.Y1564StreamConfig;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * L3 implementation of MSAN Test Engine
 */
public class L3TestEngineImpl extends TestEngineBase {

	private static final WorkflowLogger infoLog =
			WorkflowLogger.getLogger("L3TestEngineimpl");

	/**
	 * Configured source IP. configureTraffic also compares it with each destination to catch
	 * streams that point back at this engine.
	 */
	protected String testIp;
	protected String subnetMask;
	protected String gateway;
	/**
	 * Destination used in place of any stream destination that is unusable or equal to testIp.
	 */
	protected String remoteIpAddr;
	protected int remotePort;
	private ObjectMapper jsonMapper = new ObjectMapper();

	public L3TestEngineImpl(EngineTrafficOriginator engineName, String engineHttpAddr, int engineHttpPort, String portSrcAddr, String mask, String gateway, String workflowId, String remoteIpAddr, int remotePort) {

		super(engineName, engineHttpAddr, engineHttpPort, workflowId);
		infoLog.info("L3TestEngineImpl() - trafficDirection=" + engineName + ", testIp=" + portSrcAddr + ", remoteIpAddr=" + remoteIpAddr);

		testIp = portSrcAddr;
		subnetMask = mask;
		this.gateway = gateway;
		this.remoteIpAddr = remoteIpAddr;
		this.remotePort = remotePort;
	}


	@Override
	public CreateEngineTest.Layer getLayerSetting() {
		return CreateEngineTest.Layer.L3;
	}

	/**
	 * Builds one stream's engine config and PUTs it to the engine under the 0-based stream number.
	 * A non-OK reply throws with the engine's error description. The stream config may lack an L2
	 * part, in which case defaults are used.
	 */
	private void configureStream(int stream, L3TestStreamConfiguration streamConfig, EngineTrafficOriginator dir) throws TestEngineFailureException {
		Y1564StreamConfig fullConfig = streamConfig.getStreamConfig();
		Y1564L2StreamConfig l2StreamConfig = fullConfig.getL2Config();
		String destinationMac = null;
		// Tagging and MAC defaults apply when the stream has no L2 config.
		String taggingStr = "untagged";
		EngineL2StreamConfig l2Config = new EngineL2StreamConfig();
		// We want to store and compare the destination MAC used in filters
		if (l2StreamConfig != null) {
			destinationMac = l2StreamConfig.getDestinationMac();
			taggingStr = l2StreamConfig.getTagging();

			String frameType = l2StreamConfig.getFrameType();
			l2Config.setFrameType(EngineL2StreamConfig.FrameType.fromString(frameType));
		} else {
			// reliable default
			l2Config.setFrameType(EngineL2StreamConfig.FrameType.DIX);
		}

		// we multiply by 1000000 to get Mbps to bps
		long bandwidthBps = (long) (1000000L * (long)streamConfig.getBandwidthForOriginator(dir));
		if (streamConfig.getUnitConvention() == UnitConvention.L2_MBPS ) {
			int frameSize = streamConfig.getFrameSize();
			// Same 20-byte overhead scaling as the L2 engine, computed in long: 10,000,000 * 1538
			// / 1518 = 10,131,752 bps for 1518-byte frames.
			bandwidthBps = Math.round((double) (bandwidthBps * (frameSize + 20) / frameSize));
		}

		infoLog.debug("configureSteam() - bandwidthBps=" + bandwidthBps);

		// Unlike the L2 engine, a missing MAC is not looked up from the target; the engine is
		// given all zeros.
		if (destinationMac == null) {
			destinationMac = "00:00:00:00:00:00";
		}

		l2Config.setDestinationMac(destinationMac);
		// Frames and the L2 filter are fixed to EtherType 0x0800 (IPv4). This filter checks
		// EtherType only, not source MAC.
		l2Config.setEtherType(0x0800);
		l2Config.setFrameSize(streamConfig.getFrameSize());
		l2Config.setTagging(EngineL2StreamConfig.Tagging.fromString(taggingStr));


		EngineL2StreamFilter l2Filter = new EngineL2StreamFilter();
		l2Filter.setEtherTypeFilter(OnOff.ON);
		l2Filter.setEtherType(0x0800);

		EngineL3StreamConfig l3Config = new EngineL3StreamConfig();

		l3Config.setDestinationIp(streamConfig.getDestinationIp());
		l3Config.setSourceIp(getIpAddress());
		l3Config.setDefaultGateway(getGateway());
		l3Config.setSubnetMask(getSubnetMask());
		l3Config.setTos(streamConfig.getTos());
		l3Config.setTtl(streamConfig.getTtl());

		// Accepts only packets from the stream's destination addressed to this engine's IP, which
		// is the return traffic.
		EngineL3StreamFilter l3Filter = new EngineL3StreamFilter();
		l3Filter.setSourceIpFilter(OnOff.ON);
		l3Filter.setSourceIp(streamConfig.getDestinationIp());
		l3Filter.setDestinationIpFilter(OnOff.ON);
		l3Filter.setDestinationIp(getIpAddress());

		EngineL3StreamPing l3Ping = new EngineL3StreamPing();
		try {
			// only the first stream sends a ping
			if ( stream == 0)
			{
				infoLog.info("Sending Ping from Src=" + getIpAddress() + " to Dst=" + streamConfig.getDestinationIp());
				l3Ping.setSendPing(OnOff.ON);
			}
			else
			{
				l3Ping.setSendPing(OnOff.OFF);
			}
		}
		catch(Exception e) {
			infoLog.info("Subnet Test Exception="+e.getMessage());
			l3Ping.setSendPing(OnOff.OFF);
		}

		EngineStreamConfig engineStream = new EngineStreamConfig();
		engineStream.setBandwidth(bandwidthBps);
		engineStream.setBurstKbytes(0.0);

		engineStream.setLayer2Config(l2Config);
		engineStream.setLayer2Filters(l2Filter);
		engineStream.setLayer3Config(l3Config);
		engineStream.setLayer3Filter(l3Filter);
		engineStream.setLayer3Ping(l3Ping);

		// VLAN tagging is applied only when an L2 config exists.
		if (l2StreamConfig != null) {
			setTaggingConfig(l2StreamConfig, engineStream);
		}

		if (streamConfig.getPayload() == PayloadType.FILL_BYTE) {
			engineStream.setPayload(EngineStreamConfig.PayloadType.PAYL_FILL);
		} else {
			engineStream.setPayload(EngineStreamConfig.PayloadType.PAYL_PRBS);
		}

		HashMap<String,EngineStreamConfig> streamConfigMap = new HashMap<>();

		streamConfigMap.put("stream", engineStream);
		// The JSON dump is for the log only; a serialization failure is logged and does not stop
		// the request.
		try {
			ObjectMapper mapper = new ObjectMapper();
			infoLog.info(mapper.writeValueAsString(streamConfigMap));
		} catch(Exception e) {
			infoLog.info("L3 Could not printout Engine message");
		}

		String testPath = "/data/testengine:streams/test=" + getTestId() + "/stream=" + stream + "/configs";
		WebTarget configTarget = getWebTarget(testPath);

		Response resp = configTarget.request().put(Entity.entity(streamConfigMap, MediaType.APPLICATION_JSON));
		// The body is read before the status check so the error text is still available for the
		// exception message.
		String respContent = resp.readEntity(String.class);

		int respCode = resp.getStatus();
		if (respCode != Response.Status.OK.getStatusCode()) {
			System.out.println("L3TestEngineImpl::configureTraffic() -- Received from server: "+respCode);
			System.out.println("L3TestEngineImpl::configureTraffic() -- RESPONSE: "+respContent);
			infoLog.error("L3TestEngineImpl::configureTraffic() -- Received from server: "+respCode);
			infoLog.error("L3TestEngineImpl::configureTraffic() -- RESPONSE: "+respContent);
			String descStr = Utils.getErrorDescription(respContent);
			// The message numbers streams from 1 while the REST path numbers them from 0.
			String errorStr = "Stream " + (stream+1) + " config error:" + descStr;
			if (resp!=null) resp.close();
			throw new TestEngineFailureException(errorStr);
		}
		resp.close();
	}

	@Override
	public synchronized void configureTraffic(final TestEngineConfiguration config) throws TestEngineFailureException {
		infoLog.info("configureTraffic IN" );

		for (int stream = 0 ; stream < config.getStreamConfigurations().size(); stream++) {
			infoLog.info("configureTraffic stream=" + stream);

			L3TestStreamConfiguration streamConfig = (L3TestStreamConfiguration)(config.getStreamConfigurations().get(stream));
			if (streamConfig == null) {
				continue;
			}

			String destinationIp = streamConfig.getDestinationIp();
			infoLog.info("L3TestEngineImpl::configureTraffic(*1*), testIp=" + testIp + ", destinationIp=" + destinationIp);

			// The substitution calls setDestinationIp on the caller's stream config, so the remote
			// IP remains in that object afterwards.
			if ((destinationIp == null)
					|| (destinationIp.isEmpty())
					|| (destinationIp.equals("0.0.0.0"))
					|| (destinationIp.equals(testIp))) {
				infoLog.info("L3TestEngineImpl::configureTraffic(*2*), remoteIpAddress=" + getRemoteIpAddr());
				streamConfig.setDestinationIp(getRemoteIpAddr());
			}

			configureStream(stream, streamConfig, config.getTrafficOriginator());

		}
	}

	/**
	 * Takes the vlan settings from the stream configuration and
	 * sets the config on the Engine.
	 *
	 * @throws TestEngineFailureException
	 */
	@Override
	public synchronized void secondarySetupVlans(TestStreamConfiguration streamConfig, Y1564Workflow iCtl) throws TestEngineFailureException {


		infoLog.error("L3TestEngineImpl::secSetupVlans: \n" );
		Y1564StreamConfig fullConfig = streamConfig.getStreamConfig();
		Y1564L2StreamConfig l2StreamConfig = fullConfig.getL2Config();
		// Unlike configureStream, this line needs a non-null L2 config.
		infoLog.info("L3TestEngineImpl::vlanStr:"+ l2StreamConfig.getTagging()+"\n");

		infoLog.info("L3TestEngineImpl::SrcIp:"+getIpAddress()+"\n");
		infoLog.info("L3TestEngineImpl::Gateway:"+getGateway()+"\n");
		infoLog.info("L3TestEngineImpl::SubnetMask:"+getSubnetMask()+"\n");
		infoLog.info("L3TestEngineImpl::DestIp:"+((L3TestStreamConfiguration)streamConfig).getDestinationIp()+"\n");

		// Re-initializes the engine test for a single stream, then rebuilds it as stream 0 using
		// the ENGINE_A bandwidth; the cast requires an L3TestStreamConfiguration.
		initialize(1, iCtl);

		configureStream(0, (L3TestStreamConfiguration)streamConfig, EngineTrafficOriginator.ENGINE_A);

		infoLog.info("secondarySetupVlans OUT" );

	}


	public synchronized String getIpAddress() throws TestEngineFailureException {
		if ((testIp == null) || (testIp.isEmpty()) || (testIp.equals("0.0.0.0"))) {
			return getStats().getIpAddress();
		} else {
			return testIp;
		}
	}

	public synchronized String getSubnetMask() throws TestEngineFailureException {
		// Same fallback rule as getIpAddress, applied to the subnet mask.
		if ((subnetMask == null) || (subnetMask.isEmpty()) || (subnetMask.equals("0.0.0.0"))) {
			return getStats().getSubnetMask();
		} else {
			return subnetMask;
		}
	}

	public synchronized String getGateway() throws TestEngineFailureException {
		// Same fallback rule, using the default gateway from stats.
		if ((gateway == null) || (gateway.isEmpty()) || (gateway.equals("0.0.0.0"))) {
			return getStats().getDefaultGateway();
		} else {
			return gateway;
		}
	}

	public synchronized String getRemoteIpAddr() {
		return remoteIpAddr;
	}

	public synchronized int getRemotePort() {
		return remotePort;
	}


}
