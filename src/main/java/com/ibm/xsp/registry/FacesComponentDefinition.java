/*
 * Declares the component side of a tag definition: the JSF component type, family and renderer
 * type, a base component type given by reference, and the named facets the definition registers.
 * It also narrows getParent and isTag from FacesDefinition.
 */
package com.ibm.xsp.registry;

import com.ibm.xsp.registry.ref.ComponentDefinitionRef;
import java.util.Collection;
import java.util.Iterator;

/**
 * The definition of a component tag.
 */
public interface FacesComponentDefinition extends FacesDefinition {

    FacesDefinition getParent();
    String getComponentType();
    String getComponentFamily();
    void setComponentFamily(String componentFamily);
    String getRendererType();
    void setRendererType(String rendererType);
    String getNonInheritedRendererType();
    void setBaseComponentType(ComponentDefinitionRef ref);
    void refreshReferences();
    Iterator<FacesFacet> getFacets();
    Collection<String> getFacetNames();
    void registerFacet(FacesFacet facet);
    FacesFacet getFacet(String name);
    boolean isTag();
    void setTagName(String tagName);
}
