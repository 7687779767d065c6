package com.ibm.commons.util;

/**
 * Thrown by a feature that is not implemented.
 */
public class NotImplementedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotImplementedException() {
        super();
    }

    public NotImplementedException(String message) {
        // The message names the feature; the no-argument form has none.
        super(message);
    }
}
