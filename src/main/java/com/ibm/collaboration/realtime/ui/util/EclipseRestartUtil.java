package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.application.ClientEventHandler;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.strings.Messages;

import org.eclipse.jface.dialogs.MessageDialog;

/** Restarts the client, as {@link ClientEventHandler#restartClient()} does, optionally asking first. */
public class EclipseRestartUtil {
	public static void restartClient() {
		ClientEventHandler.restartClient();
	}

	/** Asks on the UI thread whether to restart now, and restarts when the user agrees. */
	public static void displaySyncRestartUIPrompt() {
		// syncExec blocks the calling thread until the user answers, and the dialog runs on the
		// display thread as SWT requires.
		DisplayLoop.getDisplay().syncExec(new Runnable() {
			public void run() {
				// Only Yes restarts; No or closing the dialog leaves the client running.
				if (MessageDialog.openQuestion(DisplayLoop.getDisplay().getActiveShell(), Messages.sametime,
						Messages.restart_prompt_content))
					restartClient();
			}
		});
	}

	private EclipseRestartUtil() {
	}
}
