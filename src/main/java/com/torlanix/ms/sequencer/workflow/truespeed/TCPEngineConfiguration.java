/*
 * Holds the settings for one TCP test engine run as an L4EngineConfiguration: eleven values are
 * fixed by the constructor and exposed through getters, plus a congestion-control code and a
 * bandwidth that start at defaults and can be changed later through setters. Nothing in the class
 * checks or converts the values, so any range checks are left to whoever builds or reads the
 * object.
 */
package com.torlanix.ms.sequencer.workflow.truespeed;

import com.torlanix.ms.sequencer.workflow.generic.L4EngineConfiguration;

import jdsu.vts.shared.transferobjects.EngineIperfSetups;

public class TCPEngineConfiguration implements L4EngineConfiguration {
    
    private int port;
    private EngineIperfSetups.Direction direction;
    private String remoteIp;
    /**
     * Kept as long, unlike the other numeric settings, so window sizes beyond the int range fit.
     */
    private long windowSize;
    private int connections;
    private int mss;
    private int delayStartTime;
    private int transmitTime;
    private int tos;
    private String engineA_IP;
    private String engineB_IP;
    private int congestionControl;
    private long bandwidth;

    /**
     * Argument order matters: port, direction, remoteIp, windowSize, connections, mss,
     * delayStartTime, transmitTime, tos, then the two engine IPs, stored as engineA_IP and
     * engineB_IP; swapping two int arguments still compiles.
     */
    public TCPEngineConfiguration(int port, EngineIperfSetups.Direction direction, String remoteIp, long windowSize, int connections, int mss, int delayStartTime, int transmitTime, int tos, String engineIpA, String engineIpB) {
        this.port = port;
        this.direction = direction;
        this.remoteIp = remoteIp;
        this.windowSize = windowSize;
        this.connections = connections;
        this.mss = mss;
        this.delayStartTime = delayStartTime;
        this.transmitTime = transmitTime;
        this.tos = tos;
        this.engineA_IP = engineIpA;
        this.engineB_IP = engineIpB;
        // -1 marks congestion control as not chosen and 0 marks bandwidth as unset until
        // setCongestionControl or setBandwidth is called.
        this.congestionControl = -1;
        this.bandwidth = 0;
    }

    public int getPort() {
        return port;
    }

    public EngineIperfSetups.Direction getDirection() {
        return direction;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public long getWindowSize() {
        return windowSize;
    }

    public int getConnections() {
        return connections;
    }

    public int getMss() {
        return mss;
    }

    public int getDelayStartTime() {
        return delayStartTime;
    }

    public int getTransmitTime() {
        return transmitTime;
    }

    public int getTos() {
        return tos;
    }
    
    public String getEngineAIp() {
        return engineA_IP;
    }

    public String getEngineBIp() {
        return engineB_IP;
    }
    
    public int getCongestionControl() {
    	return congestionControl;
    }
    
    public void setCongestionControl(int cc) {
    	this.congestionControl = cc;
    }

    public long getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(long bandwidth) {
        this.bandwidth = bandwidth;
    }

    @Override
    public String toString() {
        return "TCPEngineConfiguration [port=" + port + ", direction=" + direction + ", remoteIp=" + remoteIp
                + ", windowSize=" + windowSize + ", connections=" + connections + ", mss=" + mss + ", delayStartTime="
                + delayStartTime + ", transmitTime=" + transmitTime + ", tos=" + tos + ", engineA_IP=" + engineA_IP
                + ", engineB_IP=" + engineB_IP + "]";
    }
}
