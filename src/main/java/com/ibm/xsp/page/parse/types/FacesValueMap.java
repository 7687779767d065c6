/*
 * Contract for a string-keyed map of parsed item values, with a kind test for each key and a key
 * set for iteration.
 */
package com.ibm.xsp.page.parse.types;

import java.util.Set;

public interface FacesValueMap extends PersistenceTreeContent {


    int size();

    void clear();

    void put(String key, FacesItemInstance fii);

    FacesItemInstance get(String key);

    boolean isSet(String key);

    boolean isPrimitive(String name);

    boolean isBinding(String name);

    boolean isFacesInstance(String name);
    
    Set<String> getKeys();

}
