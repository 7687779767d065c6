package com.ibm.xsp.acf;

import javax.faces.FacesException;

/**
 * Processor that simply removes all tags.
 * <p>
 * The singleton class returns the passed markup with all tags removed.
 * </p>
 */
public class StripTagsProcessor implements HtmlFiltering {
    
    public static StripTagsProcessor instance = new StripTagsProcessor();
    
    public String processMarkup(String markup) throws FacesException {
        // The non-greedy match removes each span from "<" to the nearest ">", so "<b>hi</b>"
        // becomes "hi". Tags spanning a line break survive, and null markup throws.
        return markup.replaceAll("\\<.*?>","");
    }
}
