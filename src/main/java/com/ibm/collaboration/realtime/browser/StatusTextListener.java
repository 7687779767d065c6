package com.ibm.collaboration.realtime.browser;

/** Listens to status-text changes. */
public interface StatusTextListener {
	/**
	 * Each registered listener gets a new event per platform change.
	 */
	void changed(StatusTextEvent event);
}
