/*
 * Reads one probe entry with Jackson 2: connections binds to a list of V1_ProbeConnections and
 * model to the nested Model object. Missing keys leave either field null, so callers must check
 * before use.
 */
package jdsu.vts.shared.transferobjects;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One probe of the controller's list: its connections and its model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class V1_Probes {

	/**
	 * The model description of a probe; getModel() gives the device type, e.g. "vTA".
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Model {
		private String model;

		public String getModel() {
			return model;
		}
	}

	private List<V1_ProbeConnections> connections;
	private Model model;

	public List<V1_ProbeConnections> getConnections() {
		return connections;
	}

	public Model getModel() {
		return model;
	}
}
