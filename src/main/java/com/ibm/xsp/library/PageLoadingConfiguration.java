package com.ibm.xsp.library;

import com.ibm.xsp.page.file.PageFileSystem;
import com.ibm.xsp.registry.config.ResourceBundleSource;

/**
 * This interface supplies the utility-like objects needed when loading pages.
 */
public interface PageLoadingConfiguration {

    /**
     * @return a PageFileSystem to read the file information.
     */
    public abstract PageFileSystem getPageFileSystem();

    /**
     * @return a FacesClassLoader for any information the application needs from control libraries.
     */
    public abstract FacesClassLoader getFacesClassLoader();

    public abstract ResourceBundleSource getConfigBundleSource();

}
