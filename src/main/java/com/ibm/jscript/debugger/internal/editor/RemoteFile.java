/*
 * Read-only storage that lets the editor and the debugger treat a stream obtained elsewhere as a
 * named file, with the name also serving as its path.
 */
package com.ibm.jscript.debugger.internal.editor;

import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class RemoteFile implements IStorage {

	private String fName = null;
	private IPath fPath = null;
	private InputStream fContents = null;

	public RemoteFile(String name, InputStream contents) {
		fName = name;
		fContents = contents;
		fPath = new Path(name);
	}

	public InputStream getContents() throws CoreException {
		// Hands back the constructor's stream object itself on each call, not a fresh stream.
		return fContents;
	}
	public IPath getFullPath() {
		return fPath;
	}
	public String getName() {
		return fName;
	}
	public boolean isReadOnly() {
		return true;
	}
	public Object getAdapter(Class key) {
		if (key == IStorage.class)
			return this;
		return null;
	}
}
