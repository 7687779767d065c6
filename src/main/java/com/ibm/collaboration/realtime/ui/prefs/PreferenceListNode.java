package com.ibm.collaboration.realtime.ui.prefs;

/**
 * A preference-list entry with entries below it (shown as a tree).
 */
public interface PreferenceListNode extends PreferenceListExtension {

	/**
	 * The children are entry objects, not descriptors.
	 */
	public PreferenceListExtension[] getChildren();

	/** @return the entry above, or null at the top */
	public PreferenceListExtension getParent();
}
