package com.ibm.xsp.component;

/**
 * An input component whose submitted value goes through an HTML filter.
 */
public interface FacesInputFiltering {

    /**
     * The name of the HTML filter applied to the submitted value.
     */
    String getHtmlFilterInName();
}
