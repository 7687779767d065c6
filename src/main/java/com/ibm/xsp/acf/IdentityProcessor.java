package com.ibm.xsp.acf;

import javax.faces.FacesException;

/**
 * Processor that does nothing
 * <p>
 * The singleton class returns the passed argument.
 * </p>
 */
public class IdentityProcessor implements HtmlFiltering {
    
    public static IdentityProcessor instance = new IdentityProcessor();
    
    /**
     * Applies no filtering at all. Null input comes back as null.
     */
    public String processMarkup(String markup) throws FacesException {
        return markup; // The passed markup is returned unchanged
    }
}
