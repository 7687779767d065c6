/*
 * Stand-in for the client platform's secure-platform sign-in (the platform account log-in). That
 * sign-in service is not rebuilt here: the platform runs without it, so it is never enabled and
 * has no login context.
 */
package com.ibm.rcp.security.auth;

import javax.security.auth.login.LoginContext;

public class SecurePlatform {

	private SecurePlatform() {
	}

	public static boolean isEnabled() {
		return false;
	}

	public static LoginContext getLoginContext() {
		throw new IllegalStateException("the secure platform is not enabled"); //$NON-NLS-1$
	}
}
