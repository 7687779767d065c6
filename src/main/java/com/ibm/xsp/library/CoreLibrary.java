package com.ibm.xsp.library;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.Version;

/**
 * Core xsp library.
 * 
 * <p>
 * This class describes the xsp core library.
 * Other libraries may depends on this one but not the opposite.
 * </p>
 */
public class CoreLibrary extends AbstractXspLibrary {

    public static final String LIBRARY_ID = "com.ibm.xsp.core.library"; //$NON-NLS-1$
    
    public static final String[] DEPEND_ON_CORE = new String[]{LIBRARY_ID};

    /**
     * The core library depends on nothing, since other libraries depend on it.
     */
    public String[] getDependencies() {
        return StringUtil.EMPTY_STRING_ARRAY; // nothing!
    }
    
    public String[] getFacesConfigFiles() {
        return new String[]{"META-INF/core-faces-config.xml"}; //$NON-NLS-1$
    }
    
    public String getLibraryId() {
        return LIBRARY_ID;
    }

    public String getPluginId() {
        return "com.ibm.xsp.core"; //$NON-NLS-1$
    }
    
    public String[] getXspConfigFiles() {
        return new String[]{
            "META-INF/jsf-base.xsp-config", //$NON-NLS-1$
            "META-INF/jsf-ri-core.xsp-config", //$NON-NLS-1$
            "META-INF/jsf-xtnd.xsp-config", //$NON-NLS-1$
            "META-INF/core-actions.xsp-config", //$NON-NLS-1$
            "META-INF/custom-namespace.xsp-config" //$NON-NLS-1$
        };
    }

    public boolean isGlobalScope() {
        return true;
    }
    
    public Boolean isCompareTagVersionQualifier() {
        return Boolean.TRUE;
    }
    
    @Override
    public int getBaseXspLibraryVersion() {
        return 3;
    }

    @Override
    public String getTagVersion() {
        // Must contain '_', because isEnabled cuts the version at the first '_' and substring
        // would throw if there were none.
        return "9.0.1.v10_00"; //$NON-NLS-1$
    }

    @Override
    public boolean isEnabled() {
        // Warn when not running in the minimum version of the server
        String tagVersion = getTagVersion();
        // Example: "9.0.1.v10_00" is cut to "9.0.1.v10" and then becomes "9.0.100.v10".
        Version requiredRuntimeVersion = Version.parseVersion(
            tagVersion.substring(0, tagVersion.indexOf('_')).replace(".v", "00.v")); //$NON-NLS-1$ //$NON-NLS-2$
        Version runtime = Version.CurrentRuntimeVersion;
        // A lower runtime, by either the plain or the qualifier comparison, only logs a warning.
        // The enabled state still comes from the superclass.
        if (runtime.compareTo(requiredRuntimeVersion) < 0
                || runtime.compareToWithQualifier(requiredRuntimeVersion) < 0) {
            String libraryId = getLibraryId();
            String message = StringUtil.format(
                "The library {0} requires the server version {1} or higher. The current server version is {2}.", //$NON-NLS-1$
                libraryId, requiredRuntimeVersion.toString(), runtime.toString());
            CoreLogger.CORE.warnp(this, "isEnabled", message); //$NON-NLS-1$
        }
        return super.isEnabled();
    }
    
}
