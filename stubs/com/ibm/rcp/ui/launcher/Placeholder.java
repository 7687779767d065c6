/* Stand-in for the client platform's com.ibm.rcp.ui.launcher.Placeholder (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

public class Placeholder {

	public void addDisposeListener(org.eclipse.swt.events.DisposeListener p0) {
	}
}
