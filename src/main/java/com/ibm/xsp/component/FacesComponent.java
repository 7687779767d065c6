package com.ibm.xsp.component;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;

import com.ibm.xsp.page.FacesComponentBuilder;

/**
 * A component that builds its own contents when a page is loaded: it is initialized before and
 * after its contents are built.
 */
public interface FacesComponent {

    /**
     * Called first. Then buildContents runs, and initAfterContents runs once the children exist.
     */
    void initBeforeContents(FacesContext context) throws FacesException;

    void buildContents(FacesContext context, FacesComponentBuilder builder) throws FacesException;

    void initAfterContents(FacesContext context) throws FacesException;
}
