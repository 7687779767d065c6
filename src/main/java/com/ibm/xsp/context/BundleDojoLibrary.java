/*
 * Serves Dojo files from an OSGi bundle under a path prefix, for a version tag whose trailing "-u"
 * marks the uncompressed variant. Because hasIbmModules returns false, requests under "ibm/" are
 * passed to the factory's default IBM library. Other paths are joined to the prefix and looked up
 * in the bundle. In uncompressed mode, .js and .css requests first try an ".uncompressed" sibling
 * file and fall back to the plain file.
 */
package com.ibm.xsp.context;

import com.ibm.commons.util.PathUtil;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.core.Version;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.faces.FacesException;

import org.osgi.framework.Bundle;

/**
 * Dojo library loaded from an OSGi bundle.
 */
public class BundleDojoLibrary extends DojoLibrary {
	
	private Bundle bundle;
	private Version version;
	private String versionTag;
	private String prefix;
	private boolean uncompressed;
	
	/**
	 * initDojoJsDepends runs last because loading the layer calls exists and getFileInputStream,
	 * which need bundle, prefix and the uncompressed flag already set. Example: tag "1.9.0-u" sets
	 * uncompressed to true and parses the version from "1.9.0".
	 */
	public BundleDojoLibrary(Bundle bundle, String versionTag, String prefix) {
		this.bundle = bundle;
		this.versionTag = versionTag;
		this.prefix = prefix;
		this.uncompressed = versionTag.endsWith(UNCOMPRESS_SUFFIX);
		if(uncompressed) {
			version = parseVersionTag(versionTag.substring(0,versionTag.length()-UNCOMPRESS_SUFFIX.length()));
		} else {
			version = parseVersionTag(versionTag);
		}
		
		initDojoJsDepends();
	}
	
	@Override
	public boolean isUncompressed() {
    	return uncompressed;
    }
	
    /**
     * A malformed version is rethrown as a FacesException with a localized message that includes
     * the offending text.
     */
    private Version parseVersionTag(String rv) {
        try {
            return Version.parseVersion(rv);
        } catch(IllegalArgumentException ex) {
            String msg = StringUtil.format(ResourceHandler.getString("BundleDojoLibrary_BadVersionFormat"),rv);
            throw new FacesException(msg);
        }
    }
    public Bundle getBundle() {
        return this.bundle;
    }
    
    public String getPrefix() {
    	return prefix;
    }
    
    /**
     * Because this returns false, the factory's register step never makes this library a default.
     */
    public boolean isDefaultLibrary() {
        // Never apply as the default library
        return false;
    }
    
    public boolean isDefaultIbmLibrary() {
        // Never apply as the default library
        return false;
    }
    
    public Version getVersion() {
        return version;
    }
    
    public String getVersionTag() {
        return versionTag;
    }
    
    @Override
    public String getResourceUrl(String path, boolean debug) {
        DojoLibrary delegateLib = getDelegateUrl(path);
        if(delegateLib!=null) {
            return delegateLib.getResourceUrl(path,debug);
        }
        StringBuilder s= new StringBuilder();
        s.append("/.ibmxspres/dojoroot");
        s.append('-')
         .append(getVersionTag());
        s.append(path.substring("/.ibmxspres/dojoroot".length()));
        return s.toString();
    }
    
    /**
     * Checks the full URL form, whereas getDelegate checks the path relative to the library.
     */
    protected DojoLibrary getDelegateUrl(String path) {
        if(!hasIbmModules() && path.startsWith("/.ibmxspres/dojoroot/ibm/")) {
            return DojoLibraryFactory.getDefaultIbmLibrary(isUncompressed());
        }
        return null;
    }
    
    @Override
    public boolean exists(String path) {
        DojoLibrary delegateLib = getDelegate(path);
        if(delegateLib!=null) {
            return delegateLib.exists(path);
        }
        // Joins prefix and path with a single '/' separator before asking the bundle for the
        // entry.
        String p = PathUtil.concatParts(prefix, path, '/');
        if(getBundle().getResource(p)!=null) {
            return true;
        }
        return false;
    }
    
    @Override
    public InputStream getFileInputStream(String path) throws IOException {
        DojoLibrary delegateLib = getDelegate(path);
        if(delegateLib!=null) {
            return delegateLib.getFileInputStream(path);
        }
        String p = PathUtil.concatParts(prefix, path, '/');
        
        // Let's try the uncompressed files
        if(isUncompressed()) {
        	// Change the path name
        	String pu = null;
        	// Example: "dojo/dojo.js" becomes "dojo/dojo.js.uncompressed.js"; any other extension
        	// leaves pu null and goes straight to the plain file.
        	if(p.endsWith(".js")) {
        		pu = p + ".uncompressed.js";
        	} else
        	if(p.endsWith(".css")) {
        		pu = p + ".uncompressed.css";;
        	}
        	if(pu!=null) {
                URL u = getBundle().getResource(pu);
                if(u!=null) {
                    return u.openStream();
                }
        	}
        }
        URL u = getBundle().getResource(p);
        if(u!=null) {
            return u.openStream();
        }
        // Null means the file is in neither the uncompressed nor the plain form in the bundle.
        return null;
    }

    /**
     * Follows the same lookup order as getFileInputStream but returns the bundle entry's URL
     * string instead of opening it.
     */
    @Override
    public String getDebugFileName(String path) throws IOException {
        DojoLibrary delegateLib = getDelegate(path);
        if(delegateLib!=null) {
            return delegateLib.getDebugFileName(path);
        }
        
        String p = PathUtil.concatParts(prefix, path, '/');
        // Let's try the uncompressed files
        if(isUncompressed()) {
        	// Change the path name
        	String pu = null;
        	if(p.endsWith(".js")) {
        		pu = p + ".uncompressed.js";
        	} else
        	if(p.endsWith(".css")) {
        		pu = p + ".uncompressed.css";;
        	}
        	if(pu!=null) {
                URL u = getBundle().getResource(pu);
                if(u!=null) {
                    return u.toString();
                }
        	}
        }
        URL u = getBundle().getResource(p);
        if(u!=null) {
            return u.toString();
        }
        return null;
    }

    protected DojoLibrary getDelegate(String path) {
        if(!hasIbmModules() && path.startsWith("ibm/")) {
            return DojoLibraryFactory.getDefaultIbmLibrary(isUncompressed());
        }
        return null;
    }

    
    /**
     * Returning false keeps every "ibm/" request delegated to the default IBM library; subclasses
     * can override this to serve those modules themselves.
     */
    public boolean hasIbmModules() {
        return false;
    }
    
    public boolean useIbmLayers() {
        return false;
    }
}
