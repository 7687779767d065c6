package com.ibm.rcp.ui.internal.browser.launcher.preference;

/**
 * 
 * Browser preference constants
 * 
 */
public class BrowserLauncherPreferenceConstants {


    /**
     * This is the configuration setting to show the preference page
     */
    public static final String ALLOW_SHOW_PREFERENCE = "showPreferencePage"; //$NON-NLS-1$

    /**
     * This is the current configuration setting of the user defined home url
     */
    public static final String ALLOW_USER_DEFINED_HOME_PAGE_KEY = "allowUserDefinedHomePage"; //$NON-NLS-1$

    /**
     * This is the current configuration setting of the user bookmark
     */
    public static final String ALLOW_BOOKMARK_CONTRIBUTION = "showBrowserFavorites"; //$NON-NLS-1$

    /**
     * This is the current configuration setting for the custom URL handlers
     */
    public static final String ALLOW_CUSTOM_URL_HANDLER = "useBrowserURLLauncher";

    /**
     * This is the setting to enable the SSO browser
     */
    public static final String ALLOW_SSO_BROWSER = "enableBrowserSSO";

    /**
     * This is the key to the currently Administrative set home page
     */
    public static final String ADMIN_SET_HOME_PAGE = "adminHomePage"; //$NON-NLS-1$
    
    /**
     * This is the key to the current Embedded/External Browser
     */
    public static final String USE_EMBEDDED_BROWSER = "USE_EMBEDDED_BROWSER"; 

    /**
     * This is the key to the user defined home page
     */
    public static final String USER_DEFINED_HOME_PAGE = "USER_DEFINED_HOME_PAGE"; //$NON-NLS-1$
    
    /**
     * Enable contents history
     */
    public static final String ENABLE_HISTORY = "ENABLE_HISTORY"; //$NON-NLS-1$
    
    /**
     * Persisted history days
     */
    public static final String PERSISTING_HISTORY_DAYS = "PERSISTING_HISTORY_DAYS"; //$NON-NLS-1$
    
    /**
     * Delete History Flag
     */
    static final String DELETE_HISTORY = "DELETE_HISTORY"; //$NON-NLS-1$


}
