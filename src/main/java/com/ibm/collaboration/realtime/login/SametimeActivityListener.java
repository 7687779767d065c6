package com.ibm.collaboration.realtime.login;

/**
 * Told when the user first asks for the client's user interface (when it starts hidden).
 */
public interface SametimeActivityListener {

	/**
	 * Called with no arguments; the listener decides itself how to show the user interface.
	 */
	void showSametimeUI();
}
