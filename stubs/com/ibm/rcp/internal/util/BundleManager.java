/* Stand-in for the client platform's com.ibm.rcp.internal.util.BundleManager (outside code that cannot be had): called members only. */
package com.ibm.rcp.internal.util;

public class BundleManager {

	public static void start(String p0) {
	}
}
