/*
 * Reads numeric test settings from a fixed configuration file path, loading the file into a map on
 * the first lookup and reusing that map afterwards for this instance. Each named getter turns one
 * key into a double, long or int, yielding 0 when the key has no value.
 */
package com.torlanix.ms.sequencer.workflow.truespeed;

import java.util.Map;

import jdsu.vts.shared.transferobjects.PropertiesBase;

public class TruespeedProperties extends PropertiesBase {
	
	private static String confFileName = "/acterna/storage/bert/export/workflows/test_controller/truespeed.cfg";
	private static final String BDP_ADJUST = "bdp_adjust";
	private static final String VTA_BANDWIDTH = "vta_bandwidth";
	private static final String BDP_TABLE_VERSION = "bdp_table_version";
	private static final String CONNECTIONS = "connections";
    private Map<String, String> systemConf = null;

	public double getBdpAdjustment()
	{
		double bdpAdjustment = getDoubleConfigValue(BDP_ADJUST);
		return bdpAdjustment;
	}

	public long getVtaBandwidth()
	{
		long vtaBandwidth = getLongConfigValue(VTA_BANDWIDTH);
		return vtaBandwidth;
	}

	public int getBdpTableVersion()
	{
		// Narrowing cast: a stored value outside the int range wraps rather than failing.
		int bdpTableVersion = (int)getLongConfigValue(BDP_TABLE_VERSION);
		return bdpTableVersion;
	}

	public int getConnections()
	{
		int connections = (int)getLongConfigValue(CONNECTIONS);
		return connections;
	}

	public double getDoubleConfigValue(String name)  
	{
	    double value = (double)0.0;
	    String tvalue = getPropValue(name);
	    if (tvalue != null && !tvalue.isEmpty())
	    {
		    // Non-numeric text throws NumberFormatException here; only null or empty text falls
		    // back to 0.0.
		    value = Double.parseDouble(tvalue);
	    }
	    return value;
	}
	
    public long getLongConfigValue(String name)  
    {
        long value = 0;
        String tvalue = getPropValue(name);
        if (tvalue != null && !tvalue.isEmpty())
        {
            value = Long.parseLong(tvalue);
        }
        return value;
    }
    
    public String getPropValue(String key) 
    {
    	// Loaded once per instance, so later changes to the file are not seen by this object.
    	if (systemConf == null)
    	{
    		systemConf = loadPropertyValueWithSection(confFileName);
    	}
    	return getPropValue(systemConf, null, key);
    }
}
