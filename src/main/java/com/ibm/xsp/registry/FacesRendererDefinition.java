/*
 * Narrows a definition to a renderer: the renderer type and component family it serves, the render
 * kit fragment that holds it, and its facets.
 */
package com.ibm.xsp.registry;

import java.util.Collection;
import java.util.Iterator;

/**
 * The definition of a renderer of a render kit.
 */
public interface FacesRendererDefinition extends FacesDefinition {

    String getRendererType();
    String getComponentFamily();
    FacesRenderKitFragment getRenderKitFragment();
    FacesDefinition getParent();
    void refreshReferences();
    Iterator<FacesFacet> getFacets();
    Collection<String> getFacetNames();
    void registerFacet(FacesFacet facet);
    FacesFacet getFacet(String name);
    boolean isTag();
}
