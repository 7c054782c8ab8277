/*
 * Gives two separate views of configuration. The instance side wraps a map that convert builds
 * from the object under the "systemProperties" key of a JSON string. The static side reads a
 * sectioned properties file once into a shared map and answers lookups by composite "section.key"
 * names. Helpers build section names for a task's port, in the form "<task>_p<phyId>".
 */
package jdsu.vts.shared.transferobjects;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemProperties {

    private static final String PROP_STR = "systemProperties";

    private Map<String, Object> sysProps;

    /**
     * Copies each top-level entry of the nested object as it is, so array values stay JSONArray
     * and nested objects stay JSONObject; a missing "systemProperties" key or malformed JSON
     * throws from the JSONObject calls.
     */
    public static SystemProperties convert(String json) throws Exception {
        JSONObject jObject = new JSONObject(json);
        JSONObject menu = jObject.getJSONObject(PROP_STR);

        Map<String, Object> map = new HashMap();
        Iterator iter = menu.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Object value = menu.get(key);
            map.put(key, value);
        }
        SystemProperties tsysProps = new SystemProperties(map);
        return tsysProps;
    }

    private SystemProperties(Map<String, Object> sysProps) {
        this.sysProps = sysProps;
    }

    public Map<String, Object> getAllProperties() {
        return this.sysProps;
    }

    public Object getPropertyValue(String propertyName) {
        return sysProps.get(propertyName);
    }

    public static boolean isPropertyValueOfTypeArray(SystemProperties sysProps, String propertyName) {
        Object value = sysProps.getPropertyValue(propertyName);
        return (value instanceof JSONArray);
    }

    private static final String CONF_FILI_NAME = "/acterna/storage/export/bert/workflows/test_controller/system.properties";
    /**
     * Null means not loaded yet; the first static lookup fills this map, and the shown code never
     * reloads it afterwards.
     */
    private static Map<String, String> systemConf = null;

    private static void loadPropertyValueWithSection() {
        Properties systemProperties = new PropertiesWithSections();
        InputStream input = null;

        // The map is assigned before the file is read, so if the file is missing or unreadable the
        // IOException is printed, lookups return null, and the load is not retried.
        systemConf = new HashMap<String, String>();
        try {
            input = new FileInputStream(SystemProperties.CONF_FILI_NAME);

            // load a properties file
            systemProperties.load(input);
            Enumeration enumeration = systemProperties.propertyNames();
            if (enumeration != null) {
                while (enumeration.hasMoreElements()) {
                    String key = (String) enumeration.nextElement();
                    String value = systemProperties.getProperty(key);
                    systemConf.put(key, value);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static String getPropValue(String section, String key) {
        if (systemConf == null) {
            loadPropertyValueWithSection();
        }

        // A null section looks up the bare key; otherwise section "t_p1" with key "max-bandwidth"
        // reads the entry named "t_p1.max-bandwidth".
        return systemConf.get((section == null ? "" : section + ".") + key);
    }

    /**
     * The max-bandwidth of a task's port section, "<task>_p<phyId>".
     */
    public static String getMaxBandwidth(String task, int phyId) {
        return getPropValue(task + "_p" + phyId, "max-bandwidth");
    }

    /**
     * The tcp-ports of a task's port section, "<task>_p<phyId>", split at commas; none when the key
     * is missing or empty.
     */
    public static String[] getTcpPorts(String task, int phyId) {
        String ports = getPropValue(task + "_p" + phyId, "tcp-ports");
        // Trims the value, then splits on commas with any surrounding whitespace, so " 80 , 443"
        // gives ["80", "443"]; a null or blank value gives an empty array.
        return (ports == null || ports.trim().isEmpty()) ? new String[0] : ports.trim().split("\\s*,\\s*");
    }

    public static Map<String, String> getAllProperties(String section) {
        Map<String, String> map = new HashMap<String, String>();
        if (systemConf == null) {
            loadPropertyValueWithSection();
        }
        Set<String> keys = systemConf.keySet();
        for (String key : keys) {
            // Matches the section as a substring anywhere in the key, not as a prefix, so section
            // "t_p1" also picks up keys of "t_p10"; the returned keys keep their section part.
            if (key.contains(section)) {
                map.put(key, systemConf.get(key));
            }
        }
        return map;
    }
}
