/* Stand-in for the client platform's com.ibm.rcp.threading.monitor.ThreadingViolationMonitor (outside code that cannot be had): called members only. */
package com.ibm.rcp.threading.monitor;

public class ThreadingViolationMonitor {

	public static ThreadingViolationMonitor getInstance() {
		return null;
	}

	public void checkUIThreadAccess(boolean p0) {
	}
}
