/*
 * Serves the design files of a database's page application as byte streams, read through the
 * runtime file system of the application's module.
 */
package com.ibm.domino.xsp.module.nsf.runtime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.ibm.commons.vfs.VFS;
import com.ibm.domino.xsp.module.nsf.NSFComponentModule;
import com.ibm.domino.xsp.module.nsf.RuntimeFileSystem;

/**
 * The files of a database's page application, as its design holds them.
 */
public class NotesVFS extends VFS {
	private final NSFComponentModule module;

	public NotesVFS(NSFComponentModule module) {
		this.module = module;
	}

	@Override
	public InputStream getInputStream(String path) throws IOException {
		RuntimeFileSystem.NSFResource r = module.getRuntimeFileSystem().getResource(path);
		// A path with no resource gives null, which fails this test, so only files with content go
		// on.
		if (r instanceof RuntimeFileSystem.NSFFile) {
			return new ByteArrayInputStream(((RuntimeFileSystem.NSFFile) r).getContent().getBytes(StandardCharsets.UTF_8));
		}
		// An unknown path or a non-file resource gives null, not an IOException.
		return null;
	}
}
