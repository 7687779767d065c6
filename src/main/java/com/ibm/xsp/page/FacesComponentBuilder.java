package com.ibm.xsp.page;

import com.ibm.xsp.page.FacesPageException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Builds the components of a page (or part of it) under a parent.
 */
public interface FacesComponentBuilder {

    /**
     * AbstractCompiledPage passes true for a component's own contents, and false when the parent
     * is the component that includes the page.
     */
    void buildAll(FacesContext context, UIComponent parent, boolean facets) throws FacesPageException;
    void buildChildren(FacesContext context, UIComponent parent) throws FacesPageException;
    void buildFacets(FacesContext context, UIComponent parent) throws FacesPageException;
    /** True when the page defines the facet (and it is a component). */
    boolean isFacetAvailable(FacesContext context, UIComponent parent, String facetId);
    /** Builds one facet; false when the page does not define it. */
    boolean buildFacet(FacesContext context, UIComponent parent, String facetId) throws FacesPageException;
}
