package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Serialized JSON carries a "type" property holding this class's logical name, which Jackson needs
 * to pick the class when reading it back. Unknown JSON properties are dropped. The setups are
 * written to the TCP engine by a Jackson 2 provider, hence the Jackson 2 annotations.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({ @JsonSubTypes.Type(EngineTCPSetups.class) })
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineIperfSetups implements Cloneable
{
	/**
	 * The V1 constructor maps V1 modes and directions onto these by ordinal, so the declaration
	 * order must match the V1 enums.
	 */
	public static enum Mode {
		CLIENT, SERVER
	};
	public static enum Direction {
		UPSTREAM, DOWNSTREAM,  BIDIRECTIONAL
	};
	
	private VTSConfigStateEnum  state;          ///< The configuration state of the test
	private int                 sequenceNumber; ///< The iperf setup sequence number
    private Mode  				mode;           ///< client / server mode
    protected Direction         direction;      ///< The test direction
    private String				localIp;        ///< The IP address of this test engine
    private String				remoteIp;       ///< The IP address of the remote server
    private int					serverPort;        ///< Port of the iperf server
    private int					connections; ///< The number of connections
    private int					txTime;         ///< The transmission time
    private int                 delayStart;     ///< delay start

	/// Constructor
	public EngineIperfSetups() {
		// Defaults are stopped, server mode, upstream, empty IPs, port 5001, one connection,
		// transmission time 10 and no start delay.
		state             = VTSConfigStateEnum.STOP;
		sequenceNumber    = 0;
        mode              = Mode.SERVER;
        direction         = Direction.UPSTREAM;

        localIp           = "";
        remoteIp          = "";
        serverPort        = 5001;
        connections       = 1;
        txTime            = 10;
		delayStart        = 0;
	}
	
	/// Constructor used to up-cast old V1 setups
	public EngineIperfSetups(V1_TCPSetups oldSetup) {
		state       = oldSetup.getState();
		// The sequence number is not taken from the V1 setup; it always starts at 0.
		sequenceNumber      = 0;
        // A V1 constant past the last constant here throws ArrayIndexOutOfBoundsException. A null
        // V1 mode or direction throws NullPointerException.
        mode                = Mode.values()[oldSetup.getMode().ordinal()];
        direction           = Direction.values()[oldSetup.getDirection().ordinal()];

        localIp           = oldSetup.getLocalIp();
        remoteIp          = oldSetup.getRemoteIp();
        serverPort        = oldSetup.getServerPort();
        connections       = oldSetup.getConnections();
        txTime            = oldSetup.getTxTime();
		delayStart        = oldSetup.getDelayStart();
	}

	/// Performs a shallow clone of self
	@Override
	public Object clone() throws CloneNotSupportedException {
        // Shallow: the state, mode, direction and IP references are shared with the original,
        // while the int fields are copied.
        return super.clone();
    }
	
    /// Get the state
    public VTSConfigStateEnum getState() {
        return state;
    }
	
	/// Set the state
	public void setState(VTSConfigStateEnum state) {
		this.state = state;
	}
	
	/// Get the client / server mode
	public Mode getMode() {
		return mode;
	}

	/// Set the client / server mode
	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/// Return the local IP address
	public String getLocalIp() {
		return localIp;
	}

	/// Set the local IP address
	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}

	/// Return the remote IP address
	public String getRemoteIp() {
		return remoteIp;
	}

	/// Set the remote IP address
	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

	/// Get the server port
	public int getServerPort() {
		return serverPort;
	}

	/// Set the server port
	public void setServerPort(int port) {
		this.serverPort = port;
	}

    /// Get the test direction
    public Direction getDirection() {
        return direction;
    }

    /// Set the test direction
    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /// Get the sequence number
	public int getSequenceNumber() {
		return sequenceNumber;
	}

	/// Set the sequence number
	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

    /// Get sample number
    /// For bidirectional tests the sequence number is halved, so that
    /// both directions map to the same sample.
    public int getSampleNumber() {
        // For BIDIRECTIONAL the mapping is 0→0, 1→1, 2 and 3→1, 4 and 5→2, since integer division
        // rounds down. Other directions return the sequence number unchanged.
        int sample = sequenceNumber;
        if (direction == Direction.BIDIRECTIONAL)  // If bi-directional test..
            if (sample >= 2)                       // Map sequence number to 1 2 3...
                sample = sample / 2;
        return sample;
    }

    /// Get the number of connections
    public int getConnections() {
        return connections;
    }

    /// Set the number of connections
    public void setConnections(int numConn) {
        this.connections = numConn;
    }

    /// Get the tx time
    public int getTxTime() {
        return txTime;
    }

    /// Set the tx time
    public void setTxTime(int txTime) {
        this.txTime = txTime;
    }
	
	/// Get the delay start duration
	public int getDelayStart() {
		return delayStart;
	}
	
	/// Set the delay start
	public void setDelayStart(int delayStart) {
		this.delayStart = delayStart;
	}
	
}
