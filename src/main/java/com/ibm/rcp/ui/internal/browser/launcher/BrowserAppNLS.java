/*
 * Holds translated UI strings as public static fields that NLS.initializeMessages fills at class
 * load from the browserAppResources properties bundle, matching each key to the field of the same
 * name. Callers read the fields directly, for example the error messages passed to BrowserLogging
 * and the title used for new browser windows.
 */
package com.ibm.rcp.ui.internal.browser.launcher;

import org.eclipse.osgi.util.NLS;

/**
 * <p>
 * Class BrowserAppNLS returns strings from the message files.
 * </p>
 */
public class BrowserAppNLS extends NLS {
    /**
     * Title given to the window that the open-in-new-window action opens.
     */
    public static String browserApp_DefaultTitle;
    public static String browserApp_PreferencePage_1;
    public static String browserApp_PreferencePage_2;
    public static String browserApp_PreferencePage_3;
    public static String browserApp_PreferencePage_homepage;
    /**
     * Logged when an embedded launch fails and when the switcher service lookup fails.
     */
    public static String browserApp_Error_LaunchEmbeddedBrowser;
    /**
     * Logged when opening the URL with the system browser fails.
     */
    public static String browserApp_Error_LaunchExternalBrowser;
    public static String browserApp_Error_ShowNewBrowserWindow;
    public static String browserApp_Error_ActiveWindow;
    public static String browserApp_Error_ActivePage;
    public static String browserApp_Error_BrowserUtil_Init;
    public static String browserApp_Error_BrowserLauncher_GoWithExternal;
    public static String browserApp_Error_ExternalBrowser_launch;
    public static String browserApp_Error_WRONGURL;
    public static String browserApp_Error_ExternalBrowser_launch_saml;
    
    /**
     * Filled like the fields above; NLS sets a field with no matching key to a missing-message
     * text instead of leaving it null.
     */
    public static String browserApp_PreferencePage_historyManagement;
    public static String browserApp_PreferencePage_enableHistory;
    public static String browserApp_PreferencePage_deleteHistoryRecord;
    public static String browserApp_ConfirmDlg_ClearHistory_Title;
    public static String browserApp_ConfirmDlg_ClearHistory_Message;
    public static String browserApp_ConfirmDlg_ClearHistory_Yes;
    public static String browserApp_ConfirmDlg_ClearHistory_No;
    /**
     * Base name of the properties files; NLS picks the variant that fits the current locale.
     */
    private static String BUNDLE_NAME = "com.ibm.rcp.ui.internal.browser.launcher.browserAppResources"; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, BrowserAppNLS.class);
    }
}
