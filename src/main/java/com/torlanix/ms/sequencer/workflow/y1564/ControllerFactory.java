/*
 * Picks and builds the Controller for a Y.1564 run from the mode in the parameters, creating its
 * TestEngine objects first. build switches on the mode: loopback gets a LoopController over engine
 * A alone, unidirectional and sequential bidirectional get a UnidirectionalController over both
 * engines, and concurrent bidirectional gets a BidirectionalController over both. getTestEngine
 * resolves an engine's management address and picks the engine type by layer, or a simulated
 * engine for simulated runs. Any path that leaves no controller ends in a
 * ResourceInitializationException.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import jdsu.vts.shared.transferobjects.EngineInfo;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.Y1564GlobalParameters;
import jdsu.vts.shared.transferobjects.Y1564Parameters;

/**
 * Builds the Controller implementation matching the run parameters
 * 
 */
public class ControllerFactory {
    
    private static final WorkflowLogger infoLog = WorkflowLogger.getLogger("ControllerFactory");
    
    /**
     * port used to connect to the test engines
     */
    public static final int ENGINE_PORT = 27080;

    /**
     * host name of the local system
     */
    public static final String LOCAL_HOST = "localhost";
    
    
    /**
     * Method to retrieve an appropriate implementation for the Controller interface
     * 
     * @param params Y1564Parameters which define the settings for this run, which informs the identification of the implementation
     * 
     * @return Controller used to manage the Y.1564 session
     * 
     */
    public static Controller build(Y1564Parameters params) throws ResourceInitializationException {
        
        String id = params.getId();
        
        Controller controller = null;
        TestEngine engineA = null;
        TestEngine engineB = null;
        
        // A null mode is only logged here; the guard below then skips the switch, so the
        // controller stays null and the check at the end throws.
        if (params.getY1564Parameters().getMode() == null) {
            infoLog.info("build(): params mode is null\n");
        }
        else { 
            infoLog.info("build(): params mode is " + params.getY1564Parameters().getMode().getValue()+"\n");
        }
        if (params.getY1564Parameters().getMode() != null) {
        switch (params.getY1564Parameters().getMode()) {
            case LOOPBACK:
                // Loopback passes no other engine, so an L3 or L4 engine A uses its own test IP
                // and port as the remote end.
                engineA = getTestEngine(EngineTrafficOriginator.ENGINE_A, params.getEngineA(), params, null);
                controller = new LoopController(engineA, id, params.getY1564Parameters().shouldSuppressLoopCommands());
                break;
            case UNIDIRECTIONAL:
            case SEQUENTIAL_BIDIRECTIONAL:
               
            	// Without engine B, neither engine is built and the controller stays null, so the
            	// failure is reported by the exception after the switch, not here.
            	if (params.getEngineB() == null) {
                    infoLog.info("not gonna make getEngine B \n");
                    break;
                }
            	
                // Each engine gets the other's info as its remote end: A points at B and B points
                // at A.
                engineA = getTestEngine(EngineTrafficOriginator.ENGINE_A, params.getEngineA(), params, params.getEngineB());
                engineB = getTestEngine(EngineTrafficOriginator.ENGINE_B, params.getEngineB(), params, params.getEngineA());
                controller = new UnidirectionalController(engineA, engineB, id);
                infoLog.info("created controller ok \n");
                break;
            case CONCURRENT_BIDIRECTIONAL:
                if (params.getEngineB() == null) {
                    break;
                }
                engineA = getTestEngine(EngineTrafficOriginator.ENGINE_A, params.getEngineA(), params, params.getEngineB());
                engineB = getTestEngine(EngineTrafficOriginator.ENGINE_B, params.getEngineB(), params, params.getEngineA());
                controller = new BidirectionalController(engineA, engineB, id);
                break;
            default:
                break;   
        }
        }
         
        // Reached with null for a null mode, a missing engine B in a two-engine mode, or any mode
        // that falls to default.
        if (controller == null) {
            throw new ResourceInitializationException(params.getId(), "Failed to build test controller with specified parameters");
        }
        
        return controller;
    }
    
    private static TestEngine getTestEngine (EngineTrafficOriginator engineName, EngineInfo engineData, Y1564Parameters params, EngineInfo otherEngineData)
            throws ResourceInitializationException
    {
        InetAddress engineMgmtAddr = null;
        
        try {

            // A null engineData fails here with a NullPointerException, which is reported as the
            // same resolution failure as an unknown host.
            engineMgmtAddr = InetAddress.getByName(engineData.getAddress());

        } catch (UnknownHostException | NullPointerException ex) {
            throw new ResourceInitializationException(params.getId(), "Could not resolve host information");
        }

        // engineMgmtAddr cannot be null here, since getByName either returns an address or throws.
        infoLog.info ("===>ControllerFactory.getTestEngine(), " +
          "ENGINE_CONNECTION (engine=" + engineName + ", ip=" + engineMgmtAddr.getHostAddress() +
          ", port=" + ENGINE_PORT + ")");
        
        TestEngine testEngine = null;
        // The address is resolved before this check, so an unresolvable address fails the build
        // even for a simulated run.
        if (!params.getY1564Parameters().isSimulated()) {
        	
        	String engineAddress = engineMgmtAddr.getHostAddress();
        	String testId = Utils.getTestIdFromWorkflowId(params.getId());
        
        	infoLog.info ("===>ControllerFactory.getTestEngine(), " +
        			"TEST_ENGINE_IP="+engineData.getTestIp()+", DEVICE_SRC_IP="+engineAddress);

        	// The L2 engine takes only the management address, port and test id; it gets no test
        	// IP, subnet or remote end.
        	if (params.getY1564Parameters().getLayer() == Y1564GlobalParameters.Layer.L2) {
        		testEngine = new L2TestEngineImpl(engineName, engineAddress, ENGINE_PORT, testId);
        	}
        	else {
        		// the remote end is the other engine if given, otherwise this engine itself
        		String otherIp = engineData.getTestIp();
        		int otherPort = engineData.getPort();
        		// When another engine is given, its test IP and port replace this engine's own as
        		// the remote end.
        		if (otherEngineData != null) {
        			otherIp = otherEngineData.getTestIp();
        			otherPort = otherEngineData.getPort();
        		} else {
        			infoLog.info ("===>ControllerFactory.getTestEngine(), " +
        					"remoteEngineInfo is NULL");
        		}
        		if (params.getY1564Parameters().getLayer() == Y1564GlobalParameters.Layer.L3) {
        			testEngine = new MTSL3TestEngineImpl(engineName, engineAddress, ENGINE_PORT, 
        					engineData.getTestIp(), 
        					engineData.getTestSubnetMask(), 
        					engineData.getTestGateway(),
        					testId, otherIp, otherPort);
        		}
        		else { //any other layer
        			// Any layer other than L2 and L3 lands here, including a null layer, because
        			// the checks compare with ==.
        			testEngine = new MTSL4TestEngineImpl(engineName, engineAddress, ENGINE_PORT, 
        					engineData.getTestIp(), 
        					engineData.getTestSubnetMask(), 
        					engineData.getTestGateway(),
        					testId, otherIp, otherPort);
        		}
        	}

        } else {  //simulated runs use a simulated engine
        	// The simulated engine is built without the address or test id, so those values have
        	// no effect on simulated runs.
        	testEngine = new SimulatedTestEngine();
        }
        
        return testEngine;
    }
}
