/*
 * Exposes error text as public static String fields, which the inherited initializeMessages call
 * fills from the errors resource bundle when the class first loads, so callers read a field
 * directly instead of looking up a key.
 */
package com.ibm.collaboration.realtime.telephony.sti.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public class Errors extends RtcMessages
{
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.sti.strings.errors"; 

    public static String busyError;
    public static String cannotDisconnectParticipant;
    public static String dndError;
    public static String devicesError;
    public static String failedNumber;
    public static String invalidNumberError;
    public static String invalidPreferredNumber;
    public static String missingAddressUri;
    public static String mutedByModeratorError;
    public static String outOfServiceError;
    public static String saveRulesError;
	public static String softphoneConnectError;
    public static String stiServiceRestarted;
    public static String stiServiceUnavailable;
    public static String tooManyCallsError;
    public static String unrecoverableCallError;
    public static String callFailed;
    public static String callFailedTryAgain;
    public static String resourceUnavailable;

	/**
	 * Runs once on first use of the class, so every field is set before any caller can read it.
	 */
	static
	{
		initializeMessages(BUNDLE_NAME, Errors.class);
	}
	
	private Errors()
	{
		
	}
}
