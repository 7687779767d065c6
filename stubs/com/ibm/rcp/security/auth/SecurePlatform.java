/* Stand-in for the client platform's com.ibm.rcp.security.auth.SecurePlatform (outside code that cannot be had): called members only. */
package com.ibm.rcp.security.auth;

import com.ibm.rcp.security.auth.service.ILoginContextService;
public class SecurePlatform {

	public static ILoginContextService getLoginContext() {
		return null;
	}

	public static boolean isEnabled() {
		return false;
	}

	public static java.lang.String getConfigurationName() {
		return null;
	}

}
