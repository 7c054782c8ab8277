/*
 * Bundles the engine to configure, the side that originates traffic and the list of per-stream
 * settings, as handed to configureTraffic; the list is stored and returned as given.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import java.util.List;

import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;

public class TestEngineConfiguration {
	
	private TestEngine target;
	private EngineTrafficOriginator trafficOriginator;


	/**
	 * Package-private, so classes in this package can also read it directly.
	 */
	List<TestStreamConfiguration>    streamConfigurations;
	
	public TestEngineConfiguration(TestEngine target, EngineTrafficOriginator trafficOriginator, List<TestStreamConfiguration> streamConfigurations) {
		this.target = target;
		this.trafficOriginator = trafficOriginator;
        this.streamConfigurations = streamConfigurations;
	}

	public TestEngine getTarget() {
		return target;
	}

	public EngineTrafficOriginator getTrafficOriginator() {
		return trafficOriginator;
	}

    public  List<TestStreamConfiguration>   getStreamConfigurations () {
       return  streamConfigurations;
    }
	
}
