package com.ibm.xsp.context;

import com.ibm.commons.Platform;
import com.ibm.commons.extension.ExtensionManager;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Dojo library factory.
 * <p>
 * This class lists the Dojo libraries available in the runtime. Libraries are being
 * discovered using an extension that lists of a set de DojoLibrary services.
 * The interface DojoLibraryFactory declares that service.
 * </p>
 */
public abstract class DojoLibraryFactory {
    
    public static final String EXTENSION_NAME = "com.ibm.xsp.context.DojoLibraryFactory"; //$NON-NLS-1$
    
    // Internal manager for the Dojo libraries
    private static class DojoLibraryManager {
        
        /**
         * Keyed by version tag; a later library with the same tag replaces the earlier one.
         */
        private HashMap<String,DojoLibrary> dojoLibraries = new HashMap<String,DojoLibrary>();
        private DojoLibrary defaultLibrary;
        private DojoLibrary defaultLibraryUncompressed;
        private DojoLibrary defaultIbmLibrary;
        private DojoLibrary defaultIbmLibraryUncompressed;
            
        private void init() {
            try {
                // Look for the Dojo libraries and register them.
                List<DojoLibraryFactory> factories =
                    ExtensionManager.findServices(null, RequestParameters.class.getClassLoader(), EXTENSION_NAME, DojoLibraryFactory.class);
                for(DojoLibraryFactory dj : factories) {
                    // For each factory, ask for the list of Dojo libraries registered
                    Collection<DojoLibrary> libs = dj.getLibraries();
                    if(libs!=null) {
                        for(DojoLibrary lib : libs) {
                            if(lib!=null) {
                                register(lib);
                            }
                        }
                    }
                }
    
                // Resolve the default version using the server configuration
                String version = Platform.getInstance().getProperty("xsp.client.script.dojo.version");
                if(StringUtil.isNotEmpty(version)) {
                    DojoLibrary lib = dojoLibraries.get(version);
                    if(lib!=null) {
                        this.defaultLibrary = lib;
                        if(lib.hasIbmModules()) {
                            this.defaultIbmLibrary = lib;
                        }
                    } else {
                        logServerDojoVersionNotFound(version);
                    }
                    lib = dojoLibraries.get(version+DojoLibrary.UNCOMPRESS_SUFFIX);
                    if(lib!=null) {
                    	this.defaultLibraryUncompressed = lib;
                        if(lib.hasIbmModules()) {
                            // An uncompressed match is stored in defaultIbmLibraryUncompressed.
                            this.defaultIbmLibraryUncompressed = lib;
                        }
                    } else {
                        logServerDojoVersionNotFound(version);
                    }
                }
            
            } catch(Throwable t) {
                Platform.getInstance().log(t);
            }
        }
        
        private synchronized void register(DojoLibrary lib) {
            // Register
            if(lib==null) {
                return;
            }
            dojoLibraries.put(lib.getVersionTag(), lib);
            
            // Is that the default library?
            if(lib.isDefaultLibrary()) {
            	if(lib.isUncompressed()) {
	                // Among several default candidates the highest version number wins; equal
	                // versions keep the first one registered.
	                if(defaultLibraryUncompressed==null || defaultLibraryUncompressed.getVersionNumber()<lib.getVersionNumber()) {
	                	defaultLibraryUncompressed = lib;
	                }
            	} else {
	                if(defaultLibrary==null || defaultLibrary.getVersionNumber()<lib.getVersionNumber()) {
	                	defaultLibrary = lib;
	                }
            	}
            }
    
            // Is that the default IBM library?
            if(lib.isDefaultIbmLibrary()) {
            	if(lib.isUncompressed()) {
	                if(defaultIbmLibraryUncompressed==null || defaultIbmLibraryUncompressed.getVersionNumber()<lib.getVersionNumber()) {
	                    defaultIbmLibraryUncompressed = lib;
	                }
            	} else {
	                if(defaultIbmLibrary==null || defaultIbmLibrary.getVersionNumber()<lib.getVersionNumber()) {
	                    defaultIbmLibrary = lib;
	                }
            	}
            }
        }
    
        private void logServerDojoVersionNotFound(String ver) {
            if(CoreLogger.CORE.isErrorEnabled()) {
                String msg = ResourceHandler.getLoggingString("err.DojoLibraryFactory_ServerConfiguredDojoVersionNotFound");
                CoreLogger.CORE.errorp(this, "logServerDojoVersionNotFound", msg, ver, "xsp.client.script.dojo.version");
            }
        }
    }
    
    // The Dojo libraries manager
    private static DojoLibraryManager libMgr;
    
    //
    // Methods to be implemented in the service provider
    //
    public abstract Collection<DojoLibrary> getLibraries();
    
    //
    // Library initializer - Need to be called once during the init of the runtime
    //
    public static void initializeLibraries() {
        // Initialization runs only once; a second call throws even when the first one failed to
        // register anything.
        if(libMgr!=null) {
            throw new IllegalArgumentException(DojoLibraryFactory.class.getName()+".initializeLibraries() cannot be invoked more than once.");
        }
        DojoLibraryManager mgr = new DojoLibraryManager();
        mgr.init();
        // Published only after init completes, so checkInit never sees a half-built manager.
        libMgr = mgr;
    }
    
    // Internal test
    private static void checkInit() {
        if(libMgr==null) {
            throw new IllegalArgumentException(DojoLibraryFactory.class.getName()+".initializeLibraries() was not called.");
        }
    }
    
    //
    // Available API for the Dojo Library Manager
    //
    public static DojoLibrary getDojoLibrary(String versionTag) {
        checkInit();
        // An empty tag means the default library, and a bare "-u" means the uncompressed default
        // library.
        if ( StringUtil.isEmpty(versionTag) )
            return libMgr.defaultLibrary;
        if ( StringUtil.equals(versionTag, DojoLibrary.UNCOMPRESS_SUFFIX) )
            return libMgr.defaultLibraryUncompressed;
        return libMgr.dojoLibraries.get(versionTag);
    }
    public static Collection<DojoLibrary> getDojoLibraries() {
        checkInit();
        return libMgr.dojoLibraries.values();
    }
    public static DojoLibrary getDefaultLibrary(boolean uncompressed) {
        checkInit();
        // Falls back to the compressed default when no uncompressed one is registered.
        if(uncompressed && libMgr.defaultLibraryUncompressed!=null) {
        	return libMgr.defaultLibraryUncompressed;
        }
        return libMgr.defaultLibrary;
    }
    public static DojoLibrary getDefaultLibrary() {
        return getDefaultLibrary(false/*uncompressed*/);
    }
    public static DojoLibrary getDefaultIbmLibrary(boolean uncompressed) {
        checkInit();
        if(uncompressed && libMgr.defaultIbmLibraryUncompressed!=null) {
        	return libMgr.defaultIbmLibraryUncompressed;
        }
        return libMgr.defaultIbmLibrary;
    }
    public static DojoLibrary getDefaultIbmLibrary() {
        return getDefaultIbmLibrary(false/*uncompressed*/);
    }
}
