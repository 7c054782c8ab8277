/*
 * Contract for a layer-4 test engine on a host, started as either a server or a client from an
 * L4EngineConfiguration. Callers can poll it for running or failed status, or use waitForRunning,
 * which declares InterruptedException, and then stop and delete it. It also exposes iperf results,
 * system state samples and host details.
 */
package com.torlanix.ms.sequencer.workflow.generic;

import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.util.List;

import jdsu.vts.shared.transferobjects.EngineInfo;
import jdsu.vts.shared.transferobjects.EngineIperfResults;
import jdsu.vts.shared.transferobjects.SystemState;

public interface L4Engine {

    public void delete();
    public String getHostname();
    public void startServer(L4EngineConfiguration configuration);
    public void startClient(L4EngineConfiguration configuration);
    public void stop() throws WorkflowAbortedException, InterruptedException;
    public boolean isRunning();
    public boolean hasFailed();
    public void waitForRunning() throws InterruptedException, WorkflowAbortedException;

    /**
     * The element type T is taken from the caller's target type, so the implementation decides
     * which EngineIperfResults subtype is actually returned.
     */
    public <T extends EngineIperfResults> List<T> getAllResults();
    public <T extends EngineIperfResults> T getLatestResults();
    public <T extends EngineIperfResults> List<T> getLatestResultsList();
    public List<SystemState> getSystemResults();

    public EngineInfo.EngineType getEngineType();

    /**
     * Whether the engine's TCP server is up (polled after startServer).
     */
    public boolean isIperfServerRunning();
    public String getPrivateIp();
    /**
     * Model of the secondary device this engine is on; null when not known.
     */
    public String getSecDeviceType();
}
