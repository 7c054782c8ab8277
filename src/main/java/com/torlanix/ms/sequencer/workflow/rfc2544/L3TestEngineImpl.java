/*
 * Builds one layer-3 test stream from the RFC 2544 parameters and writes it to the test engine
 * over HTTP. configureStream does all the work: it picks the tagging and frame type, derives the
 * bandwidth, builds the L2 and L3 config and receive filters and the ping flag, and PUTs the
 * result as JSON to stream 0 of the current test. configureTraffic and secondarySetupVlans both
 * call it; secondarySetupVlans first initialises the engine and passes fixed stream values.
 * sendPing and tagStr carry state from one configuration to the next. The address getters return
 * the configured value, or the engine's reported value when the configured one is unset.
 */
package com.torlanix.ms.sequencer.workflow.rfc2544;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import java.util.HashMap;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineL2StreamConfig;
import jdsu.vts.shared.transferobjects.EngineL2StreamConfig.FrameType;
import jdsu.vts.shared.transferobjects.EngineL2StreamConfig.Tagging;
import jdsu.vts.shared.transferobjects.EngineL2StreamFilter;
import jdsu.vts.shared.transferobjects.EngineL3StreamConfig;
import jdsu.vts.shared.transferobjects.EngineL3StreamFilter;
import jdsu.vts.shared.transferobjects.EngineL3StreamPing;
import jdsu.vts.shared.transferobjects.EngineStreamConfig;
import jdsu.vts.shared.transferobjects.EngineStreamConfig.PayloadType;
import jdsu.vts.shared.transferobjects.OnOff;
import jdsu.vts.shared.transferobjects.RFC2544Parameters;

import org.codehaus.jackson.map.ObjectMapper;

public class L3TestEngineImpl extends TestEngineBase {

	private static final WorkflowLogger infoLog = WorkflowLogger.getLogger("L3TestEngineimpl");
	protected String testIp;
	protected String subnetMask;
	protected String gateway;
	/**
	 * The constructor sets this to the source IP and remotePort to the engine HTTP port; both are
	 * only read through their getters.
	 */
	protected String remoteIpAddr;
	protected String destinationIp;
	protected int remotePort;
	private static final String UNTAGGED_STR = "untagged";
	private static final String VLAN_STR = "vlan";
	private static final String QINQ_STR = "QINQ";
	/**
	 * Stays true until the first configuration turns the ping on; if building that ping throws, it
	 * stays true and the next configuration tries again.
	 */
	private boolean sendPing = true;
	private RFC2544Parameters params;

	/**
	 * Holds the tagging mode chosen by the latest configureStream call; secondarySetupVlans logs
	 * it before reconfiguring, so that log line shows the previous call's mode.
	 */
	private String tagStr = UNTAGGED_STR;
	private ObjectMapper jsonMapper = new ObjectMapper();

	public L3TestEngineImpl(RFC2544Parameters params, String engineHttpAddr, int engineHttpPort, String workflowId) {
		super(params, engineHttpAddr, engineHttpPort, workflowId);
		testIp = params.getSrcIP();
		subnetMask = params.getSrcSubnet();
		gateway = params.getSrcGateway();
		// The parameters must carry an IPv4 L3 config, because a null getL3v4Config() makes the
		// constructor throw.
		destinationIp = params.getL3v4Config().getDestinationIp();

		remoteIpAddr = testIp;
		remotePort = engineHttpPort;
		this.params = params;
		infoLog.info("L3TestEngineImpl() -  testIp=" + testIp + ", remoteIpAddr=" + remoteIpAddr);

	}

	@Override
	public CreateEngineTest.Layer getLayerSetting() {
		return CreateEngineTest.Layer.L3;
	}

