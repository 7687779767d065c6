package com.ibm.xsp.component;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;

import com.ibm.xsp.page.FacesComponentBuilder;

/**
 * A component that includes another page (or custom control) under itself: the included page's
 * contents are built between its own init steps.
 */
public interface FacesPageIncluder {

    /**
     * Called in order around the included page: this method, then buildPageContents, then
     * initAfterPageContents with the page's children built.
     */
    void initBeforePageContents(FacesContext context) throws FacesException;

    void buildPageContents(FacesContext context, FacesComponentBuilder builder) throws FacesException;

    void initAfterPageContents(FacesContext context) throws FacesException;
}
