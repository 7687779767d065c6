/*
 * Holds the directory plugin's identifier as a shared constant.
 */
package com.ibm.collaboration.realtime.directory;

public class DirectoryPlugin  {
	@SuppressWarnings("nls")
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.directory";
}
