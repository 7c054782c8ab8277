/*
 * Holds string constants naming TCP test diagnoses. Each value equals its own field name, so a
 * diagnosis can be stored or sent as text and compared by value.
 */
package jdsu.vts.shared.transferobjects;

public class TCPDiagnosis {
	
	public final static String ALL_OK = "ALL_OK";
	public final static String TEST_ABORTED = "TEST_ABORTED";
	/**
	 * The EFF_ and DELAY_ codes pair an efficiency level with a delay level; only low efficiency
	 * has a medium-delay code.
	 */
	public final static String EFF_LOW_DELAY_LOW = "EFF_LOW_DELAY_LOW";
	public final static String EFF_LOW_DELAY_MED = "EFF_LOW_DELAY_MED";
	public final static String EFF_LOW_DELAY_HIGH = "EFF_LOW_DELAY_HIGH";
	public final static String EFF_HIGH_DELAY_HIGH = "EFF_HIGH_DELAY_HIGH";
	public final static String EFF_HIGH_DELAY_LOW = "EFF_HIGH_DELAY_LOW";
	public final static String DELAY_HIGH_MTU_SML = "DELAY_HIGH_MTU_SML";
	public final static String THRUPUT_LOW_MTU_SML = "THRUPUT_LOW_MTU_SML";
	public final static String POSSIBLE_PROXY_DETECTED = "POSSIBLE_PROXY_DETECTED";
	public final static String MTU_LESS_THAN_1400 = "MTU_LESS_THAN_1400";
	public final static String NO_HIGH_ACCURACY_METRICS = "NO_HIGH_ACCURACY_METRICS";
	public final static String TCP_EFFICIENCY_LOW = "TCP_EFFICIENCY_LOW";
}
