/*
 * Accumulates a run's outcome. Setters fill the scalar fields, addWindowResult appends one entry
 * per measured window, and Jackson 1 writes everything except the ignored parameters under
 * hyphenated names. The output is tagged with the type name truespeed-results for the
 * WorkflowResults hierarchy. clear resets strings to empty rather than null, so a cleared result
 * writes "" for addresses and diagnoses.
 */
package jdsu.vts.shared.transferobjects;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Results of a TrueSpeed test: path MTU and MSS, baseline RTT, the window walk results of both
 * directions and their diagnoses. The names are those of the final-results table; upstream is
 * engine B to engine A.
 */
@JsonTypeName("truespeed-results")
public class TruespeedResults extends WorkflowResults {

	/**
	 * The parameters of the run, kept for the diagnosis; not part of the results.
	 */
	@JsonIgnore
	private TruespeedParameters parameters;
	@JsonProperty("engine-a-ip")
	private String engineAIp;
	@JsonProperty("engine-b-public-ip")
	private String engineBPublicIp;
	@JsonProperty("engine-b-private-ip")
	private String engineBPrivateIp;
	/**
	 * Written as engine-b-type although the field is named engineBDevice; a rename must keep the
	 * annotation key.
	 */
	@JsonProperty("engine-b-type")
	private String engineBDevice;
	@JsonProperty("tcp-port")
	private int tcpPort;
	/**
	 * mtu and mss carry no annotation, so Jackson writes them under the names derived from getMtu
	 * and getMss.
	 */
	private int mtu;
	private int mss;
	@JsonProperty("baseline-rtt")
	private float rtt;
	@JsonProperty("possible-proxy-detected")
	private boolean possibleProxyDetected;
	@JsonProperty("using-high-accuracy-metrics")
	private boolean usingHighAccuracyMetrics;
	@JsonProperty("engine-a-to-b-diagnosis")
	private String downstreamDiagnosis;
	@JsonProperty("engine-b-to-a-diagnosis")
	private String upstreamDiagnosis;
	@JsonProperty("window-results")
	private List<TruespeedWindowResults> windowResults;

	public TruespeedResults() {
		windowResults = new ArrayList<TruespeedWindowResults>();
		// The list must exist before clear runs, because clear calls windowResults.clear() and
		// would throw on null.
		clear();
	}

	/**
	 * Empties the results for a new run; the parameters are kept.
	 */
	public void clear() {
		engineAIp = "";
		engineBPublicIp = "";
		engineBPrivateIp = "";
		engineBDevice = "";
		tcpPort = 0;
		mtu = 0;
		mss = 0;
		rtt = 0;
		possibleProxyDetected = false;
		usingHighAccuracyMetrics = false;
		downstreamDiagnosis = "";
		upstreamDiagnosis = "";
		// Empties the same list instance rather than replacing it, so a list obtained earlier from
		// getWindowResults loses its entries too.
		windowResults.clear();
	}

	public TruespeedParameters getParameters() {
		return parameters;
	}

	public void setParameters(TruespeedParameters parameters) {
		this.parameters = parameters;
	}

	public String getEngineAIp() {
		return engineAIp;
	}

	public void setEngineAIp(String engineAIp) {
		this.engineAIp = engineAIp;
	}

	public String getEngineBPublicIp() {
		return engineBPublicIp;
	}

	public void setEngineBPublicIp(String engineBPublicIp) {
		this.engineBPublicIp = engineBPublicIp;
	}

	public String getEngineBPrivateIp() {
		return engineBPrivateIp;
	}

	public void setEngineBPrivateIp(String engineBPrivateIp) {
		this.engineBPrivateIp = engineBPrivateIp;
	}

	public String getEngineBDevice() {
		return engineBDevice;
	}

	public void setEngineBDevice(String engineBDevice) {
		this.engineBDevice = engineBDevice;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	public int getMtu() {
		return mtu;
	}

	public void setMtu(int mtu) {
		this.mtu = mtu;
	}

	public int getMss() {
		return mss;
	}

	public void setMss(int mss) {
		this.mss = mss;
	}

	public float getRtt() {
		return rtt;
	}

	public void setRtt(float rtt) {
		this.rtt = rtt;
	}

	public boolean isPossibleProxyDetected() {
		return possibleProxyDetected;
	}

	public void setPossibleProxyDetected(boolean possibleProxyDetected) {
		this.possibleProxyDetected = possibleProxyDetected;
	}

	public boolean isUsingHighAccuracyMetrics() {
		return usingHighAccuracyMetrics;
	}

	public void setUsingHighAccuracyMetrics(boolean usingHighAccuracyMetrics) {
		this.usingHighAccuracyMetrics = usingHighAccuracyMetrics;
	}

	public String getDownstreamDiagnosis() {
		return downstreamDiagnosis;
	}

	public void setDownstreamDiagnosis(String downstreamDiagnosis) {
		this.downstreamDiagnosis = downstreamDiagnosis;
	}

	public String getUpstreamDiagnosis() {
		return upstreamDiagnosis;
	}

	public void setUpstreamDiagnosis(String upstreamDiagnosis) {
		this.upstreamDiagnosis = upstreamDiagnosis;
	}

	public List<TruespeedWindowResults> getWindowResults() {
		return windowResults;
	}

	/**
	 * Appends without checking for null or duplicates, so adding one window twice gives two
	 * entries in window-results.
	 */
	public void addWindowResult(TruespeedWindowResults windowResult) {
		windowResults.add(windowResult);
	}
}
