package com.ibm.workplace.noteswc.shortcutsethandler;

import com.ibm.rcp.ui.launcher.AlwaysLaunchInNewWindowStore;
import com.ibm.rcp.ui.shortcutset.IShortcutSetHandler;
import com.ibm.workplace.noteswc.shortcutsethandler.internal.OpenPIMAppJob;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

/**
 * Shortcut handler for Contact
 * This is just a simple class that opens the contacts.
 */
public class ContactShortcutHandler implements IShortcutSetHandler, IHandler {
	/**
	 * Key looked up in AlwaysLaunchInNewWindowStore to pick the launch mode in execute; it differs
	 * from the mail and calendar keys.
	 */
	private String id = "102";

	/**
	 * This method is called by the shortcutmanager when this extension is asked for execution
	 */
	public void open(int launchMode, String shortcutId) {
		// This extension creates and executes the job to open the contacts
		OpenPIMAppJob openJob = new OpenPIMAppJob("Open Contacts Job", "notes:///0000000000000E01", launchMode);
		// Opening contacts runs as a scheduled job; launchMode passes straight through, and
		// shortcutId is ignored.
		openJob.schedule();
	}

	public void addHandlerListener(IHandlerListener arg0) {
	}

	public void dispose() {
	}

	public Object execute(ExecutionEvent arg0) throws ExecutionException {
		// Command-framework entry point: the stored preference chooses between launch mode 2 and 0
		// before delegating to open.
		boolean alwaysLinw = AlwaysLaunchInNewWindowStore.getAlwaysLaunchInNewWindow(this.id);
		// 2 = launch in a new window, 0 = default launch
		int launchMode = alwaysLinw ? 2 : 0;
		this.open(launchMode, "");
		return null;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	public void removeHandlerListener(IHandlerListener arg0) {
	}

}
