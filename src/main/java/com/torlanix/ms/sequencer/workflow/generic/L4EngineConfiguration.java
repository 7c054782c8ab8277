/*
 * Empty marker type for configuration objects passed to L4Engine's startServer and startClient.
 */
package com.torlanix.ms.sequencer.workflow.generic;

public interface L4EngineConfiguration {
}
