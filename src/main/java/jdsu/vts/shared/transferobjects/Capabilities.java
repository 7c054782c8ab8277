package jdsu.vts.shared.transferobjects;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * This class represents the json object for Capabilities.
 * 
 */
public class Capabilities {
    /**
     * JSON names are fixed by the annotations. Renaming a Java field leaves the wire format
     * unchanged, but renaming an annotation changes it. A property missing from incoming JSON
     * keeps its default: flags false, limits 0, strings empty and the date null.
     */
    @JsonProperty("coordinated_client_interop_capable")
    private boolean coordinatedClientInteropCapable = false;    //True if this instance is coordinated client interop capable to support C2S interop.
    
    @JsonProperty("server_interop_capable")
    private boolean serverInteropCapable = false;               //True if this instance is Server Interop Capable to support i.e. TB interop.
    
    @JsonProperty("mts_interop_capable")
    private boolean mtsInteropCapable = false;               //True if this instance is Server Interop Capable to support i.e. MTS or old TB interop.
    
    @JsonProperty("onx_interop_capable")
    private boolean onxInteropCapable = false;                  //True if this instance is onx interop capable. 
    
    @JsonProperty("wifed_interop_capable")
    private boolean wifedInteropCapable = false;                  //True if this instance is wifed interop capable. 
    
    @JsonProperty("max_licensed_cir")
    private int maxLicensedCir = 0;                             //the max cir for the product. Signifies the product type
    
    @JsonProperty("max_licensed_concurrent_tests")
    private int maxLicensedConcurrentTests = 0;                 //the max concurrent tests for the product.
    
    /**
     * Per the field comments, server-test figures count twice against a server and client-test
     * figures once. Keep that factor when comparing the two groups.
     */
    @JsonProperty("max_cir_server_tests")
    private int maxCirServerTests = 0;                          //max cir server (*2/server) tests supported by product
    
    @JsonProperty("max_cir_client_tests")
    private int maxCirClientTests = 0;                          //max cir client (*1/server) tests supported by product
    
    @JsonProperty("max_aggregate_cir_client_tests")
    private int maxAggregateCirClientTests = 0;                 //max aggregated cir for the client tests
    
    @JsonProperty("max_aggregate_cir_server_tests")
    private int maxAggregateCirServerTests = 0;                 //max aggregated cir for the server tests *2
    
    @JsonProperty("max_concurrent_client_tests")
    private int maxConcurrentClientTests = 0;                   //max concurrent client tests
    
    @JsonProperty("max_concurrent_server_tests")
    private int maxConcurrentServerTests = 0;                   //max concurrent server *2 tests 
    
    /**
     * Each min/max pair below is two independent fields. Nothing in this class keeps min no
     * greater than max.
     */
    @JsonProperty("min_window_walks")
    private int minWindowWalks = 0;                             //min window walks, signifies the products maximum accuracy
    
    @JsonProperty("max_window_walks")
    private int maxWindowWalks = 0;                             //max window walks, signifies the products accuracy
    
    @JsonProperty("min_window_duration")
    private int minWindowDuration = 0;                          //min window duration, signifies the products accuracy
    
    @JsonProperty("max_window_duration")
    private int maxWindowDuration = 0;                          //max window duration, signifies the products accuracy
    
    @JsonProperty("max_connections")
    private int maxConnections = 0;                             //max number connections, to simulate web, limparc.
    
    /**
     * Percentages are whole numbers: 25 means 25 percent, and fractions cannot be expressed.
     */
    @JsonProperty("min_percent_over_saturate_window")           
    private int minPercentOverSaturateWindow = 0;               //min % bits to over saturate & run traffic during the mtu and policing tests
    
    @JsonProperty("max_percent_over_saturate_window")          
    private int maxPercentOverSaturateWindow = 0;               //max % over saturate for the traffic during the mtu and policing tests
    
    @JsonProperty("min_percent_over_saturate_connections")    
    private int minPercentOverSaturateConnections = 0;          //min % over saturate for the traffic during the web simulation and limparc traffic.
    
    @JsonProperty("max_percent_over_saturate_connections")      
    private int maxPercentOverSaturateConnections = 0;          //max % over saturate for the traffic during the web simulation and limparc traffic.
    
    /**
     * All ports are held in one string whose format is not checked here. It starts empty, not
     * null.
     */
    @JsonProperty("allowed_tcp_ports")
    private String allowedTcpPorts = "";                             //the set of tcp ports allowed for the vts server to talk for reservation and data tfx.
    
    /**
     * Null means no date is set. The getter and setter hand over the stored Date itself, so
     * changing that object outside changes this one.
     */
    @JsonProperty("maintenance_thru")
    private Date maintenanceThru = null;                       //Indicate date through which the device is in maintenance state
    
    /**
     * It starts as an empty string, not null.
     */
    @JsonProperty("lock_code")
    private String lockCode = "";                               //Indicate per-account identifier which can be used to control access
    

    public boolean isCoordinatedClientInteropCapable() {
        return coordinatedClientInteropCapable;
    }

    public void setCoordinatedClientInteropCapable(boolean coordinatedClientInteropCapable) {
        this.coordinatedClientInteropCapable = coordinatedClientInteropCapable;
    }

