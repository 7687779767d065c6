/*
 * Holds the plugin's localized dialog texts and log messages as public static String fields. When
 * the class loads, its static block calls NLS.initializeMessages, which fills each field from the
 * bundle entry whose key matches the field name. Other classes then read the fields directly, for
 * example as message box titles or as text in warning log records.
 */
package com.ibm.rcp.ca.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS also looks for locale-specific variants of it, such
	 * as a name with a language suffix.
	 */
	private static final String BUNDLE_NAME = "com.ibm.rcp.ca.utils.messages"; //$NON-NLS-1$

	public static String CompositeApplications;

	public static String OpenCommandCreationProblem;

	public static String ExceptionShowingApplication;

	public static String NewCompositeAppTitle;

	public static String CreateNewResource;

	public static String PathText;

	public static String BrowseText;

	public static String FileNameText;

	public static String FileOpenText;

	public static String OpenCompositeAppTitle;

	public static String InstructionText;

	public static String NewApplicationInvalidPathError;

	public static String NewApplicationSecurityError;

	public static String NewAppDirectoryChooser;

	public static String NewAppDirectoryTitle;

	public static String NewCompositeAppExists;

	public static String NoFileNameSpecifiedError;

	public static String ExceptionShowingCompApplication;

	public static String CreateCompAppException;

	public static String ExecuteFailure;

	public static String ExecuteCommandError;
	
	public static String CAEOpenFailure;

	public static String AdvancedComponentProperties_Browse;

	public static String AdvancedComponentProperties_Colour;

	public static String AdvancedComponentProperties_Add;

	public static String AdvancedComponentProperties_Remove;

	public static String AdvancedComponentProperties_AddDialogTitle;

	public static String AdvancedComponentProperties_AddDialogMessage;
	
	public static String NewApp_LaunchCAE;

	public static String True;

	public static String False;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; every value is read through the static fields.
	 */
	private Messages() {
	}
}
