/*
 * Holds the telephony core's error texts as static strings. Eclipse NLS fills them once, when the
 * class loads, from a properties bundle by matching each key to the field with the same name.
 */
package com.ibm.collaboration.realtime.telephony.core.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the telephony core, filled from the bundle com.ibm.collaboration.realtime.telephony.core.strings.errors by field name.
 */
public final class Errors extends NLS {
	/**
	 * The bundle's base name; NLS looks up the properties file, including locale variants, under
	 * this name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.core.strings.errors"; //$NON-NLS-1$

	/**
	 * Each field name must equal a key in the bundle. A field with no key gets an NLS "missing
	 * message" text instead of being left null.
	 */
	public static String initialization_error;
	public static String insufficient_information;
	public static String invalid_address_uri;
	public static String invalid_parameter;
	public static String name_already_used_please_enter_phone_name;
	public static String please_enter_phone_name;
	public static String sametimePhoneFailedToInit;
	public static String sametime_Computer_Softphone_Unavailable;
	public static String telephone_service_unavailable;
	public static String telephone_service_unavailable_msg;
	public static String unable_to_remove_participant_not_joined;
	public static String unavailable;
	public static String unavailable_with_colon;
	public static String unique_name_required;
	public static String unknown_call;
	public static String unknown_service_error;
	public static String unsupported_capability;
	public static String video_failed_to_initialize;
	public static String yourAlternateNumberWillBeUsed;

	static {
		// Runs at class load, so the fields are set before any code can read them.
		NLS.initializeMessages(BUNDLE_NAME, Errors.class);
	}

	/**
	 * Never instantiated; only the static fields are used.
	 */
	private Errors() {
	}
}
