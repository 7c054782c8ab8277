/*
 * Qualifies every key with the most recent section header that put has seen.
 */
package jdsu.vts.shared.transferobjects;

import java.util.Properties;

/**
 * Properties read from an INI-style file: a "[section]" line starts a section, and each key after
 * it is stored as "section.key". Keys before any section keep their bare name.
 */
public class PropertiesWithSections extends Properties {
    private static final long serialVersionUID = 1L;

    /**
     * Holds the current prefix including its trailing dot; it persists across loads, so a second
     * load continues in the last section.
     */
    private String section = "";

    /**
     * load() hands every line to put; a section line has the key "[name]" and an empty value.
     */
    @Override
    public synchronized Object put(Object key, Object value) {
        String name = key.toString().trim();
        if (name.startsWith("[") && name.endsWith("]")) {
            // For the line "[ net ]" the trimmed name becomes net and the prefix net.
            section = name.substring(1, name.length() - 1).trim() + ".";
            return null;
        }
        // Under that section a key port is stored as net.port; keys are trimmed first.
        return super.put(section + name, value);
    }
}
