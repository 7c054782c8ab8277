package com.torlanix.ms.sequencer.workflow.upgrade;

import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;

import jdsu.vts.shared.transferobjects.UpgradeParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ControllerFactory is the interface to create a controller
 *
 */


public class ControllerFactory {

    private static final Logger log = LoggerFactory.getLogger(ControllerFactory.class);
    /**
     * Build the upgrade controller
     * @param params  parameters for the controller 
     * @return the controller
     */
    public static Controller build(UpgradeParameters params) throws ResourceInitializationException {
        
        // params must not be null. Its id is read first and becomes both the controller's workflow
        // id and the id in any ResourceInitializationException.
        String id = params.getId();
        Controller controller = null;
        
        controller = new UpgradeController(params, id);
        if(controller == null){
          // No controller was build so fail 
          throw new ResourceInitializationException(id, "Failed to build upgrade controller with specified parameters");
          
        }
     
        return controller;	    
    }

}
