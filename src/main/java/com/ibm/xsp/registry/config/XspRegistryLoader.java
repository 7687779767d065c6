/*
 * A callback that populates a registry manager with its providers.
 */
package com.ibm.xsp.registry.config;

public interface XspRegistryLoader {
    void initRegistryManager(XspRegistryManager mgr);
}
