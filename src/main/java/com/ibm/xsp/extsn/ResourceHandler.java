/*
 * Looks up localised message and logging strings through one shared handler, which is created on
 * the first lookup and then reused for every later call.
 */
package com.ibm.xsp.extsn;

import com.ibm.xsp.core.ResourceHandlerImpl;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class ResourceHandler {
    private static ResourceHandlerImpl s_impl;

    static private ResourceHandlerImpl impl() {
        if (s_impl == null) {
            // Creation runs in a privileged block, so it proceeds under this class's own
            // permissions rather than those of callers up the stack.
            AccessController.doPrivileged(new PrivilegedAction<Object>() {
                public Object run() {
                    s_impl = new ResourceHandlerImpl(ResourceHandler.class, "messages", "extsn");
                    return null;
                }

            });
        }
        return s_impl;
    }

    public static String getLoggingString(String key) {
        return impl().getLoggingString(key);
    }

    public static String getString(String key) {
        return impl().getString(key);
    }
}
