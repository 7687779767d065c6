package com.ibm.xsp.acf;

import javax.faces.FacesException;

/**
 * Processor that returns empty markup.
 * <p>
 * The singleton class returns an empty string when processing a markup.
 * </p>
 */
public class EmptyProcessor implements HtmlFiltering {
    
    /**
     * Shared instance handed out by DefaultHtmlFilteringFactory for the name "empty".
     */
    public static EmptyProcessor instance = new EmptyProcessor();
    
    public String processMarkup(String markup) throws FacesException {
        return ""; // Keep nothing in the passed markup
    }
}
