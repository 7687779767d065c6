/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

import org.eclipse.core.commands.Parameterization;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** An item of the launcher menu; launching it tells the launcher's listeners. */
public class LauncherContributionItem extends ContributionItem {
	private IWorkbenchWindow window;

	public IWorkbenchWindow getWindow() {
		if (window == null && PlatformUI.isWorkbenchRunning())
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window;
	}

	public void setWindow(IWorkbenchWindow window) {
		this.window = window;
	}

	/** The command parameters the item launches with. */
	public Parameterization[] getParameters() {
		return new Parameterization[0];
	}

	public void menuAboutToShow(IMenuManager menu) {
	}

	/** Launches the item in window: the listeners' pre calls, then (unless stopped) the post calls. */
	public void launch(IWorkbenchWindow window) {
		LauncherManager.getInstance(window).fire(new LauncherEvent(this, window), false);
	}

	/** Launches the item in the current window (mode 0) or a new one (mode 2). */
	public void launch(int mode) {
		LauncherManager.getInstance(getWindow()).fire(new LauncherEvent(this, getWindow()), mode == 2);
	}
}
