package com.ibm.xsp.page;

import java.util.Locale;

import javax.faces.context.FacesContext;

/**
 * The versions of one page (per render kit and locale): gives the one to use.
 */
public interface FacesPageDispatcher {

    /**
     * The render kit id and locale pick one version of the page.
     */
    FacesPage loadPage(FacesContext context, String renderKitId, Locale locale) throws FacesPageException;
}
