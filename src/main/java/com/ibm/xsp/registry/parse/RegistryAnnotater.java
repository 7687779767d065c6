/*
 * Callback that adds data from a configuration DOM element to a registry node, using shared
 * context.
 */
package com.ibm.xsp.registry.parse;

import com.ibm.xsp.registry.FacesExtensibleNode;

import org.w3c.dom.Element;

public abstract interface RegistryAnnotater {
    public abstract void annotate(RegistryAnnotaterInfo info, FacesExtensibleNode node, Element element);
}
