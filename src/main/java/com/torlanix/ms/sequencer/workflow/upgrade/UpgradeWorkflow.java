/*
 * Runs an upgrade task inside the workflow framework: parseJsonParameters reads the request JSON,
 * pulls out its url value and stores it with the task id as UpgradeParameters, which initialize
 * and myRun then use. myRun builds a controller through ControllerFactory, calls
 * upgradeApplication and turns any nonzero status into a ResourceInitializationException; destroy
 * later forwards to that controller if one was built. Task capabilities live in static fields
 * shared by every instance and are fetched once per class. Parsing must happen before initialize
 * or myRun, which read params directly.
 */
package com.torlanix.ms.sequencer.workflow.upgrade;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.torlanix.ms.sequencer.model.TaskCapabilitiesTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesActionTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.workflow.core.WorkflowBase;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jdsu.vts.shared.transferobjects.FormErrors;
import jdsu.vts.shared.transferobjects.TaskParameters;
import jdsu.vts.shared.transferobjects.UpgradeParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeWorkflow extends WorkflowBase {

    private UpgradeParameters params;
    private Controller controller;
    private AtomicInteger sequenceCounter;
    private static final Logger infoLog = LoggerFactory.getLogger(UpgradeWorkflow.class);
    private static final String taskName = "upgrade";
    private static final String urlStr = "url";
    private static final int oneSecMillis = 1000;
    private static TaskCapabilitiesTemplate capabilities= null;
 
    /**
     * The controller is not created here; it stays null until myRun builds it, which is why
     * destroy checks for null.
     */
    public UpgradeWorkflow(String id, String name) {
        super(id, name);
        this.sequenceCounter = new AtomicInteger();
        infoLog.info("constructor created controller\n");
    }

    @Override 
    public void initialize(String id) throws ResourceInitializationException { 
        
        // Relies on params being set already, so parseJsonParameters or setParameters has to run
        // first.
        String appName = getAppName(params);
        infoLog.info("initialize appName=" + appName);
    
    }

    /**
     * Save the parameters for the build of the controller.
     * @param params
     */
    public void setParameters(UpgradeParameters params) {
         this.params = params;
     }
    
    @Override
    public boolean parseJsonParameters(String paramsDoc, String id, List<TaskResultsConfigurationTemplate> resultsList) throws ParameterValidationException,
      JsonParseException, JsonMappingException {

        infoLog.info("parseJsonParameters IN: "+paramsDoc+"\n");
           
        UpgradeParameters yParams = new UpgradeParameters();
       
        try {
 
            TaskParameters tParams;
            tParams = TaskParameters.convert(paramsDoc);
            // If getParameter yields null for a missing url, toString throws and the generic
            // Exception branch below reports it as a parse error.
            String yParmsStr = tParams.getParameter(urlStr).toString();
            infoLog.info("Upgrade params:"+yParmsStr);
            yParams.setUrl(yParmsStr);
            
        } catch (JsonMappingException e) {
            // This branch must come before the IOException one, since JsonMappingException is a
            // subclass of IOException and would otherwise never be reached.
            infoLog.error("*** UpgradeWorkflow.parseJsonParameters EXCEPTION(*1*): ",e);
            FormErrors formErrors =new FormErrors();

            if (e instanceof com.fasterxml.jackson.databind.exc.InvalidFormatException) {
                     com.fasterxml.jackson.databind.exc.InvalidFormatException formatError = (com.fasterxml.jackson.databind.exc.InvalidFormatException)e;
                     String filed = formatError.getPathReference();
                     // Keeps only the last dotted segment of the path reference, e.g. a.b.url
                     // becomes url, then strips backslashes.
                     String [] paths = formatError.getPathReference().split("\\.");
                     if(paths.length > 0){
                           filed = paths[paths.length-1];
                     }
                     filed = filed.replace("\\", "");
                     String errorMsg = "has invalid value "+formatError.getValue();
                     formErrors.addErroredField(filed, errorMsg);
                     throw new ParameterValidationException(formErrors);
             }
                // Reached for mapping errors other than invalid values; parserError always throws,
                // so no catch branch falls through to the code below.
                parserError(formErrors);
        } catch (IOException e) {
            infoLog.error("*** UpgradeWorkflow.parseJsonParameters EXCEPTION(*2*): ",e);
            FormErrors formErrors =new FormErrors();

            parserError(formErrors);
        } catch (Exception e) {
            infoLog.error("*** UpgradeWorkflow.parseJsonParameters EXCEPTION(*3*): ",e);
            FormErrors formErrors =new FormErrors();
            parserError(formErrors);
        }
    
        // Maintain a local handle to the parameters
        try {
           // Only reached after a successful parse, since every catch branch above throws; false
           // is returned only if storing or logging the parameters throws.
           yParams.setId(id);
           setParameters(yParams);
           infoLog.info("parseJsonParameters OUT: url="+ params.getUrl());
           return true;
        }
   
   
        catch (Exception e) {
           infoLog.error("*** UpgradeWorkflow.parseJsonParameters EXCEPTION(*4*): ",e);
           return false;
        }    
    }

    
    private static Boolean capabilitiesDone = false;
    /**
    * Gets the task capabilities for upgrade.
    * @return the task capabilities.
    */
    public static TaskCapabilitiesTemplate getCapabilities() {
        // The flag is set before the fetch, so a null result is cached too and never retried.
        if (!capabilitiesDone) {
            capabilitiesDone = true;
            capabilities = WorkflowBase.getCapabilities(taskName);
        }
        return capabilities;
    }

    /**
    * Sets the task capabilities.
    * @param cap The task capabilities to set.
    */
    public static void setCapabilities(TaskCapabilitiesTemplate cap) {
        // Replaces the contents in place, and only after getCapabilities has loaded a non-null
        // template and the new one is non-empty, so holders of the old reference see the change;
        // setTask(taskName) is applied last.
        if ((capabilities != null) && (cap != null) && (cap.size() > 0)) { 
            capabilities.clear();
            capabilities.putAll(cap);
            capabilities.setTask(taskName);
        }
    }
      
    @Override
    public String checkResources(List<TaskResourcesActionTemplate> usedResources) {
        infoLog.info("UpgradeWorkflow::checkResournces IN");

        return null; // Default is to report no resources in use
    }

    @Override
    public TaskResourcesTemplate getTaskResources() {
        infoLog.info("UpgradeWorkflow::getTaskResournces IN");
        TaskResourcesTemplate trTemp = super.getTaskResources();

        return trTemp;
    }


    @Override
    public void destroy() {
        infoLog.info("destroy()....");
        // A WorkflowAbortedException from the controller is swallowed, so destroy itself never
        // throws it.
        try {
            if(controller != null) {
                controller.destroy();
            }
        }
        catch(WorkflowAbortedException e) {
        }
      
    }

    @Override
    public void cleanUpDevice() {
        
    }
    
 // Perform the application upgrade
    @Override
    protected void myRun() throws InterruptedException, WorkflowAbortedException, ResourceInitializationException {
    
        infoLog.info("myRun() IN");
   
        // ControllerFactory.build reads params.getId, so params must be set; the null check below
        // only guards against a factory that returns null.
        controller = ControllerFactory.build(params);
        if (controller ==null) {
            infoLog.info("initialized controller NULL!!!\n");
            throw new ResourceInitializationException(params.getId(), "initialized controller NULL!!!");
           
        }
        // Any status other than 0 counts as failure and aborts the run, with the status in the
        // message.
        int status = upgradeApplication(params);
        if (status != 0) {
            throw new ResourceInitializationException(params.getId(), "Could not upgrade the MTS application status=" + status);
        }
         
        infoLog.info("myRun() OUT");
       
    }//myRun()
    
    @Override
    protected void myAbort() throws InterruptedException,
            WorkflowAbortedException {
        infoLog.info("myAbort() IN");
            
        infoLog.info("myAbort() OUT");
    }
   
    @Override
    protected void myClear() {
        infoLog.info("myClear() IN");
            
        infoLog.info("myClear() OUT");
    }
    
    Boolean statusMessagesAccumulate=false; 
    
    @Override
    protected void updateStatus(String message) throws WorkflowAbortedException{
        super.updateStatus(message);
        // statusMessagesAccumulate starts false, so by default updates are passed on without the
        // 2000 ms pause.
        if (statusMessagesAccumulate == true) {
            // Pause so that each status message can be seen before the next one arrives.
            try { Thread.sleep (2000); } catch (InterruptedException e) { infoLog.info("updateStatus: Exception="+ e.getMessage()); }
       }
    }
  
    private void parserError(FormErrors formErrors)
            throws ParameterValidationException {
        // The error is recorded under an empty field name, marking the whole input rather than one
        // property.
        String filed = "";
        String errorMsg = " Unable to parse input configuration";
        formErrors.addErroredField(filed, errorMsg);
        throw new ParameterValidationException(formErrors);
    
    }
}
