package com.ibm.xsp.acf;

import javax.faces.FacesException;

/**
 * Interface for the class that protects the HTML if necessary.
 * <p>
 * The main method accepts the markup as a parameter, and returns the new markup. The class
 * is responsible for filtering the passed markup and return a safe version of it. It is up to
 * the caller to decide whether the filtered markup should be used or not.
 * </p>
 */
public interface HtmlFiltering {

    /**
     * Process the markup that is passed as an argument.
     * @return the filtered markup
     */
    public String processMarkup(String markup) throws FacesException;
}
