package com.ibm.xsp.component;

/**
 * A component whose output goes through an HTML filter.
 */
public interface FacesOutputFiltering {

    /**
     * The name of the HTML filter applied to the component's output.
     */
    String getHtmlFilterName();
}
