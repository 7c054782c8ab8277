/*
 * Describes one test as a JSON bean: who defined it and for whom, its name and dates, the server
 * address and port, upstream and downstream CIR, window-walk and connection counts, an optional
 * class-of-service marking, and saturation settings. Annotated fields use snake_case JSON names,
 * while unannotated ones such as id, user, comments, duration and status keep their Java names.
 * Several fields have non-zero defaults that apply whenever a request omits them.
 */
package jdsu.vts.shared.transferobjects;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

public class TestDefinition 
{
	private String id;
	public String getId() 
	{
		return id;
	}
	public void setId(String id) 
	{
		this.id = id;
	}

	/**
	 * Defaults to true, so JSON that omits is_client_to_server leaves this flag true.
	 */
	@JsonProperty("is_client_to_server")
	private boolean isClientToServer = true;
	public boolean getIsClientToServer() 
	{
		return isClientToServer;
	}
	public void setIsClientToServer(boolean isClientToServer) 
	{
		this.isClientToServer = isClientToServer;
	}

	/**
	 * User and technician are both UserInfo objects, serialized under their Java names user and
	 * technician.
	 */
	private UserInfo user;
	public UserInfo getUser()
	{
		return user;
	}
	public void setUser(UserInfo user)
	{
		this.user = user;
	}

	private UserInfo technician;
	public UserInfo getTechnician()
	{
		return technician;
	}
	public void setTechnician(UserInfo technician)
	{
		this.technician = technician;
	}

	@JsonProperty("test_name")
	private String testName;
	public String getTestName() 
	{
		return testName;
	}
	public void setTestName(String testName) 
	{
		this.testName = testName;
	}

	/**
	 * Creation, expiration and modify dates are java.util.Date values; with Jackson's default
	 * settings they are written as numeric timestamps unless the mapper is configured otherwise.
	 */
	@JsonProperty("creation_date")
	private Date creationDate;
	public Date getCreationDate()
	{
		return this.creationDate;
	}
	public void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}

	@JsonProperty("expiration_date")
	private Date expirationDate;
	public Date getExpirationDate()
	{
		return this.expirationDate;
	}
	public void setExpirationDate(Date date)
	{
		this.expirationDate = date;
	}

	private String comments;
	public String getComments()
	{
		return this.comments;
	}
	public void setComments(String comments)
	{
		this.comments = comments;
	}

	@JsonProperty("url_configuration")
	private String urlConfiguration;

	public String getUrlConfiguration() 
	{
		return urlConfiguration;
	}
	public void setUrlConfiguration(String urlConfiguration) 
	{
		this.urlConfiguration = urlConfiguration;
	}
	/**
	 * The CIR values are doubles with no unit or range check here, and upstream and downstream are
	 * set independently.
	 */
	@JsonProperty("upstream_cir")
	private double upstreamCir;
	public double getUpstreamCir()
	{
		return upstreamCir;
	}
	public void setUpstreamCir(double upCir)
	{
		this.upstreamCir = upCir;
	}

	@JsonProperty("downstream_cir")
	private double downstreamCir;
	public double getDownstreamCir()
	{
		return downstreamCir;
	}
	public void setDownstreamCir(double downCir)
	{
		this.downstreamCir = downCir;
	}

	@JsonProperty("tcp_port")
	private int tcpPort;
	public int getTcpPort()
	{
		return tcpPort;
	}
	public void setTcpPort(int tcpPort)
	{
		this.tcpPort = tcpPort;
	}

	@JsonProperty("num_window_walks")
	private int numWindowWalks;
	public int getNumWindowWalks()
	{
		return numWindowWalks;
	}
	public void setNumWindowWalks(int numWalks)
	{
		this.numWindowWalks = numWalks;
	}

	// number of tcp connections
	private int connections;
	public int getConnections()
	{
		return connections;
	}
	public void setConnections(int connections)
	{
		this.connections = connections;
	}

	@JsonProperty("server_ip")
	private String serverIp;
	public String getServerIp()
	{
		return serverIp;
	}
    public void setServerIp(String serverIp)
    {
    	this.serverIp=serverIp;
    }

    @JsonProperty("run_saturation_test")
    private boolean runSaturationTest;
	public boolean getRunSaturationTest()
	{
		return this.runSaturationTest;
	}
	public void setRunSaturationTest(boolean runSaturationTest)
	{
		this.runSaturationTest = runSaturationTest;
	}

	/**
	 * Can hold any ClassOfServiceParameter subtype, such as a TOSParameter; it stays null when no
	 * marking is given.
	 */
	@JsonProperty("tos_dscp")
	private ClassOfServiceParameter tosDscp;

	public ClassOfServiceParameter getTosDscp ()
	{
		return tosDscp;
	}
	public void setTosDscp(ClassOfServiceParameter ds)
	{
		this.tosDscp = ds;
	}

	/**
	 * The saturation margins default to 25 percent for the window and 10 percent for connections
	 * (next field); both are unchecked ints, so 0, negative values or values above 100 are kept as
	 * given.
	 */
	@JsonProperty("percent_over_saturate_window")
	private int percentOverSaturateWindow = 25;
	public int getPercentOverSaturateWindow()
	{
		return this.percentOverSaturateWindow;
	}
	public void setPercentOverSaturateWindow(int percentOverSaturateWindow)
	{
		this.percentOverSaturateWindow = percentOverSaturateWindow;
	}

	@JsonProperty("percent_over_saturate_connections")
	private int percentOverSaturateConnections = 10;
	public int getPercentOverSaturateConnections()
	{
		return this.percentOverSaturateConnections;
	}
	public void setPercentOverSaturateConnections(int percentOverSaturateConnections)
	{
		this.percentOverSaturateConnections = percentOverSaturateConnections;
	}

	/**
	 * Serialized as duration with no unit stated here; TestRecord carries a matching int duration.
	 */
	private int duration;
	public int getDuration()
	{
		return duration;
	}
	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	@JsonProperty("modify_date")
	private Date modifyDate;
	public Date getModifyDate()
	{
		return this.modifyDate;
	}
	public void setModifyDate(Date modifyDate)
	{
		this.modifyDate = modifyDate;
	}

	private String status;
	public String getStatus()
	{
		return status;
	}
	public void setStatus(String status)
	{
		this.status = status;
	}

	/**
	 * Unlike the other annotated fields, the JSON name here is camelCase hideClientResults; the
	 * field defaults to false.
	 */
	@JsonProperty("hideClientResults")
	private boolean hideClientResults=false;
	public boolean getHideClientResults()
	{
		return this.hideClientResults;
	}
	public void setHideClientResults(boolean hideClientResults)
	{
		this.hideClientResults=hideClientResults;	
	}
}
