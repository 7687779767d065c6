/*
 * Holds the localized user-interface strings of the SIP phone, such as the registration, password
 * dialog and proxy labels. Each public static String field gets its value from
 * RtcMessages.initializeMessages, which reads the bundle named below when the class first loads.
 * Code reads the fields directly, for example Messages.registered.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public final class Messages extends RtcMessages
{
    /**
     * Base name of the properties bundle in this package; if it does not match the file, the
     * fields cannot be filled from it.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.sipphone.strings.messages";
    
    /*
     * Declare string constants here by copying translatable locale-dependent String such as "Register"
     * from messages.java and replace it with key names hard-coded into messages.properties 
     * within same package as Messages.java; e.g. "registerCommand".
     */

    public static String dialogPasswordShellTitle;

    public static String dialogPasswordTextbox;

    public static String dialogPasswordMessage;

    public static String authorizationName;

    public static String displayName;

    public static String password;

    public static String prefPageRememberPassword;

    public static String prefPageAutoRegistration;

    public static String sipProxyServerFQDN;

    public static String register;

    public static String unregister;

    public static String registered;

    public static String notRegistered;

    public static String registration;

    public static String registering;

    public static String unregistering;

    public static String sipAddress;

    public static String registrationStatus;

    public static String automaticRegistration;
    
    public static String errorInvalidServer;
    
    public static String errorInvalidDomain;

    public static String registrationSettings;

    public static String sipRegistrationFailureTitle;

    public static String sipRegistrationFailedMessage;

    public static String sipProxyServerUnreachableMessage;

    public static String dialogUnregisterTitle;

    public static String dialogUnregisterMessage;

    public static String doNotShowAgain;

    public static String confirmRestoreDefaults;

    public static String outbandProxy;

    public static String useOutbandProxy;

    public static String domain;

    /**
     * Runs once at class initialization, before any field is first read through the class.
     */
    static
    {
        initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class is used only through its static fields.
     */
    private Messages()
    {
        /*
         * Do not instantiate
         */
    }
}
