/*
 * Describes an NSF application's runtime to the designer runtime. The name, class loader and
 * temporary directory are read from the module on each call, and resources come through one
 * NotesVFS built with the context. There is no application directory or id, and it never reports a
 * client context.
 */
package com.ibm.domino.xsp.module.nsf.runtime;

import com.ibm.commons.vfs.VFS;
import com.ibm.designer.runtime.IAppExecutionContext;
import com.ibm.domino.xsp.module.nsf.NSFComponentModule;

import java.io.File;

/**
 * Runtime implementation based on a Notes NSF.
 */
@SuppressWarnings("deprecation")
public final class NotesExecutionContext implements IAppExecutionContext {
	
	private static final String PROP_FILE_NAME = "WEB-INF/server.properties";
	
	private NSFComponentModule module;
	private NotesVFS notesVFS;
	
	public NotesExecutionContext(NSFComponentModule module) {
		this.module = module;
		// The VFS is created once here and the same instance is returned by every getVFS call.
		this.notesVFS = new NotesVFS(module);
	}
	
	public NSFComponentModule getModule() {
		return this.module;
	}
	
	public String getApplicationDirectory() {
		// No application directory for an NSF based application.
		return null;
	}

	public ClassLoader getContextClassLoader() {
		return this.module.getModuleClassLoader();
	}

	public String getId() {
		return null;
	}

	public String getName() {
		return this.module.getModuleName();
	}

	/**
	 * Always the fixed WEB-INF path, whatever the module.
	 */
	public String getPropertiesFileName() {
		return PROP_FILE_NAME;
	}

	public File getTemporaryDirectory() {
		return module.getTemporaryDirectory();
	}

	public VFS getVFS() {
		return this.notesVFS;
	}

	public boolean isClientContext() {
		return false;
	}

}
