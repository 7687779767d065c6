/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;

/** The tab the switcher showed: its window, its perspective and its view. */
public class SwitcherResult {
	private final IWorkbenchWindow window;
	private final IPerspectiveDescriptor perspective;
	private final IViewReference viewReference;

	public SwitcherResult(IWorkbenchWindow window, IPerspectiveDescriptor perspective, IViewReference viewReference) {
		this.window = window;
		this.perspective = perspective;
		this.viewReference = viewReference;
	}

	public IWorkbenchWindow getWindow() {
		return window;
	}

	public IPerspectiveDescriptor getPerspective() {
		return perspective;
	}

	public IViewReference getViewReference() {
		return viewReference;
	}
}
