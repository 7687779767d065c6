/*
 * Gives static access to the core library's localized messages through one shared
 * ResourceHandlerImpl. That instance is built on first use, with the messages bundle for user text
 * and the core bundle for logging text.
 */
package com.ibm.xsp.core;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * User resources.
 * 
 * <p>
 * This class is responsible for localizable user resources.
 *
 */

public class ResourceHandler {
    
    private static ResourceHandlerImpl s_impl;
    
    private static ResourceHandlerImpl impl() {
        if(s_impl==null) {
            // The instance is built inside doPrivileged, so bundle setup runs with this class's
            // own permissions.
            AccessController.doPrivileged(
                new PrivilegedAction<Object>() {
                    public Object run() {
                        s_impl = new ResourceHandlerImpl(ResourceHandler.class,"messages","core");
                        return null; // nothing to return
                    }
                }
            );
        }
        return s_impl;
    }
    

    //
    // Helpers for loading localizable resources
    //

    public static String getLoggingString(String messageName) {
        return impl().getLoggingString(messageName);
    }
    
    public static String getString(String messageName) {
        return impl().getString(messageName);    
    }
}
