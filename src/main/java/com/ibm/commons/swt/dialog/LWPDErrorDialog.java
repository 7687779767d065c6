package com.ibm.commons.swt.dialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The designer's error dialog: a message with the details of a status.
 */
public class LWPDErrorDialog extends ErrorDialog {

	/**
	 * displayMask selects which status severities show, as in ErrorDialog.
	 */
	public LWPDErrorDialog(Shell shell, String title, String message, IStatus status, int displayMask) {
		super(shell, title, message, status, displayMask);
	}
}
