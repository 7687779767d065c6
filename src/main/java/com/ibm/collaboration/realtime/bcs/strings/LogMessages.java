/*
 * Binds log text to Java fields: the static block passes BUNDLE_NAME and this class to
 * NLS.initializeMessages, which loads the matching properties file for the current locale and sets
 * each public static String field from the key of the same name. Callers read the fields directly,
 * so none of them holds text until the class is first initialized.
 */
package com.ibm.collaboration.realtime.bcs.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	/**
	 * Base name of the bundle in this package that NLS resolves against the classpath, so the file
	 * must be named logmessages.properties or carry a locale suffix after logmessages.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.bcs.strings.logmessages";

	/**
	 * Each field name is its lookup key, so renaming a field without renaming the key leaves that
	 * field holding the NLS missing-message text instead of the log string.
	 */
	public static String comm_list_size;

	public static String load_mod_sub;

	public static String could_not_load_community;

	public static String load_mod_sub_ended;

	public static String load_comm_using;

	public static String logLocationUnparseable;

	public static String logCurrentLoc;

	public static String logAddingRecentItem;

	public static String logLoadCommList;

	public static String logSuccessBroadcast;

	public static String logMsgReceived;

	public static String logFilteredBroadcast;

	public static String logBCSUIView;

	public static String logFilterInLearning;
	
	public static String logFilterExclude;

	public static String logFilterInclude;

	public static String logCannotFind;
	
	public static String logThereWasError;

	public static String logLoadGetOpenDone;

	public static String logLoadGetOpen;

	public static String logLoadGetModDone;

	public static String logLoadGetMod;

	public static String logLoadGetPrivateDone;

	public static String logLoadGetPrivate;

	public static String logError;

	public static String logStatus;

	public static String logErrorParsingLocal;

	public static String logNoDirectoryDefined;

	public static String logBadCheckSubscribe;

	public static String logYouAreUnauth;

	public static String logSecondSubscribeNotNeed;

	public static String logClearingList;

	public static String logCannotNullTable;

	public static String logUsingDirPlugin;

	public static String logHandleStatus;


    public static String logConciergeChange;

    public static String logFilter;

    public static String logUnauthorizedBroadcast;

    public static String logBroadcastError;

    public static String logErrorBroadcasting;

    public static String logSecondSubcribeNoUnsub;


    
    	static {
    		// initialize resource bundles
		NLS.initializeMessages( BUNDLE_NAME, LogMessages.class );
    	}

} // end class
