/*
 * Loads the user-visible UI strings for this package from the messages resource bundle into public
 * static String fields through NLS.initializeMessages. The loading happens once, in the static
 * initializer, when the class is first used. Each field receives the value of the properties key
 * with its exact name. Other classes read the fields directly. PreferenceListTableTreePage, for
 * example, uses event and enabled as tree column headers and selectedEvent as a label prefix.
 */
package com.ibm.collaboration.realtime.ui.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Provided message (from messages properties file) getters.
 */
public final class Messages extends NLS {
	
    /**
     * Base name of the bundle; it is resolved on the classpath to messages.properties and any
     * locale-specific variants.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.ui.strings.messages"; //$NON-NLS-1$
    
    /**
     * Fields are matched to keys by their exact name, so a field name and its properties key must
     * change together.
     */
    public static String formValidationErrorHeader;
    public static String app_select_browser;
    public static String app_custom_browser;
    public static String app_select_mail;
    public static String app_custom_mail;
    public static String pref_external_application;
    public static String pref_browser;
    public static String pref_mail;
    public static String pref_current_system_settings;
    public static String browser_name_firefox;
    public static String browser_name_mozilla;
    public static String browser_name_konqueror;
    public static String browser_name_galeon;
    public static String browser_name_ie;
    public static String mail_name_notes;
    public static String mail_name_evolution;
    public static String mail_name_thunderbird;
    public static String mail_name_kmail;
    
    public static String no_external_app_prefs;
    public static String system_default;
    public static String system_browser_setting;
    public static String system_mail_setting;
    
    public static String send_email_dialog_title;
    public static String send_email_dialog_msg;
    public static String no_email_app_dialog_title;
    public static String no_email_app_dialog_msg;
    public static String use_arrows_to_resize;
    public static String press_spacebar_to_collapse;
    public static String press_spacebar_to_expand;
    
    public static String app_use_default_mail;
    public static String app_use_mail;
    public static String save_image;
    
    public static String maildlg_title;
    public static String maildlg_prompt;
    public static String maildlg_contact_offline;
    public static String maildlg_note;
    
    public static String btnOK;
    public static String btnCancel;
        
    /**
     * enabled and event are the header texts of the preference tree's check column and label
     * column.
     */
    public static String enabled;
    public static String disabled;
    public static String event;
    
	public static String screenshotTitle;
	public static String takeScreenshot;
	public static String clearScreenshot;
	public static String close;
	
	public static String drawRectangleTooltip;
	public static String drawEllipseTooltip;
	public static String drawArrowTooltip;
	public static String drawFreehandLineTooltip;
	public static String drawStraightLineTooltip;
	public static String addTextTooltip;
	public static String changeColorTooltip;
	public static String setLineWidth;
	public static String clearAnnotations;
	public static String closeScreenshotConfirm;
    
    public static String moreActions;
    public static String pressForMoreActions;
    public static String pressForMoreConversations;
    
    public static String sametime;
    public static String restart_prompt_content;
    public static String managed_pref_restart_prompt;
    public static String communityConfigRestartPrompt;
    
    public static String loginFailedDefCommConfig;
    public static String loginFailedAltCommConfig;
    public static String altConfigAttempt;
    public static String loginFailedForAllCommConfigs;
    public static String configAttempt;
    public static String communityConfigErrorMsg;
    public static String communityConfig;
    
    public static String dialog_file_exists;
    public static String dialog_file_overwrite;
    
    public static String fileMenuItem;
    public static String editMenuItem;
    
    public static String NotFQDNWarning;
    public static String NotFQDNWarningTitle;
    
    public static String displayNamePlusAnonUser;
    public static String actionNotApplicableToAnonUser;
    public static String actionNotEnabledForAnonUsers;
    public static String cut;
    public static String copy;
    public static String paste;
    public static String delete;
    public static String selectAll;
    
    public static String overrideShortDateFormat;
    
    public static String panelsExpandTooltip;
    public static String panelsCollapseTooltip;
    public static String couldNotOpenPrefDialog;
    
    public static String actionOpenNewWindow;
    
    public static String menuShowSiderbarPanels;
    
    public static String tooltipMenuOptions;
    
    public static String actionDockWindow;
    public static String enableChatHistory;
    
    /**
     * Put in front of the group label, followed by a space, when the preference page belongs to
     * the notifications plugin.
     */
    public static String selectedEvent;
    
	public static String executable_file_title;
	public static String executable_file_save;
	public static String executable_file_run;
	public static String executable_file_cancel;
	public static String executable_file_warning;
	public static String executable_file_confirm;
	public static String executable_file_name;
	public static String executable_file_from;
	
	public static String lineWidth;
		
	public static String userName;
	public static String passWord;
	public static String loginBtn;
	public static String loginErrorMsg_1;
	public static String loginErrorMsg_2;
	public static String loginPrompt;
	public static String rememberMe;
	
	public static String SAML_SSL_CERTIFICATE_CHECK_FAILED;
	public static String IDP_ENFORCE_SSL_FAILED;
	
	public static String SAMLBrowser_site_not_Trusted;
	public static String IDP_Server;
	
	public static String tool_copy;
	public static String tool_save;
	public static String tool_print;
	
    static {
        // Runs once when the class is loaded, so every field already holds its localized text by
        // the time any caller reads it.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * A private constructor so the class is never instantiated; it serves only as a holder for the
     * static string fields.
     */
    private Messages() {
    }

}
