package com.ibm.commons.vfs;

import java.io.IOException;
import java.io.InputStream;

/**
 * A virtual file system: the files of an application wherever they are kept (folder, archive,
 * database design).
 */
public abstract class VFS {

	/** The content of the file at path (relative to the root, '/' separated), or null if there is none. */
	public abstract InputStream getInputStream(String path) throws IOException;
}
