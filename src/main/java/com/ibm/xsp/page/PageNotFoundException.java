package com.ibm.xsp.page;

/**
 * No page exists for the name asked.
 */
public class PageNotFoundException extends FacesPageException {

    /**
     * It extends FacesPageException, so callers can catch a missing page apart from other page
     * failures.
     */
    private static final long serialVersionUID = 1L;

    public PageNotFoundException(String message) {
        super(message);
    }

    public PageNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
