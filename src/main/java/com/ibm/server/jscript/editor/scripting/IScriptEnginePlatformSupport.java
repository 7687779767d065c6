package com.ibm.server.jscript.editor.scripting;

/**
 * Platform identifier strings; code that compares or stores a platform should use these constants
 * rather than literal values.
 */
public interface IScriptEnginePlatformSupport {
	
	// Client web platform
	public static final String PLAT_CLIENT_WEB = "platform.client.web"; //$NON-NLS-1$
	
	// Client Rich platform
	public static final String PLAT_CLIENT_RICH = "platform.client.rich"; //$NON-NLS-1$

	// Client mobile platform
	public static final String PLAT_CLIENT_MOBILE = "platform.client.mobile"; //$NON-NLS-1$
	
	// Server platform
	public static final String PLAT_SERVER = "platform.server"; //$NON-NLS-1$
}
