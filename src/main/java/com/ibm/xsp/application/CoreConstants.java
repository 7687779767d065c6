/*
 * Holds shared names and URL prefixes: cookie names, the session id name, and resource path roots
 * built from a base prefix and a segment.
 */
package com.ibm.xsp.application;

public interface CoreConstants {
    
    public static final boolean	ShowRendererHTML = false;

    public static final String COOKIE_RENDERKIT_ID = "com.ibm.xsp.renderkit-id"; //$NON-NLS-1$
    public static final String COOKIE_RUN_OFFLINE = "com.ibm.xsp.run-offline"; //$NON-NLS-1$
    public static final String COOKIE_RUN_ON_CLIENT = "com.ibm.xsp.run-on-client"; //$NON-NLS-1$

	public static final String GLOBAL_SESSIONIDNAME_VALUE = "SessionID"; //$NON-NLS-1$

    public static final String GLOBAL_RESOURCE_PREFIX = "/.ibmxspres/"; //$NON-NLS-1$
    public static final String MODULE_RESOURCE_PREFIX = "/.ibmmodres/"; //$NON-NLS-1$

    public static final String RESOURCE_PREFIX = "global"; //$NON-NLS-1$
    public static final String SERVER_PREFIX = "server"; //$NON-NLS-1$
    public static final String DOJO_ROOT_PREFIX = "dojoroot"; //$NON-NLS-1$
    public static final String ICONS_PREFIX = "icons"; //$NON-NLS-1$ 

    /**
     * Each root joins the base prefix with a segment. For example, GLOBAL_RESOURCE_PREFIX plus
     * RESOURCE_PREFIX gives /.ibmxspres/global, with no trailing slash.
     */
    public static final String GLOBAL_RESOURCE_ROOT = GLOBAL_RESOURCE_PREFIX + RESOURCE_PREFIX;
    public static final String SERVER_RESOURCE_ROOT = GLOBAL_RESOURCE_PREFIX + SERVER_PREFIX;
    public static final String DOJO_RESOURCE_ROOT = GLOBAL_RESOURCE_PREFIX + DOJO_ROOT_PREFIX;

}
