/*
 * Builds the controller for one L1 BERT workflow. It first creates a DCS engine and a BERT engine
 * on localhost through their (String, int, String) constructors. It then picks the controller
 * subclass from the test mode. A null or unmatched mode leaves no controller, and build throws
 * ResourceInitializationException.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import jdsu.vts.shared.transferobjects.L1BertParameters;
import jdsu.vts.shared.transferobjects.L1BertTestConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControllerFactory {
	private static final Logger log = LoggerFactory.getLogger(ControllerFactory.class);
	public static final int BERT_ENGINE_PORT = 27080;
	public static final int DCS_ENGINE_PORT = 29080;
	public static final String LOCAL_HOST = "localhost";

	public static Controller build(L1BertParameters params, boolean isSecondary) throws ResourceInitializationException {
		log.debug("build(): Print params  " );
		
		String id = params.getId();
		Controller controller = null;

		L1BertTestConfig.Mode mode = params.getL1BertTestConfig().getMode();
		if (mode == null) {
			log.info("build(): params mode is null");
		} else {
			log.info("build(): params mode is "+mode.getValue());
		}

		// Both engines are created before the mode is checked, so an engine construction error is
		// reported even when the mode would also fail.
		DcsEngine dcsEngine = getTestEngine(DcsEngine.class, params, id);
		BertEngine bertEngine = getTestEngine(BertEngine.class, params, id);

		// MONITOR maps to the monitor controller, TEST to the split controller and DCS to the
		// manual controller. Any other value, or null, leaves controller null.
		if (mode != null) switch (mode) {
			case MONITOR:
				controller = new DcsMonitorTestController(dcsEngine, bertEngine, params);
				log.info("created monitor-test controller ok \n");
				break;
			case TEST:
				controller = new DcsSplitTestController(dcsEngine, bertEngine, params);
				log.info("created split-test controller ok \n");
				break;
			case DCS:
				controller = new DcsManualTestController(dcsEngine, bertEngine, params);
				log.info("created manual-test controller ok \n");
				break;
			default:
				break;
		}

		if (controller == null) {
			throw new ResourceInitializationException(id, "Failed to build test controller with specified parameters");
		}

		return controller;
	}

	private static <T> T getTestEngine(Class<T> clazz, L1BertParameters params, String id) throws ResourceInitializationException {
		try {
			// DcsEngine gets port 29080; any other class, here BertEngine, gets 27080.
			int port = clazz == DcsEngine.class ? DCS_ENGINE_PORT : BERT_ENGINE_PORT;
			// The third constructor argument is the test id extracted from the workflow id, not
			// the full workflow id.
			String testId = Utils.getTestIdFromWorkflowId(id);
		
			Constructor<T> constructor = clazz.getConstructor(String.class, int.class, String.class);

			T testEngine = constructor.newInstance(LOCAL_HOST, port, testId);

			return testEngine;
		} catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
			// Reflection failures, including an exception thrown inside the engine constructor,
			// are rethrown as one initialization error carrying the workflow id.
			throw new ResourceInitializationException(id, "Error creating test engine. Exception=" + e.getMessage());
		}
	}
}
