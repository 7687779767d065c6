package com.ibm.designer.runtime.domino.bootstrap.util;

/**
 * Thrown by a servlet API member that the server's web container does not offer.
 */
public class FunctionNotAvailable extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so servlet API members can throw it without declaring it.
     */
    public FunctionNotAvailable() {
        super("This function is not available in this web container");
    }
}
