/*
 * Captures the layer-2 settings of one Y.1564 stream when the object is constructed, and exposes
 * them only through getters. The constructor reads the stream's L2 config, which must therefore be
 * non-null. The encapsulation decides the VLAN fields: a null or untagged encapsulation gives id
 * 0, priority 0, DEI off and the UNTAGGED label. Any other encapsulation is read as a
 * TaggedParameter.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import jdsu.vts.shared.transferobjects.EncapsulationParameter;
import jdsu.vts.shared.transferobjects.PayloadType;
import jdsu.vts.shared.transferobjects.TaggedParameter;
import jdsu.vts.shared.transferobjects.UnitConvention;
import jdsu.vts.shared.transferobjects.UntaggedParameter;
import jdsu.vts.shared.transferobjects.Y1564StreamConfig;

/**
 * L2 base test specific data corresponding to a stream
 */
public class L2TestStreamConfiguration extends
		TestStreamConfiguration {

	/**
	 * Label stored as encapStr for streams without a VLAN tag.
	 */
	public static final String UNTAGGED_STR = "UNTAGGED";

	private int frameSize;
	private int etherType;
	private boolean isTagged;
	private int vlanId;
	private int vlanPriority;
	private boolean isVlanDeiEnabled;
	private PayloadType payload;
	private String destinationMac;
	private String encapStr;

	/**
	 * Leaves every field at its Java default: zero, false or null.
	 */
	public L2TestStreamConfiguration() {

	}

	public L2TestStreamConfiguration(Y1564StreamConfig streamConfig, UnitConvention unitConvention) {

		super(streamConfig, unitConvention);
		frameSize = streamConfig.getL2Config().getFrameSize();
		etherType = streamConfig.getL2Config().getEtherType();
		payload = streamConfig.getL2Config().getPayload();
		destinationMac = streamConfig.getL2Config().getDestinationMac();

		EncapsulationParameter encapsulation = streamConfig.getL2Config().getEncapsulation();
		// A null encapsulation is treated the same as an untagged one.
		if ((encapsulation == null) || encapsulation instanceof UntaggedParameter) {
			isTagged = false;
			vlanId = 0;
			vlanPriority = 0;
			isVlanDeiEnabled = false;
			encapStr = L2TestStreamConfiguration.UNTAGGED_STR;

		} else {
			// Any encapsulation that is not an UntaggedParameter must be a TaggedParameter,
			// otherwise this cast throws ClassCastException.
			TaggedParameter vlanParameter = (TaggedParameter) encapsulation;
			isTagged = true;
			vlanId = vlanParameter.getId();
			vlanPriority = vlanParameter.getPriority();
			isVlanDeiEnabled = vlanParameter.isDeiEnabled();
			encapStr = vlanParameter.getEncapStr();
		}

	}

	public int getFrameSize() {
		return frameSize;
	}

	public int getEtherType() {
		return etherType;
	}

	public boolean isTagged() {
		return isTagged;
	}

	public int getVlanId() {
		return vlanId;
	}

	public int getVlanPriority() {
		return vlanPriority;
	}

	public boolean isVlanDeiEnabled() {
		return isVlanDeiEnabled;
	}

	public PayloadType getPayload() {
		return payload;
	}

	public String getDestinationMac() {
		return destinationMac;
	}

	public String getEncapStr() {
		return encapStr;
	}

}
