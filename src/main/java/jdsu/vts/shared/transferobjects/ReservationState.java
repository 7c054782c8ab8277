/*
 * Holds a server's reservation status for JSON exchange: a mode from the four-value ServerMode
 * enum, the technician's id and name, and a release countdown in seconds. A new instance starts
 * AVAILABLE with empty technician fields. Setting the mode to AVAILABLE blanks both technician
 * fields again, so set the technician after the mode.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

public class ReservationState {
	public static enum ServerMode { AVAILABLE, RESERVING, RESERVED, RELEASING };

	public ReservationState() {
		serverMode = ServerMode.AVAILABLE;
		technicianId = "";
		technicianName = "";
	}

	@JsonProperty("server_mode")
	private ServerMode serverMode;

	public ServerMode getServerMode() {
		return serverMode;
	}

	public void setServerMode(ServerMode serverMode) {
		this.serverMode = serverMode;

		// Only AVAILABLE clears the technician fields; RESERVING, RESERVED and RELEASING keep
		// whatever id and name were set.
		if (serverMode == ServerMode.AVAILABLE) {
			technicianId = "";
			technicianName = "";
		}
	}

	@JsonProperty("technician_id")
	private String technicianId;

	public String getTechnicianId() {
		return technicianId;
	}

	public void setTechnicianId(String technicianId) {
		this.technicianId = technicianId;
	}

	@JsonProperty("technician_name")
	private String technicianName;

	public String getTechnicianName() {
		return technicianName;
	}

	public void setTechnicianName(String technicianName) {
		this.technicianName = technicianName;
	}

	@JsonProperty("seconds_to_release")
	private int secondsToRelease;

	public int getSecondsToRelease() {
		return secondsToRelease;
	}

	public void setSecondsToRelease(int secondsToRelease) {
		this.secondsToRelease = secondsToRelease;
	}
}
