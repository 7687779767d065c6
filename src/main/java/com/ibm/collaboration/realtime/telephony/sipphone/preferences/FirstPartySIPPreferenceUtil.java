package com.ibm.collaboration.realtime.telephony.sipphone.preferences;

import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

public class FirstPartySIPPreferenceUtil {
	
	//IDs
	private static final String SIP_PREF_PAGE = "com.ibm.collaboration.realtime.telephony.sipphone.preferences.FirstPartySIPServicePreferencePage"; //$NON-NLS-1$
	
	//members
	private static final WorkbenchAdapter ADAPTER = WorkbenchAdapter.getInstance();
	

	/**
	 * No instantiation
	 */
	private FirstPartySIPPreferenceUtil(){
	}
	
	/**
	 * Removes the SIP preference page from view in the preferences
	 */
	public static void filterPreferencePage(){
		// Hides the page from the preferences dialog; unfilterPreferencePage shows it again.
		ADAPTER.filterPreferencePage(SIP_PREF_PAGE);
	}
	
	/**
	 * Display the Sip preference page in the preferences
	 */
	public static void unfilterPreferencePage(){
		ADAPTER.unfilterPreferencePage(SIP_PREF_PAGE);
	}
	
}
