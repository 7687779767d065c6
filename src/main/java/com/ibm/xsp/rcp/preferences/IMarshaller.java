/*
 * Contract for saving or loading an attribute map, each reporting success.
 */
package com.ibm.xsp.rcp.preferences;

import java.util.Map;

public interface IMarshaller<K,V> {
    
    public boolean save(Map<K,V> attrs);

    public boolean load(Map<K,V> attrs);

}
