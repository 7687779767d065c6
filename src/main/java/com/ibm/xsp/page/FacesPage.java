package com.ibm.xsp.page;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * A loaded page: it creates the view root of a request for it, or adds its components under a
 * parent when it is included in another page.
 */
public interface FacesPage {

    /**
     * The implementation fails with FacesPageException when the page's root component is not a
     * view root.
     */
    UIViewRoot createViewRoot(FacesContext context) throws FacesPageException;

    /** Builds the page's components under the parent; initTag names the component to start from, or null. */
    void addComponent(FacesContext context, FacesComponentBuilder builder, UIComponent parent, String initTag) throws FacesPageException;
}
