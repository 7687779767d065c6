/* Stand-in for the client platform's com.ibm.rcp.core.launcher.Launcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.core.launcher;

public class Launcher {

	public static void setLocaleDefault(String p0) {
	}

	public static void setBidiDefault(String p0) {
	}
}
