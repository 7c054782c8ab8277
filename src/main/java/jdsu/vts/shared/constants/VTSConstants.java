package jdsu.vts.shared.constants;

/**
 * 
 * This class contains various VTS constants.
 * 
 */
public class VTSConstants {

	/**
	 * These values act as names and keys. Changing one changes what is looked up or compared, so
	 * any matching text elsewhere has to change with it.
	 */
	public static final String TCP_CONTROLLER_SERVER_NM = "TCP_CONTROLLER_SERVER";
	public static final String TCP_CONTROLLER_PROXY_NM = "TCP_CONTROLLER_PROXY";
	public static final String WORKFLOW_ENGINE_NM = "WORKFLOW_ENGINE";
	/**
	 * The property keys below carry their unit in the name (days or seconds). A value stored under
	 * one of them is taken to be in that unit.
	 */
	public static final String VTS_SYSTEM_PROP_FILE_NM = "vts_system.properties";
	public static final String CLEAN_UP_TIME_INTERVAL_PROP_NM = "CLEAN_UP_TIME_INTERVAL_IN_DAYS";
	public static final String CLEAN_UP_CHECK_TIME_INTERVAL_PROP_NM = "CLEAN_UP_CHECK_TIME_INTERVAL_IN_SEC";
	public static final String PROPERTIES_UPDATE_INTERVAL_PROP_NM = "PROPERTIES_UPDATE_INTERVAL_IN_SEC";
	public static final String LK_PROP_NM = "VTS_LK";
	
	// Port for data requests to the VTS server.
	public static final int TCP_DATA_PORT = 8080;
	
	// The JNDI name to perform a lookup on for running test bolts
    public static final String TEST_CONTROLLER_THREAD_EXECUTOR_JNDI_NM = "java:jboss/ee/concurrency/executor/testmanager";
    
    // The JNDI name to perform a lookup on for running config bolts
    public static final String CONFIG_MANAGER_THREAD_EXECUTOR_JNDI_NM = "java:jboss/ee/concurrency/executor/configmanager";

    // How long (in minutes) a test reservation remains valid. This indicates how long we wait for incoming data 
    // before we release a test reservation.
	public static final int VTS_RESERVE_TIMEOUT_IN_MINUTES = 30;

	// How long (in minutes) to wait for the creation of workflow before timing out and cleaning up
	// resources associated with workflow.
	public static final int WORKFLOW_CREATION_TIMEOUT_IN_MIN = 30;
    
    /**
     * Status codes are plain strings. A changed value no longer equals the old text wherever it is
     * matched.
     */
    public static final String TEST_STARTING = "TEST_STARTING";
    public static final String TEST_ABORTED = "TEST_ABORTED";
    public static final String TEST_STOPPED = "TEST_STOPPED";
    public static final String TEST_STATUS_MSG_TEST_CANCELLED = "TEST_CANCELLED";
    public static final String TEST_STATUS_MSG_TEST_COMPLETE = "TEST_COMPLETE";
    public static final String TEST_STATUS_MSG_RUNNING_MTU_TEST = "RUNNING_MTU_TEST";
    public static final String TEST_STATUS_MSG_RUNNING_RTT_TEST = "RUNNING_RTT_TEST";
    /**
     * This value and the next end in an underscore, so they work as prefixes rather than complete
     * codes. Matching them needs a starts-with test, not equality.
     */
    public static final String TEST_STATUS_MSG_TESTING = "RUNNING_WINDOW_TEST_";
    public static final String TEST_STATUS_TIME_REMAINING = "TIME_REMAINING_";
	
    public static final String TEST_STATUS_SENDING_UDP_TRAFFIC = "TEST_STATUS_SENDING_UDP_TRAFFIC";
	
	// L3 Test Messages
	public static final String TEST_STATUS_RUNNING_RAMP_TEST = "TEST_STATUS_RUNNING_RAMP_TEST";
    public static final String TEST_STATUS_RUNNING_CIR_TEST = "TEST_STATUS_RUNNING_CIR_TEST";
    public static final String TEST_STATUS_RUNNING_EIR_TEST = "TEST_STATUS_RUNNING_EIR_TEST";
    public static final String TEST_STATUS_RUNNING_POLICING_TEST = "TEST_STATUS_RUNNING_POLICING_TEST";
    public static final String TEST_STATUS_RUNNING_PERF_TEST = "TEST_STATUS_RUNNING_PERF_TEST";
    
    /**
     * These type names are upper case, while DSCPParameter's JSON type name is the lower-case
     * "dscp". Under case-sensitive comparison the two do not match.
     */
    public static final String TOS_TYPE_NM = "TOS";
	public static final String DSCP_TYPE_NM = "DSCP";

    /**
     * The JNDI name includes the module name with its version and the interface's fully qualified
     * class name. Renaming that package or changing the module version means this string must
     * change too.
     */
    public static final String VTSDB_PROVIDER_I_JNDI_NM = "java:global/VTSDatabase-1.0.0/VTSDBProviderImpl!jdsu.vts.shared.db.interfaces.VTSDBProviderI";
    
    public static final String TRUESPEED_TEST_NM = "TRUESPEED";
   
    public static final String PRODUCT_NM = "VTRUESPEED";
    
