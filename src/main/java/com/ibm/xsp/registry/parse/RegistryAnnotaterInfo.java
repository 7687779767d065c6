/*
 * Context handed to annotators: a resource bundle, design icon URLs resolved from paths, and the
 * registry being built.
 */
package com.ibm.xsp.registry.parse;

import com.ibm.xsp.registry.FacesRegistry;

import java.net.URL;
import java.util.ResourceBundle;

public abstract interface RegistryAnnotaterInfo {
    public abstract ResourceBundle getResourceBundle();

    public abstract URL getDesignIconUrl(String iconPath);

    public abstract FacesRegistry getRegistry();
}
