/*
 * Holds log message templates as public static strings that NLS fills, field by field, from the
 * logmessages bundle when the class is first loaded. Callers read a field and pass it to NLS.bind
 * with their arguments; ServiceHub uses info_exLoadingServiceOfType this way.
 */
package com.ibm.collaboration.realtime.core.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {

    /**
     * Base name of the properties file; NLS also looks for locale-specific variants of it.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.core.strings.logmessages"; //$NON-NLS-1$

    /**
     * Each field name is the key looked up in the bundle, so renaming a field without renaming its
     * key breaks the link between them.
     */
    public static String AudioCache_0;
    public static String AudioManager_1;
    public static String AudioManager_2;
    public static String AudioManager_4;
    public static String AudioManager_6;
    public static String AudioManager_7;
    public static String CapabilityServiceImpl_0;
    public static String CapabilityServiceImpl_2;
    public static String warn_exInitingService;
    /**
     * Bound with one argument, the service type, when getServicesByType catches an exception from
     * loading one service of that type.
     */
    public static String info_exLoadingServiceOfType; 
    public static String warn_exCreatingServiceListener;
    public static String warn_exInitingServiceListener;
    public static String warn_exNotifyingServiceListener;
    public static String NetUtils_1;
    public static String NetUtils_2;
    public static String PluginConfigHelper_1;
    public static String PluginConfigHelper_10;
    public static String PluginConfigHelper_11;
    public static String PluginConfigHelper_2;
    public static String PluginConfigHelper_3;
    public static String PluginConfigHelper_7;
    public static String ServiceListenerDescriptor_3;
    public static String ServiceListenerRegistry_1;
    public static String ServiceListenerRegistry_4;
    public static String ServiceRegistry_12;
    public static String ServiceRegistry_15;
    public static String ServiceRegistry_25;
    public static String ServiceRegistry_3;
    public static String ServiceRegistry_32;
    public static String ServiceRegistry_4;
    public static String ServiceRegistry_5;
    public static String ServiceRegistry_6;
    public static String ServiceRegistry_7;
    public static String ServiceRegistry_8;
    public static String ServiceRegistry_9;
    public static String WindowsServices_1;
    public static String XmlGenerator_8;
    public static String addingLoadOnStartupSvc;
    public static String loadingLoadOnStartupSvc;
    public static String loadingServiceListeners;
    public static String exNotifyingServiceHubListener;
    public static String exLoadingRcpLauncherProps;
    public static String rcpLauncherPropsNotFound;
    public static String loadingSvcImpl;
    public static String initingSvc;
    public static String failedToGetNotesUserId;
    public static String linuxInfoOverrideDistro;
    public static String linuxInfoOverrideRelease;
    public static String linuxInfoOverridePatchLevel;

    /**
     * Fields are still matched to keys purely by name; the blank-line groupings carry no meaning
     * to NLS.
     */
    public static String info_SutDisabled;
    public static String info_SutEnabled;
    public static String info_AdvDisabled;
    public static String info_AdvEnabled;
    public static String info_InstantShareDisabled;
    public static String info_InstantShareEnabled;
    public static String info_LiveUpdateEnabled;
    public static String info_LimitedUse;
    public static String exGeneratingPrettyXml;
    
    public static String checkingLoadRuleConditions;
    public static String prefMissingRequiredBundle;
    public static String prefValue;
    public static String failedToMeetCondition;

    /**
     * These templates are plain strings until bound; any placeholders they contain come from the
     * properties file, not from this class.
     */
    public static String setDirectToPACReturnedString;
    public static String getCalculatedProxyString;
    public static String pacFileURLValue;
    public static String parsedProxyValueDirect;
    public static String parsedProxyValueUnDirect;
    public static String getPACFileURLFromSystemSettings;
    public static String getPACFileURLFromFirefoxSettings;
    public static String JsEngineCreated;
    public static String getProfilesIniFile;
    public static String foundValidProfileforPrefs;
    public static String isRelativeAndPathValues;
    public static String prefsPathAndProfileValues;
    public static String readLinekeyAndValue;
    public static String parsePrefsForPACURL;
    public static String firefoxProfilePrefix;
    public static String pacParameterUrlHost;

    public static String warn_getPacFileUrlError;

	
    static {
        // Runs once, on first use of the class, so every field is populated before any caller can
        // read it; without it each field stays null.
        NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
    }
    
    /**
     * Not instantiable; all access goes through the static fields.
     */
    private LogMessages() {}
}
