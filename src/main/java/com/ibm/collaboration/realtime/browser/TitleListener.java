package com.ibm.collaboration.realtime.browser;

/** Listens to title changes. */
public interface TitleListener {
	/**
	 * Each registered listener gets a new event per platform change.
	 */
	void changed(TitleEvent event);
}
