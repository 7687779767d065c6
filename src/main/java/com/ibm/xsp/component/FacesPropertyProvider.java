package com.ibm.xsp.component;

import com.ibm.xsp.binding.PropertyMap;

/**
 * A component that provides a property map to its children.
 */
public interface FacesPropertyProvider {

    /**
     * The property map the component provides to its children.
     */
    PropertyMap getPropertyMap();
}
