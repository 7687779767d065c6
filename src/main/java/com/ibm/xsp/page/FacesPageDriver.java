package com.ibm.xsp.page;

import com.ibm.xsp.page.FacesPageDispatcher;
import com.ibm.xsp.page.FacesPageException;
import javax.faces.context.FacesContext;

/**
 * Loads the pages of an application by name.
 */
public interface FacesPageDriver {

    /**
     * The dispatcher returned serves every render kit and locale of that page.
     */
    FacesPageDispatcher loadPage(FacesContext facesContext, String facesId) throws FacesPageException;
}
