/*
 * Snapshot result for one host: a WorkflowResults subtype named "SystemSnapshot" for JSON typing
 * that pairs the host name with a list of SystemState results, serialized as system_results.
 */
package jdsu.vts.shared.transferobjects;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("SystemSnapshot")
public class SystemSnapshot extends WorkflowResults	{
	private String hostname;
	
	public SystemSnapshot() {
	}

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up in the
     * snapshot.
     */
    public SystemSnapshot(String hostname, List<SystemState> stateResults) {
        this.hostname = hostname;
        systemResults = stateResults;
    }

	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	@JsonProperty("system_results")
	private List<SystemState> systemResults;
	
	public List<SystemState> getSystemResults() {
		return systemResults;
	}

	public void setSystemResults(List<SystemState> systemResults) {
		this.systemResults = systemResults;
	}
}
