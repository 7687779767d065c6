package com.ibm.xsp.page;

import javax.faces.context.FacesContext;

/**
 * Maps a virtual page name (starting with "/$$") to the name of the page that serves it.
 * Registered in the application's factory lookup.
 */
public interface VirtualPageTransformer {

    /**
     * Tells whether transformPageName should be applied to the name.
     */
    boolean isVirtualPage(FacesContext context, String pageName);

    String transformPageName(FacesContext context, String pageName);
}
