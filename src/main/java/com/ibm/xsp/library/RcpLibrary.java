/*
 * Declares the XPages library "com.ibm.xsp.rcp.library": its plugin, tag version, the libraries it
 * depends on and the faces and xsp config files it contributes. isEnabled derives a minimum
 * runtime version from the tag version, logs a warning if the current runtime is older, and then
 * leaves the enable decision to the base class.
 */
package com.ibm.xsp.library;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.Version;
import com.ibm.xsp.rcp.RcpLogger;

/**
 * Library descriptor for "com.ibm.xsp.rcp.library"
 */
public class RcpLibrary extends AbstractXspLibrary {

    public RcpLibrary() {
    }
    
    public String getLibraryId() {
        return "com.ibm.xsp.rcp.library";
    }
    
    public String getPluginId() {
        return "com.ibm.xsp.rcp";
    }
    
    public boolean isGlobalScope() {
        return true;
    }

    public Boolean isCompareTagVersionQualifier() {
        return true;
    }

    public int getBaseXspLibraryVersion() {
        return 3;
    }

    public String getTagVersion() {
        return "9.0.1.v10_00";
    }

    public String[] getDependencies() {
         return new String[]{"com.ibm.xsp.core.library","com.ibm.xsp.extsn.library","com.ibm.xsp.designer.library"};
    }
   
    public String[] getFacesConfigFiles() {
         return new String[]{"META-INF/rcp-faces-config.xml", "META-INF/rcp-ext-faces-config.xml"};
    }
       
    public String[] getXspConfigFiles() {
        return new String[]{"META-INF/rcp.xsp-config"};
    }
 
    // ==========================================================================
    // Enabled check
    // ==========================================================================
    
    public boolean isEnabled() {
        // Check the server version
        String tagVersion = getTagVersion();
        // Takes the part of the tag version before the underscore and widens the ".v" qualifier,
        // so "9.0.1.v10_00" becomes "9.0.1.v10" and then "9.0.100.v10"; the tag version must
        // contain '_', or substring gets -1 and throws.
        String fullVersion = tagVersion.substring(0, tagVersion.indexOf('_')).replace(".v", "00.v");
        Version requestedVersion = Version.parseVersion(fullVersion);
        Version rcpVersion = Version.CurrentRuntimeVersion;

        // Warn if the runtime is older than required, with or without the qualifier
        if(rcpVersion.compareTo(requestedVersion)<0 || rcpVersion.compareToWithQualifier(requestedVersion)<0) {
            // The runtime is flagged as too old if it is lower either with or without the
            // qualifier.
            String libraryId = getLibraryId();
            String msg = StringUtil.format("The library {0} requires the server version {1} or higher. The current server version is {2}.", libraryId, requestedVersion.toString(), rcpVersion.toString());
            RcpLogger.RCP.warnp(this,"isEnabled",msg);
        }
        // A version mismatch only logs; it never disables the library.
        return super.isEnabled();   
    }
        
}
