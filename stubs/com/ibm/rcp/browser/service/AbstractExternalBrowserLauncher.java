/* Stand-in for the client platform's browser service (outside code that cannot be had): called members only. */
package com.ibm.rcp.browser.service;

import java.util.Map;

import org.eclipse.ui.IWorkbenchWindow;

/** Base of the web-browser launchers. */
public abstract class AbstractExternalBrowserLauncher {
	/** the launcher instance a subclass hands out */
	protected static AbstractExternalBrowserLauncher instance;

	public abstract boolean run(String uri, int style, Map variables, IWorkbenchWindow window) throws Exception;

}
