package com.ibm.commons.swt.dialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * The designer's message dialog (the workbench message dialog; the static open... helpers are
 * inherited).
 */
public class LWPDMessageDialog extends MessageDialog {

	public LWPDMessageDialog(Shell shell, String title, Image image, String message, int kind, String[] buttonLabels, int defaultIndex) {
		super(shell, title, image, message, kind, buttonLabels, defaultIndex);
	}

	/** Shows an unexpected error: its class and message. */
	public static void openError(Shell shell, RuntimeException e) {
		// The title is the exception's simple class name. A null message falls back to toString,
		// so the dialog text is never null.
		openError(shell, e.getClass().getSimpleName(), e.getMessage() != null ? e.getMessage() : e.toString());
	}
}
