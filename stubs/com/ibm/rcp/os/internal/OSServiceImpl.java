/* Stand-in for the client platform's com.ibm.rcp.os.internal.OSServiceImpl (outside code that cannot be had): called members only. */
package com.ibm.rcp.os.internal;

public class OSServiceImpl {

	public static OSServiceImpl getOSServiceImpl() {
		return new OSServiceImpl();
	}

	/** Asks the OS to trim the process working set; the JVM has no such call, so nothing happens. */
	public void minimizeWorkingSet() {
	}
}
