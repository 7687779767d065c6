package com.ibm.commons.util.io.json;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A JSON object held as a Java map.
 */
public class JsonJavaObject extends HashMap<String, Object> implements JsonObject {

    private static final long serialVersionUID = 1L;

    /**
     * Iterates the live key set: putting a new property while iterating makes the next call to
     * next() throw ConcurrentModificationException.
     */
    public Iterator<String> getJsonProperties() {
        return keySet().iterator();
    }

    public Object getJsonProperty(String property) {
        return get(property);
    }

    public void putJsonProperty(String property, Object value) {
        put(property, value);
    }

    /** The property as text, or null when it is not set. */
    public String getString(String property) {
        Object o = get(property);
        // A property set to null reads the same as one that is not set.
        return o != null ? o.toString() : null;
    }
}
