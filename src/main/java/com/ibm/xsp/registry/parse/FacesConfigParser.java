package com.ibm.xsp.registry.parse;

import com.ibm.xsp.registry.FacesLibraryFragment;

import org.w3c.dom.Element;

/**
 * Parses the entire faces-config entry into a LibraryFragmentImpl.
 */
public interface FacesConfigParser {

    /**
     * This is the top-level parser: accepts the entire faces-config file.
     * 
     * @param cw
     *            the ConfigWrapper for this entity file.
     * @param entity
     *            the top-level root element of the faces-config file.
     * @return A LibraryFragmentImpl, or null if no namespace-uri was found.
     */
    public FacesLibraryFragment parse(ConfigWrapper cw, Element entity);

}
