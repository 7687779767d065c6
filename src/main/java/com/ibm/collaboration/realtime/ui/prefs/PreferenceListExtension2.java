package com.ibm.collaboration.realtime.ui.prefs;

/**
 * A preference-list entry that is told when its page closes.
 */
public interface PreferenceListExtension2 extends PreferenceListExtension {

	/**
	 * Called from PreferenceListPage.beforeClose, and only for entries that page created.
	 */
	public void beforeClose();
}
