package com.ibm.xsp.stylekit;

/**
 * A component that the theme styles, by its style kit family.
 */
public interface ThemeControl {

    /**
     * The family under which the theme looks up this component's properties.
     */
    String getStyleKitFamily();
}
