/*
 * Holds a TCP test configuration together with a start/stop state and a sequence number. The
 * configuration covers role, direction, addresses, port, window sizes, connection count, MSS,
 * duration, rate, TOS, start delay and payload size. An instance is built either with defaults or
 * by copying an engine-side setup. update() merges another instance in, but changes the test
 * parameters only when the incoming state is START.
 */
package jdsu.vts.shared.transferobjects;

public class V1_TCPSetups implements Cloneable {
	/**
	 * Mode and Direction are converted from the engine's enums by ordinal, so their constant order
	 * must match: CLIENT is 0 and SERVER is 1, UPSTREAM is 0 and DOWNSTREAM is 1.
	 */
	public enum Mode {
		CLIENT, SERVER
	};	

	public enum Direction {
		UPSTREAM, DOWNSTREAM
	};
	
	private VTSConfigStateEnum  state;

	private int sequenceNumber;
	private Mode mode;
	private Direction direction;
	private String localIp;
	private String remoteIp;
	private int serverPort;
	private long windowSize;
	private long svrWindowSize;
	private int connections;
	private int mss;
	private int txTime;
	private long tcpRate;
	private int tos;
	private int delayStart;	
	private long payloadSize;
	
	/**
	 * The defaults describe a stopped upstream server with one connection, both window sizes at
	 * 1000, MSS 1460, txTime 10 and a payload of 1024. The addresses are empty and the port is 0.
	 */
	public V1_TCPSetups() {
		this.state = VTSConfigStateEnum.STOP;
		
		this.sequenceNumber = 0;
		this.mode = Mode.SERVER;
		this.setDirection(Direction.UPSTREAM);
		this.localIp = "";
		this.remoteIp = "";
		this.serverPort = 0;
		this.windowSize = 1000;
		this.svrWindowSize = 1000;
		this.connections = 1;
		this.mss = 1460;
		this.txTime = 10;
		this.tcpRate = 0;
		this.tos = 0;
		this.delayStart = 0;		
		this.payloadSize = 1024;
	}
	
	/**
	 * Copies every field from the engine setup, mapping mode and direction by ordinal. An ordinal
	 * outside the local enum throws ArrayIndexOutOfBoundsException.
	 */
	public V1_TCPSetups(EngineTCPSetups newConfig) {
		this.state = newConfig.getState();
		this.sequenceNumber = newConfig.getSequenceNumber();
		this.mode = V1_TCPSetups.Mode.values()[newConfig.getMode().ordinal()];
		this.setDirection(V1_TCPSetups.Direction.values()[newConfig.getDirection().ordinal()]);
		this.localIp = newConfig.getLocalIp();
		this.remoteIp = newConfig.getRemoteIp();
		this.serverPort = newConfig.getServerPort();
		this.windowSize = newConfig.getWindowSize();
		this.svrWindowSize = newConfig.getSvrWindowSize();
		this.connections = newConfig.getConnections();
		this.mss = newConfig.getMss();
		this.txTime = newConfig.getTxTime();
		this.tcpRate = newConfig.getTcpRate();
		this.tos = newConfig.getTos();
		this.delayStart = newConfig.getDelayStart();
		this.payloadSize = newConfig.getPayloadSize();
	}

	/**
	 * Always takes the state and sequence number from setups, so a STOP message changes only those
	 * two fields and the last parameters are kept. For example, receiving STOP after a START with
	 * 4 connections leaves connections at 4. Returns true in every case.
	 */
	public boolean update(V1_TCPSetups setups) {

		this.setState(setups.getState());
		
		this.sequenceNumber = setups.getSequenceNumber();
		
		// This check runs after setState above, so it tests the incoming state, not the previous
		// one.
		if (this.state == VTSConfigStateEnum.START) {
			this.mode = setups.getMode();
			this.direction = setups.getDirection();
			
			// An empty incoming local address keeps the current value, while a null one throws
			// NullPointerException.
			if(!setups.getLocalIp().isEmpty())
				this.localIp = setups.getLocalIp();
			
			this.remoteIp = setups.getRemoteIp();
			this.serverPort = setups.getServerPort();
			this.windowSize = setups.getWindowSize();
			this.svrWindowSize = setups.getSvrWindowSize();
			this.connections = setups.getConnections();
			this.mss = setups.getMss();
			this.txTime = setups.getTxTime();
			this.tcpRate = setups.getTcpRate();
			this.tos = setups.getTos();
			this.delayStart = setups.getDelayStart();			
			this.payloadSize = setups.getPayloadSize();
		}
				
		return true;
	}

	public VTSConfigStateEnum getState() {
		return state;
	}

	public void setState(VTSConfigStateEnum state) {
		this.state = state;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public String getLocalIp() {
		return localIp;
	}

	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}

	public String getRemoteIp() {
		return remoteIp;
	}

	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public long getWindowSize() {
		return windowSize;
	}

	public void setWindowSize(long windowSize) {
		this.windowSize = windowSize;
	}

	public long getSvrWindowSize() {
		return svrWindowSize;
	}

	public void setSvrWindowSize(long svrWindowSize) {
		this.svrWindowSize = svrWindowSize;
	}

	public long getTcpRate() {
		return tcpRate;
	}

	public void setTcpRate(long tcpRate) {
		this.tcpRate = tcpRate;
	}

	public int getTos() {
		return tos;
	}

	public void setTos(int tos) {
		this.tos = tos;
	}

	public int getConnections() {
		return connections;
	}

	public void setConnections(int connections) {
		this.connections = connections;
	}

	public int getMss() {
		return mss;
	}

	public void setMss(int mss) {
		this.mss = mss;
	}

	public int getTxTime() {
		return txTime;
	}

	public void setTxTime(int txTime) {
		this.txTime = txTime;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}
	
	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	
	public int getDelayStart() {
		return this.delayStart;
	}

	public void setDelayStart(int delayStart) {
		this.delayStart = delayStart;
	}

	/**
	 * Object.clone copies the fields one by one. No field refers to a mutable object (each is a
	 * primitive, an enum or a String), so the copy shares no state.
	 */
	@Override
	public V1_TCPSetups clone() {
		try {
			return (V1_TCPSetups)super.clone();
		}
		catch (CloneNotSupportedException e) {
    		throw new AssertionError();
		}
	}

	public long getPayloadSize() {
		return payloadSize;
	}

	public void setPayloadSize(long payloadSize) {
		this.payloadSize = payloadSize;
	}
}
