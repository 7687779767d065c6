package com.ibm.designer.domino.preferences;

/**
 * Told of changes to designer preferences that were set with notification on.
 */
public interface IDominoPreferenceListener {

	/**
	 * Called on the thread that set the value, once per registered listener.
	 */
	void preferenceChanged(DominoPreferenceChangeEvent event);
}
