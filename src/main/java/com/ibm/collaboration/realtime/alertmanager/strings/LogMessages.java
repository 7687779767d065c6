/*
 * Log message texts, loaded once when the class is first used. The static initializer has
 * NLS.initializeMessages fill each public static String field with the bundle entry whose key
 * equals the field name. The class is final with a private constructor, so it is used only through
 * its static fields.
 */
package com.ibm.collaboration.realtime.alertmanager.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS {
	/**
	 * Base name of the properties bundle; renaming a field without renaming its key breaks the
	 * match between them.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.alertmanager.strings.logmessages"; //$NON-NLS-1$

	/**
	 * A field with no matching key gets NLS's missing-message text instead of staying null.
	 */
	public static String AlertManagerEventHandler_10;

	public static String AlertManagerEventHandler_3;

	public static String AlertManagerEventHandler_9;

	public static String AlertStorageMgr_0;

	public static String AlertStorageMgr_10;

	public static String AlertStorageMgr_13;

	public static String AlertStorageMgr_15;

	public static String AlertStorageMgr_21;

	public static String AlertStorageMgr_25;

	public static String AlertStorageMgr_26;

	public static String AlertStorageMgr_27;

	public static String AlertStorageMgr_28;

	public static String AlertStorageMgr_31;

	public static String AlertStorageMgr_32;

	public static String AlertStorageMgr_33;

	public static String AlertStorageMgr_34;

	public static String AlertStorageMgr_37;

	public static String AlertStorageMgr_39;

	public static String AlertStorageMgr_40;

	public static String AlertStorageMgr_41;

	public static String AlertStorageMgr_42;

	public static String AlertStorageMgr_43;

	public static String AlertStorageMgr_44;

	public static String AlertStorageMgr_6;

	public static String AlertStorageMgr_9;

	public static String MigratedAlertsParser_0;

	public static String info_parsingLocalAlerts;

	public static String info_parsingRemoteAlerts;

	public static String err_exParsingAlerts;

	public static String err_exLoadingLocalAlerts;

	public static String err_exSavinLocalAlertList;

	public static String info_retrievingOriginalAlertListFrom;

	public static String err_exRetrievingOriginalAlertList;

	public static String alert_list_size;

	public static String skip_alert_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	private LogMessages() {
	}
}
