package com.ibm.xsp.dojo;

import java.util.List;

/**
 * Dojo Component
 * <p>
 * This interface is a simple Java representation of a dojo widget. It also
 * allows the ability to declare a widget XSP component to have dojo attributes
 * declared so that the renderers can resolve the values at render time and
 * render the attributes and values on the client side.
 * </p>
 */
public interface FacesDojoComponent {

    /**
     * Gets the dojo component type
     * 
     * @return Dojo component type
     */
    public String getDojoType();

    /**
     * Gets dojo attributes
     * 
     * @return List of dojo attributes
     */
    public List<DojoAttribute> getDojoAttributes();

}
