package com.ibm.designer.runtime;

import java.io.File;

import com.ibm.commons.vfs.VFS;

/**
 * Where an application runs: its name, class loader, files and settings file.
 */
public interface IAppExecutionContext {
	String getId();
	String getName();
	/** The folder of the application on disk, or null when its files are not in a folder. */
	String getApplicationDirectory();
	ClassLoader getContextClassLoader();
	/** The settings file, relative to the root of getVFS(). */
	String getPropertiesFileName();
	File getTemporaryDirectory();
	/**
	 * The file system that getPropertiesFileName is resolved against when Application reads its
	 * settings.
	 */
	VFS getVFS();
	boolean isClientContext();
}
