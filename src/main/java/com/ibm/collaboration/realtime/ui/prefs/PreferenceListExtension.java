package com.ibm.collaboration.realtime.ui.prefs;

import org.eclipse.swt.widgets.Composite;

/**
 * One entry of a preference-list page: a label in the page's list and, when selected, its own
 * controls. Contributed through the extension point com.ibm.collaboration.realtime.ui.preferenceList.
 */
public interface PreferenceListExtension {

	public String getLabel();

	/** @return false to keep the entry out of the list */
	public default boolean isVisible() {
		// getFirstVisibleDesc skips entries that return false.
		return true;
	}

	public void createControls(Composite parent);

	public void initializeValues();

	public void setEnabled(boolean enabled);

	public void saveValues();

	/** @return true when defaults were restored */
	public boolean resetDefaults();
}
