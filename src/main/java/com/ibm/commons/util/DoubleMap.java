package com.ibm.commons.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Pairs of keys (ids) and values (names), looked up both ways.
 */
public class DoubleMap<K, V> {

    private final Map<K, V> byKey = new HashMap<K, V>();
    private final Map<V, K> byValue = new HashMap<V, K>();

    public void put(K key, V value) {
        byKey.put(key, value);
        // Values must be unique too; a value put twice keeps only its last key in the reverse
        // lookup.
        byValue.put(value, key);
    }

    /** The value (name) of a key, or null. */
    public V getNameByKey(K key) {
        return byKey.get(key);
    }

    /** The key (id) of a value, or null. */
    public K getIdByValue(V value) {
        return byValue.get(value);
    }
}
