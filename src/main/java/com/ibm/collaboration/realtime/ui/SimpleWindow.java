package com.ibm.collaboration.realtime.ui;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * A plain window of the client, over a parent shell.
 */
public class SimpleWindow extends Window {

	/**
	 * The parent may be null for a top-level shell.
	 */
	public SimpleWindow(Shell parentShell) {
		super(parentShell);
	}
}
