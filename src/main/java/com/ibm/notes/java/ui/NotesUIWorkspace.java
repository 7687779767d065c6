package com.ibm.notes.java.ui;

import com.ibm.workplace.noteswc.views.NotesViewHelper;

import org.eclipse.swt.widgets.Display;

/** The mail client's workspace as the Java UI API sees it. */
public class NotesUIWorkspace {

	/**
	 * Opens a mail-client URL in a view of the workbench (on the UI thread), as the new-window
	 * launch does; a view that cannot be created is reported with its error code.
	 */
	public void openUrl(String url) throws lotus.domino.NotesException {
		final int[] errorCode = new int[1];
		// syncExec waits until the UI thread has run this, so errorCode is filled before the check
		// below.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				errorCode[0] = NotesViewHelper.createNotesView(url, 0, true);
			}
		});
		// Any non-zero code counts as failure and becomes the exception's id.
		if (errorCode[0] != 0) {
			throw new lotus.domino.NotesException(errorCode[0], "no view opened for " + url);
		}
	}
}
