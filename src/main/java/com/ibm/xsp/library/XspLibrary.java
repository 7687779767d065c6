package com.ibm.xsp.library;

/**
 * A control library: its id, the libraries it depends on and its config files, found through the
 * "com.ibm.xsp.Library" services.
 */
public interface XspLibrary {

    String getLibraryId();

    String getPluginId();

    /**
     * Ids of the libraries this one depends on.
     */
    String[] getDependencies();

    String[] getXspConfigFiles();

    String[] getFacesConfigFiles();

    /** True when the library is used by all applications, not only those that name it. */
    boolean isGlobalScope();

    boolean isEnabled();

    String getTagVersion();

    /** Whether tag versions compare their qualifiers too; null when the library does not say. */
    Boolean isCompareTagVersionQualifier();

    boolean isTagVersionUseMicroUnderscore();

    /**
     * AbstractXspLibrary gives 0 when a library sets no base version.
     */
    int getBaseXspLibraryVersion();

    String getDojoVersionRequired();
}
