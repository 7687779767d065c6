package com.ibm.designer.domino.xsp.layout;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.etools.xve.renderer.layout.LayoutManagerFactory;

import java.util.HashMap;

/**
 * Singleton registry for LayoutManagerFactories, keyed by XPagesKey.
 * 
 *
 */
public class XFacesLayoutManagerFactoryRegistry {
    
    /**
     * Lazily created without synchronisation, so first access from several threads at once can
     * build more than one instance.
     */
    private static XFacesLayoutManagerFactoryRegistry registry = null;

    /**
     * Maps XPagesKey to LayoutManagerFactory; keys rely on the key's equals and hashCode.
     */
    private HashMap keyToLayoutMgrFactory = null;

    private XFacesLayoutManagerFactoryRegistry() {
        keyToLayoutMgrFactory = new HashMap();
    }

    public static XFacesLayoutManagerFactoryRegistry getInstance() {
        if (registry == null)
            registry = new XFacesLayoutManagerFactoryRegistry();
        return registry;
    }

    /**
     * Register a factory for the specified element key. If the specified element key has already been
     * registered, the previous factory is replaced. Null keys or factories are ignored.
     * 
     * @param key The element key for which to register the specified factory.
     * @param factory The LayoutManagerFactory for the element key.
     */
    public void registerLayoutManagerFactory(XPagesKey key, LayoutManagerFactory factory) {
        if ((key != null) && (factory != null)) {
            keyToLayoutMgrFactory.put(key, factory);
        }
    }

    /**
     * Gets the registered LayoutManagerFactory for the specified component key.
     * 
     * @param key The key for which to obtain the registered LayoutManagerFactory.
     * @return The registered LayoutManagerFactory for the specified key. If the specified key has not
     *         been registered, null will be returned.
     */
    public LayoutManagerFactory getLayoutManagerFactory(XPagesKey key) {
        // A null key is allowed here and returns null, since nothing is ever stored under null.
        return (LayoutManagerFactory) keyToLayoutMgrFactory.get(key);
    }
}
