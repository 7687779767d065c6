/*
 * Lets a factory read and write an object's members without knowing its concrete class.
 */
package com.ibm.commons.util.io.json;

import java.util.Iterator;

/**
 * A JSON object: named properties.
 */
public interface JsonObject {

    Iterator<String> getJsonProperties();

    Object getJsonProperty(String property);

    void putJsonProperty(String property, Object value);
}
