package com.ibm.xsp.stylekit;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * A theme: the style properties it applies to the components of a view.
 */
public interface StyleKit {

    /**
     * Applies the theme's properties to the components under rootComponent.
     */
    void applyStyles(FacesContext context, UIComponent rootComponent);
    String getProperty(String name);
    boolean isEmpty();
}
