package com.ibm.xsp.registry;

/**
 * An object that refers to other definitions by id and finds them again when the registry changes.
 */
public interface FacesReferenceContainer {

    /**
     * Call again whenever the registry changes, as found definitions can be stale.
     */
    void refreshReferences();
}
