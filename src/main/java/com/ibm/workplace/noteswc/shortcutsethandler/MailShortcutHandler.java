package com.ibm.workplace.noteswc.shortcutsethandler;

import com.ibm.rcp.ui.launcher.AlwaysLaunchInNewWindowStore;
import com.ibm.rcp.ui.shortcutset.IShortcutSetHandler;
import com.ibm.workplace.noteswc.shortcutsethandler.internal.OpenPIMAppJob;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

/**
 * Shortcut handler for Mail
 */
public class MailShortcutHandler implements IShortcutSetHandler, IHandler {

	/**
	 * Key looked up in AlwaysLaunchInNewWindowStore to decide between launch mode 2 and 0 in
	 * execute.
	 */
	private String id = "100";

	/**
	 * This method is called by the shortcutmanager when this extension is asked for execution
	 */
	public void open(int launchMode, String shortcutId) {
		// Creates and executes the job to open mail
		OpenPIMAppJob openMailJob = new OpenPIMAppJob("Open Mail Job", "notes:///0000000000000E00/MailFS?OpenFrameset", launchMode);
		// The mail frameset opens asynchronously in a job; shortcutId is ignored.
		openMailJob.schedule();
	}

	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	public void dispose() {
	}

	/**
	 * Command-framework entry point; it always returns null and delegates to open with an empty
	 * shortcut id.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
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

	public void removeHandlerListener(IHandlerListener handlerListener) {
	}
}
