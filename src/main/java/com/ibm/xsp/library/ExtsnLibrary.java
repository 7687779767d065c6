/*
 * Registers an XPages library by declaring its library id, its plugin id, its dependency on the
 * core library, and the faces-config and xsp-config files it contributes, and marks it as global
 * scope. When asked whether it is enabled, it compares its tag version with the running server's
 * version and logs a warning if the server is older. It then returns the inherited answer.
 */
package com.ibm.xsp.library;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.Version;
import com.ibm.xsp.extsn.ExtsnLogger;

public class ExtsnLibrary extends AbstractXspLibrary {

    /**
     * This value must contain a '_', because isEnabled cuts the version at the first '_'. Without
     * one, indexOf returns -1 and substring throws.
     */
    private static final String TAG_VERSION = "9.0.1.v10_00";

    @Override
    public String[] getDependencies() {
        return new String[] { "com.ibm.xsp.core.library"};
    }

    @Override
    public String[] getFacesConfigFiles() {
        return new String[] { 
            "META-INF/extsn-faces-config.xml"
        };
    }

    @Override
    public String getLibraryId() {
        return "com.ibm.xsp.extsn.library"; //$NON-NLS-1$
    }

    @Override
    public String getPluginId() {
        return "com.ibm.xsp.extsn"; //$NON-NLS-1$
    }

    @Override
    public String[] getXspConfigFiles() {
        return new String[] {
            "META-INF/ibm-common.xsp-config", //$NON-NLS-1$
            "META-INF/ibm-extended.xsp-config", //$NON-NLS-1$
            "META-INF/extsn-actions.xsp-config", //$NON-NLS-1$
            "META-INF/xsp-ajax.xsp-config", //$NON-NLS-1$
        };
    }

    @Override
    public boolean isGlobalScope() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.library.XspLibrary#isCompareTagVersionQualifier()
     */
    @Override
    public Boolean isCompareTagVersionQualifier() {
        return Boolean.TRUE;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.library.AbstractXspLibrary#getBaseXspLibraryVersion()
     */
    @Override
    public int getBaseXspLibraryVersion() {
        return 3;
    }
    
    @Override
    public String getTagVersion() {
      return TAG_VERSION;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.library.AbstractXspLibrary#isEnabled()
     */
    @Override
    public boolean isEnabled() {
      String tagVer = getTagVersion();
      // Drop the part from '_' on, e.g. 9.0.1.v10_00 gives 9.0.1.v10
      String rawVer = tagVer.substring(0,tagVer.indexOf('_'));
      // Turn it into a comparable version, e.g. 9.0.100.v10
      rawVer = rawVer.replace(".v", "00.v");
      Version libraryVer = Version.parseVersion(rawVer);
      Version currentVer = Version.CurrentRuntimeVersion;
      
      // The warning is written when either comparison, the plain one or the one with the
      // qualifier, puts the current server below the library version.
      if (currentVer.compareTo(libraryVer) < 0 || currentVer.compareToWithQualifier(libraryVer) < 0) {
        String libraryId = getLibraryId();
        String msg = StringUtil
            .format("The library {0} requires the server version {1} or higher. The current server version is {2}.", //$NLX-ExtsnLibrary.Thelibrary0requirestheserverve-2$
                new String[] { libraryId, libraryVer.toString(), currentVer.toString() });
        ExtsnLogger.EXTSN.warnp(this, "isEnabled", msg); //$NON-NLS-1$
      }
      // The version check only logs. The return value comes from the inherited isEnabled whatever
      // the comparison found.
      return super.isEnabled();
    }     
}
