/*
 * Exposes the location part's user interface texts as public static String fields that the class's
 * static initializer assigns once. Dialogs, tables, tooltips and preference pages read them
 * directly by field.
 */
package com.ibm.collaboration.realtime.location.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * User interface strings of the location awareness part, filled from the messages bundle by field name.
 */
public class Messages extends RtcMessages {

	/**
	 * Gives the base name of the bundle as a fully qualified path, so it must follow the
	 * properties file if that file moves.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.location.strings.messages"; //$NON-NLS-1$

	/**
	 * Every field name is also its key in the bundle; adding a text means adding both a field and
	 * a key with exactly the same spelling.
	 */
	public static String BySelectingthis;

	/**
	 * Keys are case-sensitive, so CURRENT_LOC_PREFIX and current_location_postfix are unrelated
	 * entries.
	 */
	public static String CURRENT_LOC_PREFIX;

	public static String City;

	public static String City_Text_Tooltip;

	public static String Country;

	public static String Country_Text_Tooltip;

	public static String LinuxNativeNetInfo_52;

	public static String LocationAwarenessPlugIn_160;

	public static String LocationAwarenessPlugIn_163;

	public static String LocationAwarenessPlugIn_165;

	public static String LocationAwarenessPlugIn_166;

	public static String LocationAwarenessPlugIn_178;

	public static String LocationAwarenessPlugIn_197;

	public static String LocationAwarenessPlugIn_198;

	public static String LocationAwarenessPlugIn_199;

	public static String LocationAwarenessPlugIn_208;

	public static String LocationAwarenessPlugIn_209;

	public static String LocationAwarenessPlugIn_211;

	public static String LocationAwarenessPlugIn_214;

	public static String LocationAwarenessPlugIn_217;

	public static String LocationAwarenessPlugIn_225;

	public static String LocationAwarenessPlugIn_27;

	public static String LocationAwarenessPlugIn_28;

	public static String LocationAwarenessPlugIn_29;

	public static String LocationAwarenessPlugIn_30;

	public static String LocationAwarenessPlugIn_39;

	public static String LocationAwarenessPlugIn_49;

	public static String LocationAwarenessPlugIn_80;

	public static String LocationAwarenessPlugIn_85;

	public static String LocationAwarenessPlugIn_86;

	public static String LocationAwarenessPlugIn_90;

	public static String LocationProfile;

	public static String NativeNetInfo_2;

	public static String Personal_location_Text_Tooltip;

	public static String Postal_code_Text_Tooltip;

	public static String Primary_phone_number;

	public static String Primary_phone_number_Text_Tooltip;

	public static String Secondary_phone_number;

	public static String State;

	public static String State_Text_Tooltip;

	public static String Timezone;

	public static String Timezone_Combo_Tooltip;

	/**
	 * Fields follow character-code order, so every lowercase-initial key comes after all the
	 * uppercase-initial ones above.
	 */
	public static String apply_selected_to;

	public static String bind;

	public static String current_location_postfix;

	public static String donotauto;

	public static String donotauto2;

	public static String donotshow;

	public static String hide_advanced_view;

	public static String last_location;

	public static String last_online_time;

	public static String link_routing_calls;

	/**
	 * locationModeChangeNeedRestart precedes locationModeChange_title because 'N' sorts before
	 * '_'.
	 */
	public static String locationModeChangeNeedRestart;

	public static String locationModeChange_title;

	public static String locationTable_Col_Location;

	public static String locationTable_Col_MACAddr;

	public static String locationTable_Col_Profile;

	public static String locationTable_Col_Subnet;

	public static String newLocation;

	public static String new_location_alert_action;

	public static String new_location_alert_message;

	public static String new_location_alert_title;

	public static String new_location_alert_tooltip;

	/**
	 * newloc and newLocation are separate keys with separate texts; despite the similar names,
	 * neither stands in for the other.
	 */
	public static String newloc;

	public static String pref_detect_localtion;

	public static String pref_label;

	public static String remove;

	public static String sametime_can_detect_your_network;

	public static String setCurrent;

	public static String set_my_location;

	public static String settings_for_selected_location;

	public static String show_advanced_view;

	public static String unnamed_location;

	static {
		// Runs once, when the class is first initialized, so every field is assigned before
		// outside code can read it.
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private and empty, because the class serves only its static fields.
	 */
	private Messages() {
	}
}
