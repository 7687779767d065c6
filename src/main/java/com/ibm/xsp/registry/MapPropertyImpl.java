/*
 * Describes a property whose Java class must implement Map; the flag methods report it as a map,
 * not an array or collection, and it has no collection add method.
 */
package com.ibm.xsp.registry;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;

import java.util.Map;

/**
 * This class represents a property which is a map.
 */
public class MapPropertyImpl extends AbstractContainerProperty {

    public MapPropertyImpl(String name, Class aJavaClass, FacesProperty parent) {
        super(name, aJavaClass, parent);

        // Check the java class
        if (aJavaClass == null || !Map.class.isAssignableFrom(aJavaClass)) {
            // The check runs after the superclass constructor, and a null class is rejected the
            // same way as a non-Map class, with a formatted IllegalArgumentException.
            Object params[] = { aJavaClass, name, Map.class.getName() };
            String msg = ResourceHandler.getString("MapPropertyImpl.Theclass0fortheproperty1isnota2"); //$NON-NLS-1$
            msg = StringUtil.format(msg, params);
            throw new IllegalArgumentException(msg);
        }
    }

    public boolean isArray() {
        return false;
    }

    public boolean isMap() {
        return true;
    }

    public boolean isCollection() {
        return false;
    }

    public String getCollectionAddMethod() {
        return null;
    }

}
