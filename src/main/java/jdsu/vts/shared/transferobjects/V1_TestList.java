/*
 * Binds the list under the key probeList, derived from the getter since nothing renames it; an
 * absent key leaves it null.
 */
package jdsu.vts.shared.transferobjects;

import java.util.ArrayList;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The list of probes (measurement agents) known to the controller, as read from its ma-list by a
 * Jackson 2 provider.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class V1_TestList {

	private ArrayList<V1_Probes> probeList;

	public ArrayList<V1_Probes> getProbeList() {
		return probeList;
	}
}