    /**
     * Each value is its constant name without the _NM suffix. Keep that pairing when adding keys.
     */
    public static final String MAX_C2S_WORKFLOW_CIR_NM = "MAX_C2S_WORKFLOW_CIR";
    public static final String MAX_S2S_WORKFLOW_CIR_NM = "MAX_S2S_WORKFLOW_CIR"; 
    public static final String MAX_NUMBER_OF_CONCURRENT_C2S_TESTS_NM = "MAX_NUMBER_OF_CONCURRENT_C2S_TESTS";
    public static final String MAX_NUMBER_OF_CONCURRENT_S2S_TESTS_NM = "MAX_NUMBER_OF_CONCURRENT_S2S_TESTS"; 
	public static final String MAX_AGGREGATED_CIR_C2S_NM = "MAX_AGGREGATED_CIR_C2S";
	public static final String MAX_AGGREGATED_CIR_S2S_NM = "MAX_AGGREGATED_CIR_S2S";
	public static final String AUTH_CODE_EXPIRATION_PERIOD_DAYS_NM = "AUTH_CODE_EXPIRATION_PERIOD_DAYS";
	public static final String MAX_TESTS_PER_HOUR_FOR_URL_NM = "MAX_TESTS_PER_HOUR_FOR_URL";
	public static final String MAX_UNEXPIRED_AUTH_CODES_PER_SERVER_NM = "MAX_UNEXPIRED_AUTH_CODES_PER_SERVER";
	public static final String NUMBER_OF_WINDOW_WALKS_NM = "NUMBER_OF_WINDOW_WALKS";
	public static final String MAX_TEST_DURATION_SEC_NM = "MAX_TEST_DURATION_SEC";
	public static final String MAX_CONNECTION_COUNT_NM = "MAX_CONNECTION_COUNT";
    
	// Test Engine Modes
    public static final String VTS_SERVER_MODE_IN_C2S_TEST = "AVAILABLE";
    /**
     * These mode values are server states, not test names: RESERVED goes with this constant and
     * AVAILABLE with the one above.
     */
    public static final String VTS_SERVER_MODE_IN_S2S_TEST = "RESERVED";
    // Assigned to the vts server identified by a directed shadow 
    // server to server test request.
    public static final String VTS_SEVER_S2S_SHADOW_TEST = "SERVER-";
    
    //
    // System Error Messages
    //
    public static final String TEST_ENGINE_LINK_DOWN = "Test Engine Link Down";
    /**
     * Messages ending in a space (this one, config failure, config failure stream, action failure)
     * read as prefixes. Trimming the space would run any appended text into the message.
     */
    public static final String TEST_ENGINE_NOT_FOUND = "Test Engine Not Found ";
    public static final String TEST_ENGINE_COMMUNICATIONS_TIMEOUT = "Test Engine Communications Timeout";
    public static final String TEST_ENGINE_CONFIG_FAILURE = "Test Engine Config Failure ";
    public static final String TEST_ENGINE_CONFIG_FAILURE_MODE = "Test Engine Config Failure Mode";
    public static final String TEST_ENGINE_CONFIG_FAILURE_STREAM_ALLOCATION = "Test Engine Config Failure Stream Allocation";
    public static final String TEST_ENGINE_CONFIG_FAILURE_STREAM = "Test Engine Config Failure Stream ";
    public static final String TEST_ENGINE_ACTION_FAILURE = "Test Engine Action Failure ";
    
    public static final String TEST_ENGINE_FAILED_QUERY_MAC = "Test Engine Failed Query MAC";
    public static final String TEST_ENGINE_FAILED_QUERY_IP = "Test Engine Failed Query IP";
    
    //
    // Loop Messages
    //
	public static final String FAILED_LOOP_UP = "FAILED_LOOP_UP_";
	/**
	 * SUCCESS_LOOP_ is also the start of SUCCESS_LOOP_UP_ and SUCCESS_LOOP_DOWN_. A starts-with
	 * check on it matches both, so test the longer prefixes first.
	 */
	public static final String SUCCESS_LOOP = "SUCCESS_LOOP_";
	public static final String SUCCESS_LOOP_UP = "SUCCESS_LOOP_UP_";
	public static final String SUCCESS_LOOP_DOWN = "SUCCESS_LOOP_DOWN_";
	
	/**
	 * These are the bare loop results, with no trailing underscore. They are separate strings from
	 * the prefixed forms above.
	 */
	public static final String LOOP_SUCCESS = "SUCCESS";
	public static final String LOOP_ALREADY_IN_THE_STATE = "ALREADY_IN_THE_STATE";
	public static final String LOOP_TIMEOUT = "TIMEOUT";
	public static final String LOOP_PORT_UNAVAILABLE = "PORT_UNAVAILABLE";

	/**
	 * Client device types, compared with the upper-cased type the TrueSpeed test controller reports
	 * ("pc" for a VTS client, "vts", or the reported type).
	 */
	public static final String STR_PC = "PC";
	public static final String STR_MTS = "MTS";
	public static final String STR_NSC = "NSC";
	public static final String STR_ONX = "ONX";
	public static final String STR_ONXF = "ONXF";

	/**
	 * Secondary device models, compared as the controller reports them, so the VSPA model is
	 * listed in both of the spellings it comes in. vTA is spelled as in EngineInfo.EngineType.
	 */
	public static final String STR_VTA = "vTA";
	public static final String STR_VSPA_SAT = "vSPA-SAT";
	public static final String STR_VSPA_SAT_CAPS = "VSPA-SAT";

	public static String LIMIT_REACHED = "Stream Limit Reached";
	public static String AT_LEAST_ONE_STREAM = "Need to have at least one stream";

}
