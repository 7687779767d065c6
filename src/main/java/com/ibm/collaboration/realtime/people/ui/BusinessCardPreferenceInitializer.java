package com.ibm.collaboration.realtime.people.ui;

import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.core.runtime.Platform;

/**
 * Shows the business-card preference page only where the business card may be set up
 * (preference "showBusinessCardPrefs" of the user-interface bundle).
 */
public class BusinessCardPreferenceInitializer {

	private static final String PAGE_ID = "com.ibm.collaboration.realtime.people.ui.BusinessCardAuthPreferencePage"; //$NON-NLS-1$

	public void setPreferencePageVisibility() {
		// With no value set, the default true shows the page.
		boolean show = Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.ui", //$NON-NLS-1$
				"showBusinessCardPrefs", true, null); //$NON-NLS-1$
		// Filter or unfilter is called every time, so the page follows the preference's current
		// value.
		if (show) {
			WorkbenchAdapter.getInstance().unfilterPreferencePage(PAGE_ID);
		} else {
			WorkbenchAdapter.getInstance().filterPreferencePage(PAGE_ID);
		}
	}
}
