package com.ibm.collaboration.realtime.browser;

/** Told when a page closes its window. */
public interface CloseWindowListener {
	/**
	 * Called when a page closes its window; the event has no browser.
	 */
	void close(WindowEvent event);
}
