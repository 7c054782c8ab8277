/*
 * The constants carry no value, so Jackson writes and reads each one by its name, e.g.
 * "ENGINE_A_TO_ENGINE_B".
 */
package jdsu.vts.shared.transferobjects;

/**
 * The ways traffic can flow between engine A and engine B in a test.
 */
public enum EngineTrafficDirection {
	LOOPBACK_ENGINE_A,
	ENGINE_A_TO_ENGINE_B,
	ENGINE_B_TO_ENGINE_A,
	CONCURRENT_BIDIRECTIONAL
}
