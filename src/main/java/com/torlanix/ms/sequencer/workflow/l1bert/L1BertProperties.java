/*
 * Lazily created single instance that reads l1bert.cfg on the first value lookup and caches its
 * key-value map; the debug flag and the inject-error delay are parsed from that map as numbers.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import java.util.Map;

import jdsu.vts.shared.transferobjects.PropertiesBase;

public class L1BertProperties extends PropertiesBase {
	private static  L1BertProperties INSTANCE = null;
	private static  String confFileName = "/acterna/storage/bert/export/workflows/test_controller/l1bert.cfg";
	private static final String DEBUG = "debug";
	private static final String INJECT_ERROR_DELAY = "inject_error_delay";
	private Map<String, String> systemConf = null;

	public static L1BertProperties getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new L1BertProperties();
		}

		return INSTANCE;
	}

	public int getDebugFlag() {
		int debug = (int) getLongConfigValue(DEBUG);
		return debug;
	}

	public int getInjectErrorDelay() {
		int debug = (int) getLongConfigValue(INJECT_ERROR_DELAY);
		return debug;
	}
	
	/**
	 * A missing or empty value gives 0, and a non-numeric value throws NumberFormatException; the
	 * callers' cast to int keeps only the low 32 bits.
	 */
	private long getLongConfigValue(String name) {
		long value = 0;
		String tvalue = getPropValue(name);
		if (tvalue != null && !tvalue.isEmpty()) {
			value = Long.parseLong(tvalue);
		}
		
		return value;
	}
	
	/**
	 * The file is loaded only while systemConf is still null, so later lookups reuse the same map.
	 */
	private String getPropValue(String key) {
		if (systemConf == null) {
			systemConf = loadPropertyValueWithSection(confFileName);
		}
		
		return getPropValue(systemConf, null, key);
	}

}
