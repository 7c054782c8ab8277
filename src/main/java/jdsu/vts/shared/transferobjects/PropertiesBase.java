/*
 * Subclasses call loadPropertyValueWithSection to get a flat map of section.key strings, then look
 * values up with getPropValue.
 */
package jdsu.vts.shared.transferobjects;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads a settings file with sections, the same way SystemProperties reads system.properties.
 */
public abstract class PropertiesBase {

    /**
     * A missing or unreadable file gives an empty, or partly filled, map.
     */
    protected Map<String, String> loadPropertyValueWithSection(String fileName) {
        Map<String, String> conf = new HashMap<String, String>();
        // PropertiesWithSections turns each [section] line into a prefix, so keys arrive already
        // qualified.
        Properties properties = new PropertiesWithSections();
        try (InputStream input = new FileInputStream(fileName)) {
            // If load throws, the copy loop is skipped and the map is returned empty.
            properties.load(input);
            for (String key : properties.stringPropertyNames()) {
                conf.put(key, properties.getProperty(key));
            }
        } catch (IOException ex) {
            // The error is printed and swallowed; callers get no exception and must treat missing
            // keys as null.
            ex.printStackTrace();
        }
        return conf;
    }

    /**
     * A null section looks up the bare key, otherwise "section.key".
     */
    protected String getPropValue(Map<String, String> conf, String section, String key) {
        // For section net and key port this looks up net.port; an empty string, unlike null, gives
        // .port.
        return conf.get((section == null ? "" : section + ".") + key);
    }
}
