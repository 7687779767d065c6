package com.ibm.xsp.webapp.resources;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.osgi.framework.Bundle;

/**
 * Resources embedded in a Bundle.
 */
public class BundleResourceProvider extends URLResourceProvider {
    
    private Bundle bundle;
    
    /**
     * Constructor.
     * @param bundle
     * @param pathPrefix
     */
    public BundleResourceProvider(Bundle bundle, String pathPrefix) {
        super(pathPrefix);
        this.bundle = bundle;
    }
    
    /**
     * Get the bundle associated with the provider
     * @return the associated bundle
     */
    public Bundle getBundle() {
        return bundle;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.webapp.resources.URLResourceProvider#getResourceURL(javax.servlet.http.HttpServletRequest, java.lang.String)
     */
    @Override
    protected URL getResourceURL(HttpServletRequest request, String resourceName) {
        // Bundle.getEntry() searches the bundle itself without going through its class loader, and
        // returns null when no such entry exists.
        return getBundle().getEntry(resourceName);
    }
}
