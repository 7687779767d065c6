/*
 * Fills each public static String field with the text of the key with the same name in the
 * logmessages resource bundle. NLS.initializeMessages does this once, in the static initializer,
 * when the class is first loaded. Fields are matched to keys by exact name, so renaming a field
 * requires renaming its properties key too.
 */
package com.ibm.collaboration.realtime.ui.strings;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * Provided message (from logmessages properties file) getters.
 */
public final class LogMessages extends NLS {
	/**
	 * Base name of the bundle; it is resolved on the classpath to logmessages.properties and its
	 * locale variants.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.ui.strings.logmessages"; //$NON-NLS-1$

	/**
	 * The fields stay null until the static initializer assigns them by reflection, and each field
	 * must stay public, static and non-final for that to work.
	 */
	public static String info_couldNotObtainEclipsePrefs;
	public static String info_exSavingEclipsePrefs;
	public static String info_noLiveTextProvider;
	public static String info_couldNotOpenPrefDialog;
	public static String info_BrowserLauncher_37;
	public static String err_BrowserLauncher_40;
	public static String CustomAccessibleEvent_2;
	public static String CustomAccessibleEvent_3;
	public static String CustomAccessibleEvent_4;
	public static String CustomAccessibleEvent_5;
	public static String warn_DragAndDropSupportRegistry_7;
	public static String warn_ImageCache_26;
	public static String warn_ImageCache_28;
	public static String warn_ImageCache_31;
	public static String warn_ImageCache_38;
	public static String warn_ImageCache_42;
	public static String warn_ImageCache_46;
	public static String err_MailComposer_20;
	public static String err_MailComposer_22;
	public static String info_MailComposer_25;
	public static String err_MailComposer_26;
	public static String RtcMessages_2;
	public static String warn_RtcMessages_3;
	public static String warn_RtcMessages_4;
	public static String warn_RtcMessages_5;
	public static String warn_RtcMessages_8;
	public static String warn_TransferDragSourceProxy_1;
	public static String warn_TransferDropTargetProxy_1;
	public static String err_WindowUtils_6;
	public static String info_ExternalApplicationPreferences_0;
	public static String info_ExternalApplicationPreferences_1;
	public static String warn_STBrandingControl_0;
	public static String WorkbenchAdapter_0;
	public static String WorkbenchAdapter_1;
	public static String ExLoadingExt;
	public static String ExXulApp;
	public static String creatingStockTransferProv;
	public static String creatingStockTransferProvFailed;
	public static String creatingCustomTransferProv;
	public static String BuddyListParser_0;
	public static String warn_ExplorerWindow_error;
	public static String PreferenceStoreCreated;
	public static String warn_SettingIsLocked;
	public static String SettingIsLockedOk;
	public static String warn_CannotSetToDefaultAsSettingIsLocked;
	public static String IsSettingEditable;
	public static String IsSettingEditable2;
	
	public static String IsUiControlEnabled;
	public static String IsPublicSetting;
	public static String AddInternalSettingSuccess;
	public static String AddInternalSettingFail;
	public static String failedToMeetCondition;
	public static String checkingLoadRuleConditions;
	public static String getver_reg_npe;
	public static String getver_reg_accessdenied;
	public static String getver_ini_openfailed;
	public static String getver_ini_closefile;
	public static String browserInUse;
	public static String ExHtaTemplate;
	public static String exFilteringPrefPage;
	
	public static String disposeOverlaidImage;
	public static String tagOverlaidImage;
	
	static {
		// Runs when the class is loaded, so any first read of a field already sees the localized
		// text.
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * A private constructor so the class is never instantiated; all access goes through its static
	 * fields.
	 */
	private LogMessages() {
	}

}
