/* Stand-in for the client platform's com.ibm.rcp.ui.launcher.SwitcherResult (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IPerspectiveDescriptor;
public class SwitcherResult {

	public IWorkbenchWindow getWindow() {
		return null;
	}

	public IPerspectiveDescriptor getPerspective() {
		return null;
	}

	public org.eclipse.ui.IViewReference getViewReference() {
		return null;
	}
}