    public boolean isServerInteropCapable() {
        return serverInteropCapable;
    }

    public void setServerInteropCapable(boolean serverInteropCapable) {
        this.serverInteropCapable = serverInteropCapable;
    }

    public boolean isMtsInteropCapable() {
		return mtsInteropCapable;
	}

	public void setMtsInteropCapable(boolean mtsInteropCapable) {
		this.mtsInteropCapable = mtsInteropCapable;
	}

	public boolean isOnxInteropCapable() {
        return onxInteropCapable;
    }

    public void setOnxInteropCapable(boolean onxInteropCapable) {
        this.onxInteropCapable = onxInteropCapable;
    }
    
    public boolean isWifedInteropCapable() {
        return wifedInteropCapable;
    }

    public void setWifedInteropCapable(boolean wifedInteropCapable) {
        this.wifedInteropCapable = wifedInteropCapable;
    }

    public void setMaxLicensedCir(int maxCir) {
        this.maxLicensedCir = maxCir;
    }

    public int getMaxLicensedCir() {
        return this.maxLicensedCir;
    }

    public void setMaxLicensedConcurrentTests(int maxConcurrentTests) {
    	this.maxLicensedConcurrentTests = maxConcurrentTests;
    }

    public int getMaxLicensedConcurrentTests() {
        return this.maxLicensedConcurrentTests;
    }

    public int getMaxCirServerTests() {
		return maxCirServerTests;
	}

	public void setMaxCirServerTests(int maxCirServerTests) {
		this.maxCirServerTests = maxCirServerTests;
	}

	public int getMaxCirClientTests() {
		return maxCirClientTests;
	}

	public void setMaxCirClientTests(int maxCirClientTests) {
		this.maxCirClientTests = maxCirClientTests;
	}

	public int getMaxAggregateCirClientTests() {
		return maxAggregateCirClientTests;
	}

	public void setMaxAggregateCirClientTests(int maxAggregateCirClientTests) {
		this.maxAggregateCirClientTests = maxAggregateCirClientTests;
	}

	public int getMaxAggregateCirServerTests() {
		return maxAggregateCirServerTests;
	}

	public void setMaxAggregateCirServerTests(int maxAggregateCirServerTests) {
		this.maxAggregateCirServerTests = maxAggregateCirServerTests;
	}

	public int getMaxConcurrentClientTests() {
		return maxConcurrentClientTests;
	}

	public void setMaxConcurrentClientTests(int maxConcurrentClientTests) {
		this.maxConcurrentClientTests = maxConcurrentClientTests;
	}

	public int getMaxConcurrentServerTests() {
		return maxConcurrentServerTests;
	}

	public void setMaxConcurrentServerTests(int maxConcurrentServerTests) {
		this.maxConcurrentServerTests = maxConcurrentServerTests;
	}

	public int getMinWindowWalks() {
		return minWindowWalks;
	}

	public void setMinWindowWalks(int minWindowWalks) {
		this.minWindowWalks = minWindowWalks;
	}

	public int getMaxWindowWalks() {
		return maxWindowWalks;
	}

	public void setMaxWindowWalks(int maxWindowWalks) {
		this.maxWindowWalks = maxWindowWalks;
	}

	public int getMinWindowDuration() {
		return minWindowDuration;
	}

	public void setMinWindowDuration(int minWindowDuration) {
		this.minWindowDuration = minWindowDuration;
	}

	public int getMaxWindowDuration() {
		return maxWindowDuration;
	}

	public void setMaxWindowDuration(int maxWindowDuration) {
		this.maxWindowDuration = maxWindowDuration;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public int getMinPercentOverSaturateWindow() {
		return minPercentOverSaturateWindow;
	}

	public void setMinPercentOverSaturateWindow(int minPercentOverSaturateWindow) {
		this.minPercentOverSaturateWindow = minPercentOverSaturateWindow;
	}

	public int getMaxPercentOverSaturateWindow() {
		return maxPercentOverSaturateWindow;
	}

	public void setMaxPercentOverSaturateWindow(int maxPercentOverSaturateWindow) {
		this.maxPercentOverSaturateWindow = maxPercentOverSaturateWindow;
	}

	public int getMinPercentOverSaturateConnections() {
		return minPercentOverSaturateConnections;
	}

	public void setMinPercentOverSaturateConnections(
			int minPercentOverSaturateConnections) {
		this.minPercentOverSaturateConnections = minPercentOverSaturateConnections;
	}

	public int getMaxPercentOverSaturateConnections() {
		return maxPercentOverSaturateConnections;
	}

	public void setMaxPercentOverSaturateConnections(
			int maxPercentOverSaturateConnections) {
		this.maxPercentOverSaturateConnections = maxPercentOverSaturateConnections;
	}

	public String getAllowedTcpPorts() {
		return allowedTcpPorts;
	}

	public void setAllowedTcpPorts(String allowedTcpPorts) {
		this.allowedTcpPorts = allowedTcpPorts;
	}

	public Date getMaintenanceThru() {
		return maintenanceThru;
	}

	public void setMaintenanceThru(Date maintenanceThru) {
		this.maintenanceThru = maintenanceThru;
	}

	public String getLockCode() {
		return lockCode;
	}

	public void setLockCode(String lockCode) {
		this.lockCode = lockCode;
	}
}
