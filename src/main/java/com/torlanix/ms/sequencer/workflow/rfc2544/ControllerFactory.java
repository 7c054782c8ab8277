/*
 * Builds the Controller for an RFC 2544 run. It picks a test engine from the parameters and points
 * it at the management IP read from system properties on port ENGINE_PORT. It then wraps that
 * engine in a LoopController together with the workflow id and a loop-up flag.
 */
package com.torlanix.ms.sequencer.workflow.rfc2544;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;

import jdsu.vts.shared.transferobjects.RFC2544Parameters;
import jdsu.vts.shared.transferobjects.SystemProperties;

public class ControllerFactory {

	private static final WorkflowLogger infoLog = WorkflowLogger.getLogger("ControllerFactory");
	public static final int ENGINE_PORT = 27080;
	public static final String LOCAL_HOST = "localhost";

	public static Controller build(RFC2544Parameters params) throws ResourceInitializationException {
		boolean doLoopup = false;
		String id = params.getId();
		Controller controller = null;

		// Any loopback device other than the exact string "other" turns on loop-up for the
		// LoopController. getLoopbackDevice must not return null here, or equals throws.
		if (!params.getLoopbackDevice().equals("other")) {
			doLoopup = true;
		}

		TestEngine testEngine = getTestEngine(params);

		controller = new LoopController(params, testEngine, id, doLoopup);

		// if we get to here and the controller is still null then something went wrong
		if (controller == null) {
			throw new ResourceInitializationException(id, "Failed to build test controller with specified parameters");
		}

		return controller;
	}
	
	private static TestEngine getTestEngine(RFC2544Parameters params) throws ResourceInitializationException {
		String engine = SystemProperties.getPropValue("capabilities_system","management-ip"); 
		int engineport = ENGINE_PORT;
		infoLog.info("===>ControllerFactory, engine = " + engine + ", engineport = " + engineport);
		
		TestEngine testEngine = null;
		// The engine is given a test id derived from the workflow id, not the workflow id itself.
		String testId = Utils.getTestIdFromWorkflowId(params.getId()); 
		// A non-null L2 config selects the layer-2 engine. Without one, the MTS layer-3 engine is
		// used.
		if(params.getL2Config() != null)
			testEngine = new L2TestEngineImpl(params, engine, engineport, testId);
		else
			testEngine = new MTSL3TestEngineImpl(params, engine, engineport, testId);
		
		return testEngine;
	}
}
