package com.ibm.xsp.registry.parse;

import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesFacet;

import org.w3c.dom.Element;

/**
 * Parses a facet element of a definition into a <code>FacesFacet</code>.
 */
public interface FacetParser {

    /**
     * Returns null when the element has no facet-name value.
     */
    public FacesFacet parse(FacesDefinition def, ConfigWrapper cw, Element componentFacet);
}
