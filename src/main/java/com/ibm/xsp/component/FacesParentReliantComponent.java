package com.ibm.xsp.component;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * A component told when it is moved under another parent.
 */
public interface FacesParentReliantComponent {

    /**
     * Called with both the old and the new parent when the component is moved.
     */
    void changedParent(FacesContext context, UIComponent oldParent, UIComponent newParent);
}
