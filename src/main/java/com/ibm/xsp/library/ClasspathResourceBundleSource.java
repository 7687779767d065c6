package com.ibm.xsp.library;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.ibm.xsp.registry.config.ResourceBundleSource;

/**
 * Reads the resource bundles of library files from a class loader, such as the library bundle's.
 * A name may be given as a path ("a/b/messages") or as a bundle name ("a.b.messages").
 */
public class ClasspathResourceBundleSource implements ResourceBundleSource {

    private final ClassLoader _loader;

    public ClasspathResourceBundleSource(ClassLoader loader) {
        _loader = loader;
    }

    /** The bundle for the default locale, or null when there is none. */
    public ResourceBundle getBundle(String baseName) {
        // "/a/b/messages.properties" becomes "a/b/messages", then the bundle name "a.b.messages".
        String name = baseName.startsWith("/") ? baseName.substring(1) : baseName;
        if (name.endsWith(".properties")) {
            name = name.substring(0, name.length() - ".properties".length());
        }
        try {
            // Uses the JVM default locale, not the request's.
            return ResourceBundle.getBundle(name.replace('/', '.'), Locale.getDefault(), _loader);
        } catch (MissingResourceException e) {
            // A missing bundle gives null instead of an exception.
            return null;
        }
    }
}
