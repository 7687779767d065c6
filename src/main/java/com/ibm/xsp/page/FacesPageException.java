package com.ibm.xsp.page;

import com.ibm.xsp.FacesExceptionEx;

/**
 * A page, or a library file it relies on, could not be read, translated or loaded.
 */
public class FacesPageException extends FacesExceptionEx {

    /**
     * A fixed serial version keeps serialized instances readable while the class keeps its fields.
     */
    private static final long serialVersionUID = 1L;

    public FacesPageException(String message) {
        super(message);
    }

    public FacesPageException(Throwable cause) {
        super(cause);
    }

    public FacesPageException(String message, Throwable cause) {
        super(message, cause);
    }
}
