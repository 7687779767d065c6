/*
 * Gives this package its own version type by subclassing the core version class. The two constants
 * and parseVersion each take a core version and pass it through convert.
 */
package com.ibm.designer.runtime;

public class Version extends com.ibm.xsp.core.Version {
    
    public static final Version CurrentApplicationVersion = convert(com.ibm.xsp.core.Version.CurrentApplicationVersion);
    public static final Version CurrentRuntimeVersion = convert(com.ibm.xsp.core.Version.CurrentRuntimeVersion);  
    
    public Version(int major, int minor, int micro, String qualifier) {
        super(major, minor, micro, qualifier);
    }
    public Version(int major, int minor, int micro) {
        super(major, minor, micro);
    }
    public Version(int major, int minor) {
        super(major, minor);
    }
    public Version(String version) {
        super(version);
    }
    public static Version parseVersion(String s) {
        return convert(com.ibm.xsp.core.Version.parseVersion(s));
    }
    /**
     * Builds a new instance from the major, minor, micro and qualifier parts of the core version,
     * so callers get this subclass type.
     */
    private static Version convert(com.ibm.xsp.core.Version v) {
        return new Version(v.getMajor(),v.getMinor(),v.getMicro(),v.getQualifier());
    }   
}
