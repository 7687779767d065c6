package com.ibm.xsp.registry;

import com.ibm.xsp.FacesExceptionEx;

/**
 * The registry could not be built, such as when no XML parser can be made for the config files.
 */
public class FacesRegistryException extends FacesExceptionEx {

    /**
     * Needed as exceptions are serializable; stays 1 while the serialized form is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public FacesRegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
