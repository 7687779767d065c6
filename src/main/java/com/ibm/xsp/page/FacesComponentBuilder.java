package com.ibm.xsp.page;

import com.ibm.xsp.page.FacesPageException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Builds the components of a page (or part of it) under a parent.
 */
public interface FacesComponentBuilder {

    void buildAll(FacesContext context, UIComponent parent, boolean facets) throws FacesPageException;
    void buildChildren(FacesContext context, UIComponent parent) throws FacesPageException;
    void buildFacets(FacesContext context, UIComponent parent) throws FacesPageException;
}
