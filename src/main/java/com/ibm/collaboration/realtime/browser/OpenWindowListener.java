package com.ibm.collaboration.realtime.browser;

/** Gives a browser for a window that a page opens. */
public interface OpenWindowListener {
	/**
	 * Set event.browser to show the window; left null, no window browser.
	 */
	void open(WindowEvent event);
}
