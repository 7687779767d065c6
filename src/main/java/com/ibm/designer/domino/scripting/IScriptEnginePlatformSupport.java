package com.ibm.designer.domino.scripting;

/**
 * Define here the IDs that identify the platform that support an engine.
 * To define the platforms that are supported by the IScriptEngine, retrieve this object via
 * the extension binding IScriptEngine.getAdapter():
 * <pre>
 * IScriptEnginePlatformSupport pl = (IScriptEnginePlatformSupport) engine.getAdapter( IScriptEnginePlatformSupport.class );
 * </pre>
 */
public interface IScriptEnginePlatformSupport {
	/**
	 * Platform ids are compared as plain strings, so their values must stay stable.
	 */
	public static final String PLAT_CLIENT_WEB     = "platform.client.web"; //$NON-NLS-1$
	public static final String PLAT_CLIENT_RICH    = "platform.client.rich"; //$NON-NLS-1$
	public static final String PLAT_CLIENT_MOBILE  = "platform.client.mobile"; //$NON-NLS-1$
	public static final String PLAT_SERVER   = "platform.server"; //$NON-NLS-1$

}
