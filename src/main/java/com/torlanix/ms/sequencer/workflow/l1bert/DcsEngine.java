/*
 * Sends DCS test-circuit requests over HTTP: monitor and split as POST, stop as PUT. A status of
 * "0" in the response means success. Success records the connside reply and sets or clears the
 * active flag. Each request runs while holding the engine's own lock, so calls from different
 * threads are serialized. When testId is 0, every call returns without sending anything.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import jdsu.vts.shared.transferobjects.EngineL1BertDcsCircuit;
import jdsu.vts.shared.transferobjects.EngineL1BertDcsResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DcsEngine extends L1BertEngineBase {
	private static final Logger log = LoggerFactory.getLogger(DcsEngine.class);

	private static final String DCS_CIRCUIT_URL = "/v1/dcs/testcircuit";

	private String connside = null;
	/**
	 * Set by a successful monitor or split and cleared by a successful stop. stop sends nothing
	 * while it is false.
	 */
	private Boolean active = false;
	
	public DcsEngine(String engineHttpAddr, int engineHttpPort, String workflowId) {
		super(engineHttpAddr, engineHttpPort, workflowId);
		baseUrl = "http://"+engineHttpAddr+":"+engineHttpPort;
	}

	public void monitor(EngineL1BertDcsCircuit circuit) throws TestEngineFailureException {
		synchronized(this) {
		    if (testId == 0) {
			    log.info("No need to run, testId=0");
			    return;
		    }
		    String url = DCS_CIRCUIT_URL+"/monitor";
		    EngineL1BertDcsResponse resp = send("POST", url, circuit, EngineL1BertDcsResponse.class);
		    log.info("monitor resp=" + resp.toString());

		    String status = resp.getStatus();		
		    // Any status other than "0" raises TestEngineFailureException with the engine's
		    // message, and connside and active stay as they were.
		    if (!status.equals("0")) {
			    log.error("monitor: error:" + resp.getMessage());
			    throw new TestEngineFailureException(resp.getMessage());
		    }
		    else {
		   	   // Each successful monitor or split overwrites connside; stop does not clear it.
		   	   connside = resp.getConnside();
		   	   active = true;

		    	log.debug("ReleaseCheck: monitor completed testid="+testId);
		    }
		}
		log.info("monitor done DcsEngine connside=\n" + connside);
	}

	public void split(EngineL1BertDcsCircuit circuit) throws TestEngineFailureException {
		synchronized(this) {
		    if (testId == 0) {
			    log.info("No need to run, testId=0");
			    return;
		    }
	 
		    String url = DCS_CIRCUIT_URL+"/split";
		    EngineL1BertDcsResponse resp = send("POST", url, circuit, EngineL1BertDcsResponse.class);
		
		    String status = resp.getStatus();		
		    if (!status.equals("0")) {
			    log.error("split: error:" + resp.getMessage());
			    throw new TestEngineFailureException(resp.getMessage());
		    }
		    else {
		   	   connside = resp.getConnside();
		   	   active = true;

		    	log.debug("ReleaseCheck: split completed testid="+testId);
		    }
		}
		log.info("split done DcsEngine connside=\n" + connside);
	}

	/**
	 * Does nothing: active and connside keep their values.
	 */
	public void destroy() {
	}

	public void stop(EngineL1BertDcsCircuit circuit) throws TestEngineFailureException {
		synchronized(this) {
		    if (testId == 0) {
			    log.info("No need to run, testId=0");
			    return;
		    }
		    // A stop without an earlier successful monitor or split, or a second stop in a row,
		    // returns without a request.
		    if (active == false) {
			    log.info("No need to run, DCS access isn't active");
			    return;
		    }
	 
		    String url = DCS_CIRCUIT_URL+"/stop";
		    EngineL1BertDcsResponse resp = send("PUT", url, circuit, EngineL1BertDcsResponse.class);
		
		    String status = resp.getStatus();		
		    if (!status.equals("0")) {
			    log.error("split: error:" + resp.getMessage());
			    throw new TestEngineFailureException(resp.getMessage());
		    }
		    else {
		   	   // After this a later stop is skipped until monitor or split succeeds again.
		   	   active = false;

		    	log.debug("ReleaseCheck: stop completed testid="+testId);
		    }
		}
		log.info("stop done DcsEngine\n");
	}

	public String getConnside() {
		return connside;
	}
}
