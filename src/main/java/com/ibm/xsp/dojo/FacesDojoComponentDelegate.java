package com.ibm.xsp.dojo;

import javax.faces.component.UIComponent;

/**
 * Dojo Component Delegate
 */
public interface FacesDojoComponentDelegate extends FacesDojoComponent {

    /**
     * Gets the dojo component
     * 
     * @return Dojo component
     */
    public UIComponent getDojoComponent();
    
}
