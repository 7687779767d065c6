package com.ibm.xsp.registry.config;

import java.net.URL;

/**
 * The definition of an entity that can return a URL to a resource that is the 
 * icon image file. 
 */
public interface IconUrlSource {
	
    /**
     * Gets the URL for the specified icon resource path.
     * 
     * @param iconPath the resource path to the file containing the image
     * @return the resolved URL of the image
     */
	URL getIconUrl(String iconPath);
}
