package com.ibm.xsp.registry;

/**
 * Told when the properties of a definition are first read after its references were refreshed,
 * so checks that need the whole inheritance chain can run then.
 */
public interface FirstPropertyAccessListener {

    /**
     * Runs on the first read of def's properties after a refresh, once the whole chain is
     * resolved.
     */
    void firstPropertyAccessAfterRefresh(FacesDefinition def);
}
