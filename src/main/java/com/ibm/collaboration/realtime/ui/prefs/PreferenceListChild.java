package com.ibm.collaboration.realtime.ui.prefs;

import org.eclipse.jface.preference.PreferencePage;

/**
 * A preference-list entry that knows the page showing it.
 */
public interface PreferenceListChild {

	public void setParentPreferencePage(PreferencePage page);

	public PreferencePage getParentPreferencePage();
}
