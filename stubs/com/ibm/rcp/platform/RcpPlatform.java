/* Stand-in for the client platform's com.ibm.rcp.platform.RcpPlatform (outside code that cannot be had): called members only. */
package com.ibm.rcp.platform;

import com.ibm.workplace.noteswc.listeners.PlatformShutdownListener;
public class RcpPlatform {

	public static void addShutdownListener(PlatformShutdownListener p0) {
	}

	public static void removeShutdownListener(PlatformShutdownListener p0) {
	}
}
