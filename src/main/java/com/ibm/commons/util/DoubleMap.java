package com.ibm.commons.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Pairs of keys (ids) and values (names), looked up both ways.
 */
public class DoubleMap {

    private final Map<String, String> byKey = new HashMap<String, String>();
    private final Map<String, String> byValue = new HashMap<String, String>();

    public void put(String key, String value) {
        byKey.put(key, value);
        byValue.put(value, key);
    }

    /** The value (name) of a key, or null. */
    public String getNameByKey(String key) {
        return byKey.get(key);
    }

    /** The key (id) of a value, or null. */
    public String getIdByValue(String value) {
        return byValue.get(value);
    }
}
