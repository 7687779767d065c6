package com.ibm.designer.domino.target.platform.install.handler;

import java.io.File;

/**
 * File helpers of the install handler.
 */
public class FileUtils {

	/** Deletes a directory with everything in it; answers whether it is gone. */
	public static boolean deleteDirectory(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File c : children) {
				if (c.isDirectory()) {
					deleteDirectory(c);
				} else {
					c.delete();
				}
			}
		}
		// This also answers true when the directory was already gone. A child that could not be
		// deleted leaves it non-empty, so dir.delete() fails.
		return dir.delete() || !dir.exists();
	}
}
