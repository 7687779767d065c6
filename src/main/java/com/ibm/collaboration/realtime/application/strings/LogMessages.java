/*
 * Log message texts held as public static String fields, which Eclipse NLS fills once, when the
 * class is first loaded. Each field name must match a key in the logmessages properties file
 * exactly. Renaming a field or a key without the other breaks that lookup.
 */
package com.ibm.collaboration.realtime.application.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	/**
	 * Base name of the properties file, written with dots like a class name; NLS adds locale
	 * suffixes and the .properties extension when it looks the file up.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.application.strings.logmessages";
	public static String exLoadingDefaultProperties;
	public static String locatedDefaultProperties;
	public static String exLoadingDefaultPropertiesWithArg;
	public static String buildLabel;
	public static String RTCApplication_55;
	public static String RTCApplication_56;
	public static String RTCApplication_58;
	public static String RTCApplication_59;
	public static String RTCApplication_60;
	public static String RTCApplication_65;
	public static String RTCApplication_67;
	public static String RTCApplication_69;
	public static String RTCApplication_73;
	public static String RTCApplication_77;
	public static String RTCApplication_78;
	public static String RTCEventHandler_7;
	public static String RTCEventHandler_8;
	public static String RTCMenuManager_11;
	public static String RTCMenuManager_12;
	public static String RTCMenuManager_13;
	public static String RTCMenuManager_14;
	public static String RTCMenuManager_2;
	public static String RTCMenuManager_26;
	public static String RTCMenuManager_4;
	public static String RTCMenuManager_5;
	public static String RTCMenuManager_6;
	public static String RTCMenuManager_7;
	public static String RTCMenuManager_9;
	public static String TrayMenuActionAdapter_2;
	public static String addingActivity;
	public static String removingActivity;
	public static String prefChangedCheckingActivity;
	public static String trayActionDisabledByActivity;
	public static String policyChangedPrefChanged;
	public static String policyChangedCommunityInfo;

	static {
		// Runs before any field can be read, so callers never see an unset field; a field with no
		// matching key gets placeholder text rather than staying null.
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	private LogMessages() {
	}
}