	/**
	 * Throws TestEngineFailureException when the derived rate exceeds maxPhysicalLineRate or when
	 * the engine answers with any status other than 200 OK.
	 */
	private void configureStream(int frameSize, double burstSize, long maxPhysicalLineRate, int localVlanCount,
			int remoteVlanCount, int xmitUtil) throws TestEngineFailureException {
		String destinationMac = null;
		String taggingStr = UNTAGGED_STR;

		EngineL2StreamConfig l2Config = new EngineL2StreamConfig();
		// Tagging and 802.3 framing apply only when an L2 config is given, and QinQ takes priority
		// over single VLAN when both IDs are set; with no L2 config the frame is DIX and untagged.
		if (params.getL2Config() != null) {
			destinationMac = params.getL2Config().getDestinationMac();
			if (!params.getInnerVlanId().isEmpty()) {
				taggingStr = QINQ_STR;
			} else if (!params.getVlanId().isEmpty()) {
				taggingStr = VLAN_STR;
			}
			l2Config.setFrameType(FrameType.fromString("802.3"));
		} else {
			l2Config.setFrameType(FrameType.DIX);
		}
		tagStr = taggingStr;

		// configure stream
		long bandwidthBps = Long.parseLong(params.getCir()) * 1000; // kbps => bps

		// Scales the rate by transmit utilisation: a CIR of "1000" with xmitUtil 50 gives
		// 1,000,000 × 0.5 = 500,000 bps.
		bandwidthBps = (long) ((double) bandwidthBps * (xmitUtil / 100.0F));
		// For the l2-mbps convention the rate grows by 20 bytes per frame over the frame plus 4
		// bytes per local VLAN tag, using long arithmetic before the rounding: 500,000 × 84 / 64 =
		// 656,250 bps for 64-byte untagged frames.
		if (params.getUnitConvention().equals("l2-mbps")) {
			bandwidthBps = Math.round((double) (bandwidthBps * (frameSize + 20 + 4 * localVlanCount)
					/ (frameSize + 4 * localVlanCount)));
		}
		infoLog.debug("configureSteam() - frameSize = " + frameSize + ", bandwidthBps=" + bandwidthBps);
		// The check runs before any request, so no request is sent for an over-rate stream.
		if (bandwidthBps > maxPhysicalLineRate) {
			throw new TestEngineFailureException(
					"Stream config error:L1 rate(" + bandwidthBps + " bps) > max-bandwidth(" + maxPhysicalLineRate + " bps)");
		}
		if (destinationMac == null || destinationMac.isEmpty()) {
			destinationMac = "00:00:00:00:00:00";
		}

		l2Config.setDestinationMac(destinationMac);
		l2Config.setEtherType(0x800);
		l2Config.setFrameSize(frameSize);
		l2Config.setTagging(Tagging.fromString(taggingStr));

		EngineL2StreamFilter l2Filter = new EngineL2StreamFilter();
		l2Filter.setEtherTypeFilter(OnOff.ON);
		l2Filter.setEtherType(0x800);

		EngineL3StreamConfig l3Config = new EngineL3StreamConfig();
		l3Config.setDestinationIp(destinationIp);
		l3Config.setSourceIp(this.getIpAddress());
		l3Config.setDefaultGateway(this.getGateway());
		l3Config.setSubnetMask(this.getSubnetMask());

		l3Config.setTos(Integer.parseInt(params.getL3v4Config().getTosOrDscp()));
		l3Config.setTtl(64);
		// The receive filters match the reverse direction: packets from destinationIp that are
		// addressed to this port's own IP.
		EngineL3StreamFilter l3Filter = new EngineL3StreamFilter();
		l3Filter.setSourceIpFilter(OnOff.ON);
		l3Filter.setSourceIp(destinationIp);
		l3Filter.setDestinationIpFilter(OnOff.ON);
		l3Filter.setDestinationIp(this.getIpAddress());

		EngineL3StreamPing l3Ping = new EngineL3StreamPing();
		// If getIpAddress throws while the log message is built, the catch turns the ping off and
		// sendPing stays true.
		try {
		if (sendPing) {
			// Only ping on the first stream configuration
			infoLog.info("Sending Ping from Src=" + this.getIpAddress() + " to Dst=" + this.getDestinationIp());
						l3Ping.setSendPing(OnOff.ON);
			sendPing = false;
		} else {
			l3Ping.setSendPing(OnOff.OFF);
		}
		} catch (Exception e) {
			infoLog.info("Subnet Test Exception=" + e.getMessage());
			l3Ping.setSendPing(OnOff.OFF);
		}
		
		EngineStreamConfig engineStream = new EngineStreamConfig();
		engineStream.setBandwidth(bandwidthBps);
		engineStream.setBurstKbytes(burstSize);
		infoLog.debug("configureSteam() - burstSize=" + burstSize);
		engineStream.setLayer2Config(l2Config);
		engineStream.setLayer2Filters(l2Filter);
		engineStream.setLayer3Config(l3Config);
		engineStream.setLayer3Filter(l3Filter);
		engineStream.setLayer3Ping(l3Ping);

		// VLAN
		setTaggingConfig(taggingStr, params, engineStream);

		engineStream.setPayload(PayloadType.PAYL_FILL);
		HashMap<String, EngineStreamConfig> streamConfigMap = new HashMap<String, EngineStreamConfig>();
		streamConfigMap.put("stream", engineStream);
		
		// Logging the serialised map is separate from the request, so a serialisation failure is
		// only logged and the configuration is still sent.
		try {
		ObjectMapper mapper = new ObjectMapper();
		infoLog.info( mapper.writeValueAsString(streamConfigMap));
		}  catch (Exception e) {
			infoLog.info("L3 Could not printout Engine message");
		}

		// Assume 1 stream here
		WebTarget target = getWebTarget("/data/testengine:streams/test=" + getTestId() + "/stream=" + 0 + "/configs");
		Response response = target.request().put(Entity.entity(streamConfigMap, MediaType.APPLICATION_JSON));

		// The body is read before the status check so that its text can feed the error description
		// in the thrown exception.
		String respContent = response.readEntity(String.class);
		int respCode = response.getStatus();
		if (respCode != Status.OK.getStatusCode()) {
			infoLog.error("L3TestEngineImpl::configureTraffic() -- Received from server: " + respCode);
			infoLog.error("L3TestEngineImpl::configureTraffic() -- RESPONSE: " + respContent);
			String descStr = Utils.getErrorDescription(respContent);
			String errorStr = "Stream config error:" + descStr;
			if (response != null) {
				response.close();
			}
			throw new TestEngineFailureException(errorStr);
		}

		response.close();

	}

