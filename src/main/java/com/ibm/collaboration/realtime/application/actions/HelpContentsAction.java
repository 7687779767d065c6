package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;

import org.eclipse.core.runtime.Platform;
import org.eclipse.help.internal.server.WebappManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action to open Help Contents
 *
 */
public class HelpContentsAction implements IWorkbenchWindowActionDelegate
{
	/** */
	public static final String ACTION_ID = HelpContentsAction.class.getName();

	/**
	 * Shell showing the help contents
	 */
	private static Shell helpTopicsShell;

	/**
	 *
	 * @return the help contents shell
	 */
	public static Shell getShell()
	{
		// helpTopicsShell check when user toggles the HelpTopic icon multiple
		// times
		if (helpTopicsShell == null || helpTopicsShell.isDisposed()) {
			// A new shell is made only when none exists or the old one was closed; otherwise the
			// existing one is reused and restored.
			createShell();
		} else {
			// A minimized help window is restored instead of opening a second one.
			if (helpTopicsShell.getMinimized()) {
				helpTopicsShell.setMinimized(false);
			}
		}
		return helpTopicsShell;
	}

	/**
	 * Creates the shell showing the help contents.
	 */
	public static void createShell()
	{
		// shell style bits (close, title, min, max, resize)
		final int shellStyle = 1264;
		// Initial size of the help window, in pixels.
		final int width = 800;
		final int height = 600;
		// build the help system's URL
		int port = WebappManager.getPort();
		// Defaults to the help web app running on this machine, on whatever port it was given.
		String url = "http://localhost:" + port + "/help/index.jsp";

		String c2Url = Platform.getPreferencesService().getString("com.ibm.collaboration.realtime.application", "helpUrl", null, null);
		// A non-blank "helpUrl" preference replaces the local help address.
		if (c2Url != null && c2Url.trim().length() > 0)
			url = c2Url;

		// The shell is kept in a static field so later calls can reuse it; the string array is
		// passed through to the browser shell.
		helpTopicsShell = ExplorerWindow.displayBrowserInShell
		(
			Display.getCurrent().getActiveShell(),
			shellStyle,
			width,
			height,
			url,
			Messages.Help + " - Sametime", //$NON-NLS-1$
			null,
			new String[]{"view-content", "mainTable", "mainDiv"} //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		);
	}

	/**
	 * Cleans up any resources held by this action.
	 */
	
	public void dispose()
	{
	}

	/**
	 * Initializes this action delegate with the workbench window it will work
	 * in.
	 *
	 * @param window
	 *            the window that provides the context for this delegate
	 */
	
	public void init(IWorkbenchWindow window)
	{
	}

	/**
	 * Opens the help contents window.
	 *
	 * @param action
	 */
	public void run(IAction action)
	{
		// Create shell only if help is not already opened
		getShell();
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
