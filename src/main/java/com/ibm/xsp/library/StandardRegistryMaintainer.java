package com.ibm.xsp.library;

import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.registry.SharableRegistryImpl;
import com.ibm.xsp.registry.config.XspRegistryManager;
import com.ibm.xsp.registry.config.XspRegistryProvider;

/**
 * The registry of the standard control libraries (those the library service loader finds), as
 * the designer shows them in every project: made once from the registry manager's providers.
 */
public class StandardRegistryMaintainer {

    private static FacesSharableRegistry standardRegistry;

    /**
     * Built once, on first use, under the class lock. Providers registered later are not in the
     * registry.
     */
    public static synchronized FacesSharableRegistry getStandardRegistry() {
        if (standardRegistry == null) {
            XspRegistryManager manager = XspRegistryManager.getManager();
            SharableRegistryImpl registry = new SharableRegistryImpl("com.ibm.xsp.standard.registry"); //$NON-NLS-1$
            for (String id : manager.getRegistryProviderIds()) {
                XspRegistryProvider provider = manager.getRegistryProvider(id);
                // Ids without a provider are skipped.
                if (provider != null) {
                    registry.addDepend(provider.getRegistry());
                }
            }
            // Runs after all providers are added, so references can resolve across providers.
            registry.refreshReferences();
            standardRegistry = registry;
        }
        return standardRegistry;
    }
}
