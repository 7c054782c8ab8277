/*
 * Captures the layer-3 settings of one Y.1564 stream at construction, reading the stream's L3
 * config, which must be non-null. Frame size, TTL, TOS and payload are fixed after that. The
 * destination IP can be replaced through its setter, which L3TestEngineImpl.configureTraffic uses
 * to substitute the remote address when the configured one is unusable.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import jdsu.vts.shared.transferobjects.PayloadType;
import jdsu.vts.shared.transferobjects.UnitConvention;
import jdsu.vts.shared.transferobjects.Y1564StreamConfig;

/**
 * L3 base test specific data corresponding to a stream
 */
public class L3TestStreamConfiguration extends TestStreamConfiguration {

	private int frameSize;
	private int ttl;
	private int tos;
	private PayloadType payload;
	private String destinationIp;

	/**
	 * Leaves every field at its Java default: zero or null.
	 */
	public L3TestStreamConfiguration() {
		
	}
	
	public L3TestStreamConfiguration(Y1564StreamConfig streamConfig, UnitConvention unitConvention) {

		super(streamConfig, unitConvention);
		frameSize = streamConfig.getL3Config().getFrameSize();
		ttl = streamConfig.getL3Config().getTtl();
		tos = streamConfig.getL3Config().getTos();
		payload = streamConfig.getL3Config().getPayload();
		destinationIp = streamConfig.getL3Config().getDestinationIp();
	}

	public int getFrameSize() {
		return frameSize;
	}

	public int getTtl() {
		return ttl;
	}

	public int getTos() {
		return tos;
	}

	public PayloadType getPayload() {
		return payload;
	}

	public String getDestinationIp() {
		return destinationIp;
	}
	
	//used by the engine to fill in a default destination.
	public void setDestinationIp(String destIp) {
		destinationIp = destIp;
	}
}
