/*
 * Supplies annotator context from an optional icon source, an optional bundle source with its
 * path, and the registry. Icon lookups go to the source on each call, while the bundle is fetched
 * at most once and then cached.
 */
package com.ibm.xsp.registry.parse;

import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.config.IconUrlSource;
import com.ibm.xsp.registry.config.ResourceBundleSource;

import java.net.URL;
import java.util.ResourceBundle;

public class RegistryAnnotaterInfoImpl implements RegistryAnnotaterInfo {
    private IconUrlSource iconSource;
    private ResourceBundleSource bundleSource;
    private String bundlePath;
    private ResourceBundle bundle;
    /**
     * Marks that the bundle lookup has run, so a null bundle or a missing source is not retried on
     * later calls.
     */
    private boolean bundle_set;
    private FacesRegistry registry;

    public RegistryAnnotaterInfoImpl(IconUrlSource iconSource,
			ResourceBundleSource bundleSource, String bundlePath,
			FacesRegistry registry) {
		super();
		this.iconSource = iconSource;
		this.bundleSource = bundleSource;
		this.bundlePath = bundlePath;
		this.registry = registry;
	}

	/**
	 * Returns null when no icon source was given.
	 */
	public URL getDesignIconUrl(String iconPath) {
        if (this.iconSource != null) {
            return this.iconSource.getIconUrl(iconPath);
        }
        return null;
    }

    public ResourceBundle getResourceBundle() {
        if (!this.bundle_set) {
            if (this.bundleSource != null) {
                this.bundle = this.bundleSource.getBundle(this.bundlePath);
            }
            this.bundle_set = true;
        }
        return this.bundle;
    }

    public FacesRegistry getRegistry() {
        return this.registry;
    }
}
