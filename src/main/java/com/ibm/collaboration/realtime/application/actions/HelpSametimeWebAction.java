/*
 * Opens a web page whose address is read from an application preference when the action runs. The
 * other delegate methods are empty, and nothing is cached between runs.
 */
package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.RTCMainPlugin;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action to open explorer window
 *
 */
public class HelpSametimeWebAction implements IWorkbenchWindowActionDelegate
{
	/**
	 * This is a preference key, not an address; the address itself is stored as the value under
	 * this key.
	 */
	public static final String DEFAULT_SAMETIME_WEB_URL = "DEFAULT_SAMETIME_WEB_URL";

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose()
	{
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow
	 * )
	 */
	public void init(IWorkbenchWindow window)
	{
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		// The value is read again on each run, so a changed preference takes effect the next time
		// the action is invoked.
		String url = RTCMainPlugin.getDefault().getPref(DEFAULT_SAMETIME_WEB_URL);
		// The same string serves as both the window title and the page to load.
		ExplorerWindow.launchBrowser(url, url);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action
	 * .IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
	}
}
