/*
 * Upgrade controller whose start, stop, cleanUp and destroy methods only log their call. It keeps
 * the parameters and workflow id passed in, but none of its methods read them, and start ignores
 * appName.
 */
package com.torlanix.ms.sequencer.workflow.upgrade;

import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import jdsu.vts.shared.transferobjects.UpgradeParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeController implements Controller {
    protected String workflowId;
    protected UpgradeParameters params;
    private static final Logger infoLog = LoggerFactory.getLogger(UpgradeController.class);


    public UpgradeController (UpgradeParameters params, String workflowId){
        this.workflowId = workflowId;
        this.params = params;
        infoLog.info("constructor created UpgradeController\n");

    }

    @Override
    public void start(String appName) throws WorkflowAbortedException {
          infoLog.info("===>start()");
    }

    @Override
    public void stop()throws WorkflowAbortedException { 
          infoLog.info("===>stop()");
    }
    @Override
    public void cleanUp()throws WorkflowAbortedException { 
        // Logged at debug level, unlike the other lifecycle calls, so it appears only when debug
        // logging is on.
        infoLog.debug("===>cleanUp()");
    }
    @Override
    public void destroy() {
        infoLog.info("destroy()....");
    }

   
}
