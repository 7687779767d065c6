package com.ibm.xsp.domino;

import com.ibm.xsp.core.ResourceHandlerImpl;

/**
 * Localizable strings of the page runtime on the mail back end ("messages" beside this class).
 */
public class ResourceHandler {

    private static ResourceHandlerImpl s_impl;

    /**
     * Created on first use. The lock keeps two callers from each making their own instance.
     */
    private static synchronized ResourceHandlerImpl impl() {
        if (s_impl == null) {
            // The "messages" and "logging" bundles are looked up relative to this class.
            s_impl = new ResourceHandlerImpl(ResourceHandler.class, "messages", "logging");
        }
        return s_impl;
    }

    public static String getString(String messageName) {
        return impl().getString(messageName);
    }

    public static String getLoggingString(String messageName) {
        return impl().getLoggingString(messageName);
    }
}
