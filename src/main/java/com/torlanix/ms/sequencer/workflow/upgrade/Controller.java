package com.torlanix.ms.sequencer.workflow.upgrade;

import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

/**
 * Controller performs application specific tasks.
 *
 */

public interface Controller {

  
    /**
     * Upgrades the mobile application
     * @param appName -- name of the MTS application
     */ 
    public void  start(String appName) throws WorkflowAbortedException;
    
    /**
     * Stops the mobile application
     */ 
    public void stop()throws WorkflowAbortedException; 
        
    /**
     * Runs after the mobile application has stopped
     */ 
    public void cleanUp()throws WorkflowAbortedException; 

    /**
     * Releases the controller. UpgradeWorkflow.destroy calls it only when a controller was built
     * and ignores WorkflowAbortedException.
     */
    public void destroy()throws WorkflowAbortedException; 
    
}
