package com.ibm.xsp.context;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.core.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Dojo library.
 * <p>
 * This class represents a Dojo library.
 * </p>
 */
public abstract class DojoLibrary {
    
	public static final String BUILD_REPORT = "build-report.txt";
    public static final String UNCOMPRESS_SUFFIX = "-u";
        
    protected DojoLibrary() {
    	// Created before any subclass constructor runs, so initDojoJsDepends can rely on these
    	// maps.
    	dojoResources = new HashMap(); // Map<DojoResource>
    	cssResources = new HashMap(); // Map<CssResource>
    }
    
    /**
     * Subclasses call this after setting their own fields, because loadLayer calls their exists
     * and getFileInputStream.
     */
    protected void initDojoJsDepends() {
        dojoJsModules = loadLayer("dojo/dojo"); //$NON-NLS-1$
    }
    
    /**
     * Return the dojo library preference for the uncompressed version
     */
    public boolean isUncompressed() {
    	return false;
    }

    /**
     * Return true if this library is the default library.
     */
    public abstract boolean isDefaultLibrary();

    /**
     * Return true if this library is the default IBM library.
     */
    public abstract boolean isDefaultIbmLibrary();
    
    /**
     * Return the version of this library.
     */
    public abstract Version getVersion();
    
    /**
     * Return the version of this library.
     */
    public final int getVersionNumber() {
        return getVersion().getVersionInt();
    }

    /**
     * Return the tag of this library.
     */
    public abstract String getVersionTag();

    /**
     * Get the resource url for a Dojo file
     * @param path an empty path identifying a dojo library base directory
     * @param debugMode true if wants the debug version, false otherwise
     * @return a complete URL to the library file
     */
    public abstract String getResourceUrl(String path, boolean debugMode);
    
    /**
     * Return true if a Dojo file exists in this Dojo library
     * @param path dojo file path in the library. Ex: /ibm/xsp/el/base.js 
     * @return true if the Dojo file exists
     */
    public abstract boolean exists(String path);

    /**
     * Return an input stream associated to a Dojo library file
     * @param path dojo file path in the library. Ex: /ibm/xsp/el/base.js 
     * @return a new input stream for the Dojo file
     */
    public abstract InputStream getFileInputStream(String path) throws IOException;

    /**
     * Return the name of a Dojo file used for debugging
     * @param path dojo file path in the library. Ex: /ibm/xsp/el/base.js 
     * @return the debug name of the Dojo file
     */
    public String getDebugFileName(String path) throws IOException {
        // Prefixing the class name keeps the same path in different library types from mapping to
        // the same name.
        return getClass().getName()+"_"+path; // Generate a unique URL
    }

    /**
     * Return true if the library has bundled IBM modules.
     */
    public abstract boolean hasIbmModules();

    /**
     * Return true if the library uses the IBM layers.
     */
    public abstract boolean useIbmLayers();
    
    
    //
    // Syntaxic checking
    //
    public final static int SYNTAX_LEGACY = 0;
    public final static int SYNTAX_REQUIRE = 1;
    
    private Integer syntax;
    public int getDojoSyntax() {
        // Worked out once and cached; versions 1.7.0 and later use the require syntax, earlier
        // ones the legacy syntax.
        if(syntax==null) {
            if(getVersion().compareTo(1,7,0)>=0) {
                syntax = SYNTAX_REQUIRE;
            } else {
                syntax = SYNTAX_LEGACY;
            }
        }
        return syntax;
    }
    
    public boolean isSyntaxRequire() {
        if(getDojoSyntax()==SYNTAX_REQUIRE) {
            return true;
        }
        return false;
    }
    
    public boolean isSyntaxLegacy() {
        if(getDojoSyntax()==SYNTAX_LEGACY) {
            return true;
        }
        return false;
    }
    
    //
    // Custom local dependencies inside of a layer
    //
    private Set<String> dojoJsModules = Collections.emptySet(); // Set<String>
    
    public Set<String> getDojoJsModules() {
        return dojoJsModules;
    }
    
    //
    // The resource collected in this library
    //
    private Map dojoResources;
    private Map cssResources;
    
    public Map getDojoResources() {
    	return dojoResources;
    }
    
    public Map getCSSResources() {
    	return cssResources;
    }
    
    /**
     * Return the name of the Dojo Build report
     */
    protected String getBuildReport() {
    	return BUILD_REPORT;
    }
    
    /**
     * Lookup a named layer in the Dojo Build report.
     * @param layerName Name of the layer searched
     * @return a Set of the Dojo files names listed in that layer
     */
    protected Set<String> loadLayer(String layerName) {
    	// Returns an empty set when the name is empty, the report is missing, or reading fails.
    	if(StringUtil.isNotEmpty(layerName)) {
	    	String layerDecl = layerName+':';
    		try {
    			String buildReport = getBuildReport();
    			if(StringUtil.isNotEmpty(buildReport) && exists(buildReport)) {
    				InputStream is = getFileInputStream(buildReport);
    				if(is!=null) {
    					Set<String> depends = new HashSet<String>();
    					try {
	    					BufferedReader r = new BufferedReader(new InputStreamReader(is));
	    					String line;
	    					boolean found = false;
	    					// The layer block starts at a line equal to "name:" and ends at the
	    					// first blank line; each entry has "/" changed to ".", e.g. "dojo/on"
	    					// becomes "dojo.on".
	    					while((line=r.readLine())!=null) {
	    						line = line.trim();
	    						if(line.equals(layerDecl)) {
	    							found = true;
	    						} else
	    						if(found) {
	    							if(StringUtil.isEmpty(line)) {
	                                    return depends;
	                                }
	                                depends.add(StringUtil.replace(line, '/', '.'));
	    							continue;
	    						}
	    					}
    					} finally {
    						StreamUtil.close(is);
    					}
    					// Reached when the file ends before a blank line, or when the layer was
    					// never found, giving an empty set.
    					return depends;
    				}
    			}
    		} catch(IOException ex) {
    			Platform.getInstance().log("Error while loading the build report {0} for the dojo library {1}",getBuildReport(),getVersionTag());
    		}
    	}
    	return Collections.emptySet();
    }
}
