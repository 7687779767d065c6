package com.ibm.workplace.noteswc.shortcutsethandler;

import com.ibm.rcp.ui.launcher.AlwaysLaunchInNewWindowStore;
import com.ibm.rcp.ui.shortcutset.IShortcutSetHandler;
import com.ibm.workplace.noteswc.shortcutsethandler.internal.OpenPIMAppJob;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

/**
 * Shortcut handler for Calendar
 * This is just a simple class that opens the calendar.
 */
public class CalendarShortcutHandler implements IShortcutSetHandler, IHandler {

	/**
	 * Key looked up in AlwaysLaunchInNewWindowStore to pick the launch mode in execute; each
	 * handler uses its own key.
	 */
	private String id = "101";

	/**
	 * This method is called by the shortcutmanager when this extension is asked for execution
	 */
	public void open(int launchMode, String shortcutId) {
		// Creates and executes the job to open the calendar
		OpenPIMAppJob openJob = new OpenPIMAppJob("Open Calendar Job", "notes:///0000000000000E00/CalendarFS?OpenFrameset", launchMode);
		// The calendar frameset opens in a background job so the caller is not blocked; shortcutId
		// is ignored.
		openJob.schedule();
	}

	public void addHandlerListener(IHandlerListener arg0) {
	}

	public void dispose() {
	}

	public Object execute(ExecutionEvent arg0) throws ExecutionException {
		// Command-framework entry point: maps the stored new-window preference to a launch mode
		// and reuses open with an empty shortcut id.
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
