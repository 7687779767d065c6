package com.ibm.xsp.component;

/**
 * A component that takes theme properties it handles itself.
 */
public interface FacesThemeHandler {

    /**
     * Returns true when the component handled the theme property itself.
     */
    boolean setThemeProperty(String property, Object value);
}
