package com.ibm.workplace.noteswc.shortcutsethandler;

import com.ibm.rcp.ui.shortcutset.IShortcutSetHandler;
import com.ibm.workplace.noteswc.shortcutsethandler.internal.OpenPIMAppJob;

/**
 * Shortcut handler for WorkSpace
 * This is just a simple class that opens the WorkSpace.
 */
public class WorkspaceShortcutHandler implements IShortcutSetHandler {

	/**
	 * This method is called by the shortcutmanager when this extension is asked for execution
	 */
	public void open(int launchMode, String shortcutId) {
		// This extension creates and executes the job to open the workspace
		OpenPIMAppJob openJob = new OpenPIMAppJob("Open Workspace Job", "notes:///ClientBookmark?OpenWorkspace", launchMode);
		// The workspace opens in a background job; launchMode passes through and shortcutId is
		// ignored.
		openJob.schedule();
	}
}
