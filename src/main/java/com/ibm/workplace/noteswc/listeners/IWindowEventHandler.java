package com.ibm.workplace.noteswc.listeners;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * An interface for event notification
 * concerning basic window events: activation, deactivation.
 */
public interface IWindowEventHandler {
	/**
	 * Called when a workbench window becomes active; w is that window.
	 */
	void handleWindowActivated(IWorkbenchWindow w);
	void handleWindowDeactivated(IWorkbenchWindow w);
}
