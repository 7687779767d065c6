/* Stand-in for the client platform's com.ibm.rcp.toolbox.internal.stores.EETrustRegistry (outside code that cannot be had): called members only. */
package com.ibm.rcp.toolbox.internal.stores;

public class EETrustRegistry {

	public static EETrustRegistry getInstance() {
		return null;
	}

	public boolean allowEERender(String p0) {
		return false;
	}
}
