package com.ibm.collaboration.realtime.ui;

import org.eclipse.jface.viewers.ISelection;

/**
 * The work of an action that a plug-in adds to one of the client's dialogs.
 */
public interface DialogActionRunnable extends Runnable {

	void setSelection(ISelection selection);

	String getLabel();

	boolean isVisible();
}
