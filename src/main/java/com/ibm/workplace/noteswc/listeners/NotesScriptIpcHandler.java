/*
 * Listens for IPC events, and when an event of type 91 carries the text of ASYNC_REQUEST, runs the
 * workbench's About action from the active window's Help menu. The payload bytes are decoded as
 * UTF-8, trimmed and compared ignoring case; any other type or payload is ignored. The menu lookup
 * runs on the SWT UI thread, and a step that finds nothing is logged at FINEST and ends the
 * request.
 */
package com.ibm.workplace.noteswc.listeners;

import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.noteswc.NotesWcLogger;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Listens for script requests sent from Notes over IPC
 * 
 */
public class NotesScriptIpcHandler implements IpcListener {

	private final static String HELP_MENU_ID = "help";

	private final static String ASYNC_REQUEST = "CallAboutIBMLotusNotesAction";

	private static Logger s_logger = NotesWcLogger.get();

	public NotesScriptIpcHandler() {
	}

	public void handleEvent(IpcEvent event) {
		Object data = event.data;
		switch (event.type) {
		case 91:
			// Only byte-array payloads are handled; other data falls through to the break.
			if (data instanceof byte[]) {
				byte[] msg = (byte[]) data;
				try {
					StringBuffer sb = new StringBuffer(new String(msg, "UTF-8")
							.trim());
					String sMessage = sb.toString();
					String sAboutIBMLotusNotes = ASYNC_REQUEST;

					if (sAboutIBMLotusNotes.equalsIgnoreCase(sMessage)) {
						// syncExec runs the lookup on the UI thread, as SWT widgets require, and
						// blocks this IPC thread until it finishes.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								IWorkbenchWindow activeWindow = PlatformUI
										.getWorkbench()
										.getActiveWorkbenchWindow();
								if (activeWindow != null) {
									// The menu bar manager is reached through the internal
									// WorkbenchWindow class, so the active window must be of that
									// type or this cast throws.
									WorkbenchWindow window = (WorkbenchWindow) activeWindow;

									MenuManager menuManager = (MenuManager) window
											.getMenuBarManager();
									IMenuManager helpManager = menuManager
											.findMenuUsingPath(HELP_MENU_ID);
									if (helpManager != null) {
										// The item is looked up by the ABOUT action's id and is
										// cast to an ActionContributionItem so its action can be
										// run directly.
										IContributionItem aboutHelpItem = helpManager.find(ActionFactory.ABOUT.getId());
										if (aboutHelpItem != null) {
											ActionContributionItem actionItem = (ActionContributionItem) aboutHelpItem;				
											actionItem.getAction().run();
										} else {
											if (s_logger.isLoggable(Level.FINEST)) {
												s_logger.log(Level.FINEST, "Couldn't find AboutHelp action to execute Notes' asynch request");
											}
										}
									} else {
										if (s_logger.isLoggable(Level.FINEST)) {
											s_logger.log(Level.FINEST, "Couldn't find Help menu to find AboutHelp action to execute Notes' asynch request");
										}
									}
								} else {
									if (s_logger.isLoggable(Level.FINEST)) {
										s_logger.log(Level.FINEST, "Couldn't find any active workbench window for executing AboutHelp action");
									}
								}
							}
						});
					}
				} catch (UnsupportedEncodingException uee) {
					// UTF-8 is a charset every Java platform must support, so this branch is not
					// expected to run.
					if (s_logger.isLoggable(Level.FINEST)) {
						s_logger.log(Level.FINEST, "Exception in handling AboutHelpShow request: ", uee);
					}
				}
			}
			break;
		}
	}
}