	@Override
	public synchronized void configureTraffic(int frameSize, double burstSize, long maxPhysicalLineRate,
			int localVlanCount, int remoteVlanCount, int xmitUtil) throws TestEngineFailureException {
		// Both this method and secondarySetupVlans are synchronized, so their stream
		// configurations never overlap on one instance.
		configureStream(frameSize, burstSize, maxPhysicalLineRate, localVlanCount, remoteVlanCount, xmitUtil);

	}

	@Override
	public synchronized void secondarySetupVlans(int frameSize, RFC2544Workflow w) throws TestEngineFailureException {

		infoLog.info("L3TestEngineImpl::vlanStr:" + tagStr + "\n");
		infoLog.info("L3TestEngineImpl::SrcIp:" + this.getIpAddress() + "\n");
		infoLog.info("L3TestEngineImpl::Gateway:" + this.getGateway() + "\n");
		infoLog.info("L3TestEngineImpl::SubnetMask:" + this.getSubnetMask() + "\n");
		infoLog.info("L3TestEngineImpl::DestIp:" + this.getDestinationIp() + "\n");		

		// The stream parameters other than the frame size are fixed here.
		double burstSize = 0.000000;
		long maxPhysicalLineRate = 100000000000L;
		int localVlanCount = 0;
		int remoteVlanCount = 0; // Always 0 Not used
		// With xmitUtil at 100 the rate is the full CIR. The 100,000,000,000 bps cap only bounds
		// the rate check.
		int xmitUtil = 100;

		this.initialize(w);
		this.configureStream(frameSize, burstSize, maxPhysicalLineRate, localVlanCount, remoteVlanCount, xmitUtil);

		infoLog.info("secondarySetupVlans OUT");

	}

	public synchronized String getIpAddress() throws TestEngineFailureException {

		// The fallback value is fetched from the engine on every call, and any exception from
		// getStats propagates to the caller.
		if ((testIp == null) || (testIp.isEmpty()) || (testIp.equals("0.0.0.0"))) {
			return this.getStats().getIpAddress();
		}
		return testIp;
	}

	public synchronized String getSubnetMask() throws TestEngineFailureException {
		// Uses the same fallback rule as getIpAddress, with the engine's reported subnet mask.
		if ((subnetMask == null) || (subnetMask.isEmpty()) || (subnetMask.equals("0.0.0.0"))) {
			return this.getStats().getSubnetMask();
		}
		return subnetMask;
	}

	public synchronized String getGateway() throws TestEngineFailureException {
		// Uses the same fallback rule, with the engine's reported default gateway.
		if ((gateway == null) || (gateway.isEmpty()) || (gateway.equals("0.0.0.0"))) {
			return this.getStats().getDefaultGateway();
		}
		return gateway;
	}

	public synchronized String getRemoteIpAddr() {
		return remoteIpAddr;
	}

	public synchronized int getRemotePort() {
		return remotePort;
	}

	public synchronized String getDestinationIp() {
		return destinationIp;
	}
}
