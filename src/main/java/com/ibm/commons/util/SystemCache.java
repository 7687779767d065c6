package com.ibm.commons.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named cache that keeps the most recently used entries; its size may be set by a system property.
 */
public class SystemCache {

    private final String name;
    private final Map<String, Object> map;

    public SystemCache(String name, int defaultSize, String sizeProperty) {
        this.name = name;
        // Integer.getInteger falls back to defaultSize when the property is unset or not an
        // integer.
        final int size = Integer.getInteger(sizeProperty, defaultSize);
        // Access order (true) moves an entry to the end on each get, so the eldest entry is the
        // least recently used.
        this.map = new LinkedHashMap<String, Object>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
                // Drops the least recently used entry once a put takes the map past the size
                // limit.
                return size() > size;
            }
        };
    }

    public String getName() {
        return name;
    }

    /**
     * Synchronized even for reads, because a get on an access-ordered map reorders it.
     */
    public synchronized Object get(String key) {
        return map.get(key);
    }

    public synchronized void put(String key, Object value) {
        map.put(key, value);
    }
}
