/*
 * Holds a static registry manager that maps library ids to registry providers. The static instance
 * is created lazily with a ServiceRegistryLoader, is replaced by initManager, and is dropped by
 * clearManager or when the reference count falls to zero. The first instance call to
 * getRegistryProvider, getRegistryProviderIds or setRegistryProvider runs the loader once, and the
 * loader usually registers its providers through setRegistryProvider. The static methods lock on
 * the class, while loading locks on the instance.
 */
package com.ibm.xsp.registry.config;

import com.ibm.xsp.util.NullArgumentException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class XspRegistryManager {
    
    public static class RegistryManagerNotInitializedException extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }
    
    private static XspRegistryManager s_instance;
    /**
     * Counts addManagerReference calls that have not yet been matched by removeManagerReference.
     */
    private static int s_referenceCount = 0;

    private Map<String, XspRegistryProvider> regProviders = new HashMap<String, XspRegistryProvider>();
    private XspRegistryLoader loader;
    private boolean isInitialized;
    
    protected static void clearManager() {
        synchronized(XspRegistryManager.class) {
            s_instance=null;
        }
    }
    
    public static XspRegistryManager getManager() {
        synchronized(XspRegistryManager.class) {
            if(s_instance==null) {
                XspRegistryLoader loader = new ServiceRegistryLoader();
                s_instance = new XspRegistryManager(loader);
            }
            return s_instance;
        }
    }
    
    public static XspRegistryManager initManager(XspRegistryLoader loader, boolean forceInit) {
        synchronized(XspRegistryManager.class) {
            // If no loader is specified we revert back to the services one
            if(loader==null) {
                loader = new ServiceRegistryLoader();
            }
            // Loaders are compared with equals. ServiceRegistryLoader does not override it, so
            // passing null, which becomes a fresh ServiceRegistryLoader, builds a new manager on
            // every call.
            if(s_instance==null || forceInit || !s_instance.loader.equals(loader)) {
                s_instance = new XspRegistryManager(loader);
            }
            return s_instance;
        }
    }

    public static XspRegistryManager addManagerReference() {
        synchronized(XspRegistryManager.class) {
            if(s_instance==null) {
                XspRegistryLoader loader = new ServiceRegistryLoader();
                s_instance = new XspRegistryManager(loader);
            }
            s_referenceCount++;
            return s_instance; 
        }
    }
    public static void removeManagerReference() {
        synchronized(XspRegistryManager.class) {
            // The guard keeps the count from going negative. When the count is zero, the instance
            // is dropped even if no reference was ever added, and the next getManager builds a new
            // one.
            if(s_referenceCount>0) {
                s_referenceCount--;
            }
            if(s_referenceCount==0) {
                s_instance = null;
            }
        }
    }
    
    /**
     * A null loader makes the constructor throw NullPointerException.
     */
    public XspRegistryManager(XspRegistryLoader loader) {
        this.loader = loader;
        if(loader==null) {
            throw new NullPointerException();
        }
    }
    
    /**
     * Synchronized, so other threads wait until loading completes. The flag is set before the loader runs, so a
     * setRegistryProvider call made during loading does not trigger loading again.
     */
    private synchronized void checkInit() {
        if(!isInitialized) {
            synchronized(this) {
                if(!isInitialized) {
                    isInitialized = true;
                    loader.initRegistryManager(this);
                }
            }
        }
    }
    
    public XspRegistryProvider getRegistryProvider(String id) {
        checkInit();
        return regProviders.get(id);
    }
    public Collection<String> getRegistryProviderIds() {
        checkInit();
        // This is the map's live key view, so providers set later appear in it.
        return regProviders.keySet();
    }
    public XspRegistryProvider setRegistryProvider(String id, XspRegistryProvider provider) {
        // The loader runs before the arguments are checked. A provider set by a caller therefore
        // goes in after the loader's providers and replaces any loader provider with the same id.
        checkInit();
        if(id==null) {
            throw new NullArgumentException(String.class);
        }
        if(provider==null) {
            throw new NullArgumentException(XspRegistryProvider.class);
        }
        // put replaces any existing provider for the id and returns the previous provider, or null
        // if there was none.
        XspRegistryProvider p = regProviders.put(id, provider);
        if(p==null) {
            return null;
        }
        return p;
    }
}
