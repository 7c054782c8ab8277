/*
 * Writes workflow log lines through one shared log4j logger named "seqserver", tagging each line
 * with an id. getLogger caches one instance per id, so repeated calls with the same id return the
 * same object until removeLogger drops it.
 */
package com.torlanix.ms.sequencer.workflow.core;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WorkflowLogger 
{
    public static final String GLOBAL_LOGGER_ID = "GLOBAL";
    private static final Logger workflowLog = LogManager.getLogger("seqserver");
    /**
     * A plain HashMap is enough because it is only touched by the two synchronized static methods
     * and by the constructor, which only getLogger calls.
     */
    private static final Map<String, WorkflowLogger> loggers = new HashMap<String, WorkflowLogger>();
    private String id;

    public static synchronized WorkflowLogger getLogger(String id) 
    {
        if (loggers.containsKey(id)) 
        {
            return loggers.get(id);
        } 
        // The constructor adds itself to the map, so the next getLogger call with this id returns
        // this instance.
        return new WorkflowLogger(id);
    }

    public static synchronized void removeLogger(String id) 
    {
        if (loggers.containsKey(id)) 
        {
            // An instance already handed out keeps logging after removal, but the next getLogger
            // call for the id creates a new one.
            loggers.remove(id);
        }
    }

    private WorkflowLogger(String id) 
    {
        this.id = id;
        loggers.put(id, this);
    }

    public void info(String message) 
    {
        workflowLog.info("[" + id + "] " + message);
    }

    public void warn(String message) 
    {
        workflowLog.warn("[" + id + "] " + message);
    }

    public void error(String message, Throwable t) 
    {
        workflowLog.error("[" + id + "] " + message, t);
    }

    public void error(String message) 
    {
        workflowLog.error("[" + id + "] " + message);
    }

    public void debug(String message) 
    {
        workflowLog.debug("[" + id + "] " + message);
    }

    /**
     * Writes at info level without brackets, so id "GLOBAL" and message "a,b" log as "GLOBAL,a,b".
     */
    public void csv(String message) 
    {
        workflowLog.info(id + "," + message);
    }
    
    public void commInfo(String message) 
    {
        workflowLog.info("[" + id + "] " + message);
    }   
}
