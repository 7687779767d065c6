/*
 * Implements FacesValueMap over an insertion-ordered map that checks types at runtime, so keys
 * must be Strings and values FacesItemInstance. The kind tests look the key up and apply
 * PersistUtil instanceof checks, so a missing key gives false.
 */
package com.ibm.xsp.page.parse.types;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FacesValueMapImpl implements FacesValueMap {

    /**
     * checkedMap rejects a wrongly typed entry with ClassCastException. LinkedHashMap makes
     * getKeys and toString follow first-insertion order, and putting an existing key again does
     * not change that order.
     */
    private Map<String, FacesItemInstance> _keyToValue = Collections.checkedMap(
            new LinkedHashMap<String, FacesItemInstance>(),
            String.class,
            FacesItemInstance.class);

    public FacesItemInstance get(String key) {

        return _keyToValue.get(key);
    }

    /**
     * Tests key presence. A key put with a null value still counts as set, though every is test
     * returns false for it.
     */
    public boolean isSet(String key) {

        return _keyToValue.containsKey(key);
    }

    public void put(String key, FacesItemInstance value) {

        _keyToValue.put(key, value);
    }

    public boolean isPrimitive(String key) {

        Object oValue = _keyToValue.get(key);
        return PersistUtil.isPrimitiveValue(oValue);
    }

    public boolean isBinding(String key) {

        Object oValue = _keyToValue.get(key);
        return PersistUtil.isBindingValue(oValue);
    }

    public boolean isFacesInstance(String key) {

        Object oValue = _keyToValue.get(key);
        return PersistUtil.isInstanceValue(oValue);
    }

    public Set<String> getKeys() { 
        // Read-only live view; it reflects later put and clear calls.
        return Collections.unmodifiableSet(_keyToValue.keySet());
    }

    public int size() {
        return _keyToValue.size();
    }

    public void clear() {
        _keyToValue.clear();
    }

    /**
     * For example, keys a then b give "[a=x, b=y]"; no separator follows the last key.
     */
    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append('[');

        Set<String> keys = this.getKeys();
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {

            String key = iterator.next();
            Object oValue = _keyToValue.get(key);

            sb.append(key);
            sb.append('=');
            sb.append(oValue);

            if (iterator.hasNext()) {
                sb.append(',');
                sb.append(' ');
            }
        }
        sb.append(']');
        return sb.toString();
    }
}
