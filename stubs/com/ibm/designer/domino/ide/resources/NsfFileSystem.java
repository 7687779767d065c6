package com.ibm.designer.domino.ide.resources;

import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileSystem;
import org.eclipse.core.runtime.Path;

/**
 * Plain stand-in for the designer's own file system (scheme jnsf), on which the projects of its
 * applications lie: the path of a jnsf URI names the application's folder in the local store
 * (databases are folders), whose files are read and written as local files.
 */
public class NsfFileSystem extends FileSystem {

	public IFileStore getStore(URI uri) {
		return EFS.getLocalFileSystem().getStore(new Path(uri.getPath()));
	}

	public boolean canWrite() {
		return true;
	}

	public boolean canDelete() {
		return true;
	}
}
