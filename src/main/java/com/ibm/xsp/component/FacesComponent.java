package com.ibm.xsp.component;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;

import com.ibm.xsp.page.FacesComponentBuilder;

/**
 * A component that builds its own contents when a page is loaded: it is initialized before and
 * after its contents are built.
 */
public interface FacesComponent {

    void initBeforePageContents(FacesContext context) throws FacesException;

    void buildPageContents(FacesContext context, FacesComponentBuilder builder) throws FacesException;

    void initAfterPageContents(FacesContext context) throws FacesException;
}
