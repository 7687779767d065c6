/*
 * Holds the soft phone's user-visible texts for call progress, registration and connection-failure
 * dialogs. When the class loads, Eclipse NLS fills each public static String field from the
 * messages bundle, matching each field name to a key. Renaming a field therefore needs the same
 * key renamed in every bundle file.
 */
package com.ibm.collaboration.realtime.telephony.softphone.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the soft phone, filled from the bundle com.ibm.collaboration.realtime.telephony.softphone.strings.messages by field name.
 */
public final class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.softphone.strings.messages"; //$NON-NLS-1$

	public static String call_ended_local;
	public static String call_ended_remote;
	public static String call_established;
	public static String cancelling_call;
	public static String ending_call_waiting_ack;
	public static String received_request;
	public static String received_response;
	public static String sending_response;
	public static String sucessfully_registered;
	public static String waiting_for_ack;
	public static String dlg_connection_call_failed_msg;
	public static String dlg_connection_conference_call_failed_msg;
	public static String dlg_connection_failed_title;
	public static String registration_failed;

	static {
		// Runs once when the class loads, before any field can be read, so the fields are never
		// seen unfilled.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
