/*
 * Application backed by an NSF module. It wraps the module in a NotesExecutionContext, returns the
 * module's class loader for both application and service loading, and creates a NotesDirectory on
 * first request. Classes count as application classes only when loaded by the module's dynamic
 * class loader. Access-control and signer-rights requests are passed on to the module loader and
 * the current NotesContext.
 */
package com.ibm.domino.xsp.module.nsf.runtime;

import com.ibm.designer.runtime.Application;
import com.ibm.designer.runtime.directory.DirectoryServer;
import com.ibm.domino.xsp.module.nsf.ModuleClassLoader;
import com.ibm.domino.xsp.module.nsf.NSFComponentModule;
import com.ibm.domino.xsp.module.nsf.NotesContext;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Application object implementation based on a Notes NSF.
 */
public final class NotesApplication extends Application {

	private ModuleClassLoader moduleClassLoader;
	private DirectoryServer directoryServer;

	public NotesApplication(NSFComponentModule module) {
		super(new NotesExecutionContext(module));
		// The cast requires the module's loader to be a ModuleClassLoader; with any other loader,
		// construction fails with ClassCastException.
		this.moduleClassLoader = (ModuleClassLoader)module.getModuleClassLoader();
	}

	@Override
	public ClassLoader getClassLoader() {
		return this.moduleClassLoader;
	}

	@Override
	public boolean isApplicationClass(final Class<?> appClass) {
		// Class loaders are read in a privileged block so that callers lacking getClassLoader
		// permission can still make this check.
		Boolean isAppClass = (Boolean) AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				if(appClass.getClassLoader()==moduleClassLoader.getDynamicClassLoader()) {
					return true;
				}
				return false;
			}
		});
		return isAppClass.booleanValue();
	}

	@Override
	public DirectoryServer getDirectoryServer() {
		if(directoryServer==null) {
			directoryServer = new NotesDirectory(null);
		}
		return directoryServer;
	}

	@Override
	protected ClassLoader getClassLoaderForServices() {
		return this.moduleClassLoader;
	}
	
    /**
	 * @return Null is no security manager defined or the security context
     */
    public AccessControlContext getAccessControlContext() { 
    	// When no security manager is running, null is returned instead of the module's context.
    	if (System.getSecurityManager() != null) {
            // We only need an AcccessControlContext if there is a sevurity manager running
    		return moduleClassLoader.getAccessControlContext();
    	} else {
    		return null;
    	}
    }
    
    @Override
    public void setSecurity(String security) {
        NotesContext notesContext = NotesContext.getCurrent();
        if ( (notesContext != null) && (security != null) ) {
            // A name ending in ".class" sets signer rights for a class, and any other name is
            // treated as a library; a null name or a missing context does nothing.
            if (security.endsWith(".class")) {
                notesContext.setSignerSessionRights(security);
            } else {
                notesContext.setLibrarySignerSessionRights(security);
            }
        }
    }
}
