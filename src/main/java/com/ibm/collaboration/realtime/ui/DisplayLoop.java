package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.widgets.Display;

/**
 * Gives the display whose thread runs the client's user interface.
 */
public class DisplayLoop {

	private DisplayLoop() {
	}

	/**
	 * @return the display of the user-interface thread (the workbench's once it runs)
	 */
	public static Display getDisplay() {
		// Display.getDefault makes a display on the calling thread if none exists yet, so the
		// first call must come from the UI thread.
		return Display.getDefault();
	}
}
