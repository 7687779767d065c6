/*
 * Supplies fixed answers for the XspLibrary methods so a subclass overrides only what differs: no
 * plugin id, not global scope, enabled, no tag version or required Dojo version, and base library
 * version 0.
 */
package com.ibm.xsp.library;

import com.ibm.commons.util.StringUtil;

/**
 * A library with the defaults: no dependencies or files, application scope, enabled, no
 * version information.
 */
public abstract class AbstractXspLibrary implements XspLibrary {

    public String getPluginId() {
        return null;
    }

    /**
     * Returns StringUtil's empty array rather than null, as do the two config file getters, so
     * callers can loop over the result without a null check.
     */
    public String[] getDependencies() {
        return StringUtil.EMPTY_STRING_ARRAY;
    }

    public String[] getXspConfigFiles() {
        return StringUtil.EMPTY_STRING_ARRAY;
    }

    public String[] getFacesConfigFiles() {
        return StringUtil.EMPTY_STRING_ARRAY;
    }

    public boolean isGlobalScope() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    public String getTagVersion() {
        return null;
    }

    public Boolean isCompareTagVersionQualifier() {
        return null;
    }

    public boolean isTagVersionUseMicroUnderscore() {
        return false;
    }

    public int getBaseXspLibraryVersion() {
        return 0;
    }

    public String getDojoVersionRequired() {
        return null;
    }
}
