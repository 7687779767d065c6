package com.ibm.xsp.registry.catalog;

import com.ibm.xsp.core.CoreLogger;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.xml.sax.EntityResolver;

/** 
 * A CatalogEntityResolverFactory creates the CatalogEntityResolvers used to
 * resolve DTDs and schemas from classpath resources.
 */
public class CatalogEntityResolverFactory {
    
    /**
     * Property key prefix of the entries giving the system id to intercept,
     * e.g. classpath.dtd.url.0, classpath.dtd.url.1...
     * 
     * @see #CATALOG_RESOURCE_PREFIX
     */
    private final static String CATALOG_URL_PREFIX = "classpath.dtd.url.";

    /**
     * Property key prefix of the entries giving the classpath resource that is
     * associated with the system id of the entry with the same index,
     * e.g. classpath.dtd.file.0, classpath.dtd.file.1...
     * 
     * @see #CATALOG_URL_PREFIX
     */
    private final static String CATALOG_RESOURCE_PREFIX = "classpath.dtd.file.";
    
    /**
     * The "default" CatalogEntityResolver, whose delegates are SystemIdEntityResolvers
     * created from the url/file entry pairs in the catalog resource bundle.
     */
    private static CatalogEntityResolver s_default;

    /**
     * Static method to get the default CatalogEntityResolver instance. 
     * The first time this is called it creates a new CatalogEntityResolver and
     * creates SystemIdEntityResolver delegate resolvers as specified in 
     * the resource bundle com.ibm.xsp.registry.catalog.catalog
     * 
     * @return the default instance of CatalogEntityResolver
     */
    public static CatalogEntityResolver getDefaultInstance() {
        // s_default is assigned before the bundle is read, so even with no catalog bundle an empty
        // resolver is cached and returned on every later call.
        if (s_default==null) {
            // Derive a CatalogEntityResolver from the resource file.
            s_default = CatalogEntityResolverFactory.create();
            ResourceBundle bundle;
        
            try {
                ClassLoader cl = CatalogEntityResolverFactory.class.getClassLoader();
                if (cl == null) {
                    cl = ClassLoader.getSystemClassLoader();    // guaranteed non-null
                }
            
                // The bundle is looked up for the default locale.
                bundle = ResourceBundle.getBundle("com.ibm.xsp.registry.catalog.catalog");
            }
            catch (MissingResourceException e) {
                // If there's no catalog file for us to do anything fancy
                // with then we resolve in the normal way
                return s_default;
            }
    
            // Read the url/file pairs by index until one is missing
            for (int i = 0;; i++) {
                String systemId;
                String resourcePath;
                try {
                    // Both keys must exist at index i. The first gap at either key ends the scan,
                    // so with url.0, url.2 and no url.1 only entry 0 is read.
                    systemId = bundle.getString(CATALOG_URL_PREFIX + i);
                    resourcePath = bundle.getString(CATALOG_RESOURCE_PREFIX + i);                
                }
                catch (MissingResourceException mre) {
                    // There's no definition at this index, so we're done
                    break;
                }
                // An entry whose resource is not on the classpath is skipped, and that system id
                // then resolves in the normal way.
                EntityResolver resolver = createResourceResolver(systemId, resourcePath);
                if (resolver != null) {
                    s_default.addDelegateResolver(resolver);
                }
            }
        }
        // Every call returns this same shared instance. Callers that need extra delegates add them
        // to copy() so the shared list stays unchanged.
        return s_default;
    }
    
    /**
     * Creates the SystemIdEntityResolver delegate used to intercept resolution of the 
     * given system id. The resource identified by the resourcePath is located from
     * the classloader. If the resource cannot be found, a debug trace entry is
     * written and null is returned.  
     * 
     * @param urlKey the system id to intercept
     * @param resourcePath the resource path
     * @return the entity resolver, or null if the resource was not found
     */
    private static EntityResolver createResourceResolver(String urlKey, String resourcePath) {
        ClassLoader classLoader = CatalogEntityResolverFactory.class.getClassLoader();
        // The path is looked up through this class's loader, as a classpath resource name.
        URL dtdUrl = classLoader.getResource(resourcePath);
        if (dtdUrl == null) {
            if(CoreLogger.get().isTraceDebugEnabled()) {
                StringBuilder builder = new StringBuilder("The catalog.properties referenced an invalid resource. Ignoring the resourcePath ");
                builder.append(resourcePath);
                builder.append(" for the systemId ");
                builder.append(urlKey);
                builder.append(", it will be loaded from the URL instead.");
                CoreLogger.get().traceDebugp(CatalogEntityResolverFactory.class.getName(), 
                        "createResourceResolver", builder.toString());
            }
            return null;
        }
        return new SystemIdEntityResolver(dtdUrl, urlKey);
    }    
    
    /**
     * Creates a new CatalogEntityResolver with no delegate resolvers.
     * 
     * @return a new CatalogEntityResolver with no delegates
     */
    public static CatalogEntityResolver create() {
        // With no delegates every entity resolves to null, so the parser falls back to its normal
        // resolution.
        CatalogEntityResolver res = new CatalogEntityResolver();
        return res;
    }
}
