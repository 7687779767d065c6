/*
 * Supplies a resource bundle for a given base name.
 */
package com.ibm.xsp.registry.config;

import java.util.ResourceBundle;

public interface ResourceBundleSource {
    ResourceBundle getBundle(String baseName);
}
