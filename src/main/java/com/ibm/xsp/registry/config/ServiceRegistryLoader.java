/*
 * Fills a registry manager with one provider for each library from the library service loader. Ids
 * that already have a provider are skipped, so registrations made earlier are kept. By default
 * each provider is a SimpleRegistryProvider initialised from the library wrapper.
 */
package com.ibm.xsp.registry.config;

import com.ibm.xsp.library.LibraryServiceLoader;
import com.ibm.xsp.library.LibraryWrapper;

public class ServiceRegistryLoader implements XspRegistryLoader {
    
    public ServiceRegistryLoader() {
    }
    
    public void initRegistryManager(XspRegistryManager mgr) {
        // Initialize the set of shared registries found by the library service loader
        for(LibraryWrapper lb:LibraryServiceLoader.getLibraryList()) {
            String id = lb.getLibraryId();
            XspRegistryProvider provider = mgr.getRegistryProvider(id);
            if(provider!=null) {
                continue; // Already defined
            }
            provider = createProvider(lb);
            mgr.setRegistryProvider(id,provider);
        }
   }
    
    /**
     * Subclasses can override this to supply a different provider type per library.
     */
    protected XspRegistryProvider createProvider(LibraryWrapper lb) {
        SimpleRegistryProvider provider = new SimpleRegistryProvider();
        provider.init(lb);
        return provider;
    }

}
