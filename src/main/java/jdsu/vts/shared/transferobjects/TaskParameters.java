/*
 * Parses a task document's parameters object into a HashMap of its top-level entries, copying each
 * key and its org.json value one by one. Nested objects and arrays stay as JSONObject or
 * JSONArray, and an explicit JSON null comes back as JSONObject.NULL, not Java null. Instances
 * come only from convert, since the constructor is private.
 */
package jdsu.vts.shared.transferobjects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The entries of a task's "parameters" object, keyed by name. Values are kept as org.json types,
 * so an object's toString gives its JSON text.
 */
public class TaskParameters {

    private static final String PARAMS_STR = "parameters";

    private Map<String, Object> params;

    /**
     * The top-level object must contain a "parameters" object, or getJSONObject throws.
     */
    public static TaskParameters convert(String json) throws Exception {
        JSONObject jObject = new JSONObject(json);
        JSONObject paramsObj = jObject.getJSONObject(PARAMS_STR);

        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> iter = paramsObj.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            map.put(key, paramsObj.get(key));
        }
        return new TaskParameters(map);
    }

    private TaskParameters(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * A missing parameter gives null.
     */
    public Object getParameter(String name) {
        return params.get(name);
    }
}
