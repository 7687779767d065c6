package com.ibm.collaboration.realtime.telephony.sipphone.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Log message keys; each public static field is filled from the logmessages bundle by name.
 */
public final class LogMessages extends RtcMessages
{
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.sipphone.strings.logmessages";
    
    /*
     * Declare string constants here by copying translatable locale-dependent String such as "Register"
     * from messages.java and replace it with key names hard-coded into messages.properties 
     * within same package as Messages.java; e.g. "registerCommand".
     */
    
    public static String warn_problem_softphone_configuration;

    public static String dispatchEventError;

    public static String loginEventReceived;

    public static String dispatchedEvent;

    public static String earlyStart;
    public static String errorDefaultPreferencesFile;
    public static String errorInvalidSimpleRightmostDigitsSetting;
    public static String errorInvalidPhoneNumberTransformMatchSetting;

    /**
     * Runs once on first use of the class, so every field must match a key in the bundle or it
     * stays unset.
     */
    static
    {
        initializeMessages(BUNDLE_NAME, LogMessages.class);
    }
    
    private LogMessages()
    {
        /*
         * Do not instantiate
         */
    }
}
