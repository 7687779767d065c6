/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

import org.eclipse.ui.IWorkbenchWindow;

/** The launch of an item in a window. */
public class LauncherEvent {
	public boolean doIt = true;
	private final LauncherContributionItem item;
	private final IWorkbenchWindow window;

	public LauncherEvent(LauncherContributionItem item, IWorkbenchWindow window) {
		this.item = item;
		this.window = window;
	}

	public LauncherContributionItem getLauncherContributionItem() {
		return item;
	}

	public IWorkbenchWindow getWindow() {
		return window;
	}
}
