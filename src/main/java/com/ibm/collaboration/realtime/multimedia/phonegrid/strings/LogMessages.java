/*
 * Holds log message text for the plugin, loaded by the Eclipse NLS loader when the class is first
 * used. Each public static String field is set from the same-named key in the bundle named by
 * BUNDLE_NAME, so the field list and the properties keys must stay in step. Code that writes logs
 * reads a field such as LogMessages.Client_3 and passes it on, filling any placeholders itself.
 * Beyond that one load the class has no behaviour of its own, and the private constructor keeps it
 * from being instantiated.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS
{
	/**
	 * Base name of the properties file, looked up as a class loader resource, with locale variants
	 * tried before the plain file. A wrong value leaves every field holding a missing-message
	 * placeholder instead of null.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.multimedia.phonegrid.strings.logmessages"; //$NON-NLS-1$
	/**
	 * Names of the form Prefix_number are whole keys: the number is part of the key text, not an
	 * index. Gaps such as CallInviteImpl_1 followed by CallInviteImpl_4 are therefore harmless.
	 */
	public static String CallInviteImpl_0;
	public static String CallInviteImpl_1;
	public static String CallInviteImpl_4;
	public static String CallInviteImpl_6;
	/**
	 * Declaration order does not matter to the loader, which matches by name. Client_10 appearing
	 * before Client_3 is only the result of text sorting.
	 */
	public static String Client_10;
	public static String Client_17;
	public static String Client_20;
	public static String Client_21;
	public static String Client_24;
	public static String Client_25;
	public static String Client_26;
	public static String Client_29;
	public static String Client_3;
	public static String Client_30;
	public static String Client_35;
	public static String Client_36;
	public static String Client_37;
	public static String Client_4;
	public static String Client_43;
	public static String Client_47;
	public static String Client_5;
	public static String Client_50;
	public static String Client_52;
	public static String Client_54;
	public static String Client_56;
	public static String Client_57;
	public static String Client_58;
	public static String Client_59;
	public static String Client_6;
	/**
	 * If a key has no value in the bundle, its field holds the missing-message placeholder, so a
	 * log line still prints something rather than null.
	 */
	public static String CommunityAdapter_1;
	/**
	 * Removing a field here while its key stays in the properties file leaves an unused key.
	 * Removing the key while the field stays gives the placeholder text at run time.
	 */
	public static String ConfClient_0;
	public static String ConfClient_11;
	public static String ConfClient_12;
	public static String ConfClient_17;
	public static String ConfClient_18;
	public static String ConfClient_19;
	public static String ConfClient_20;
	public static String ConfClient_21;
	public static String ConfClient_22;
	public static String ConfClient_24;
	public static String ConfClient_25;
	public static String ConfClient_26;
	public static String ConfClient_27;
	public static String ConfClient_28;
	public static String ConfClient_30;
	public static String ConfClient_31;
	public static String ConfClient_4;
	public static String ConfClient_7;
	public static String ConfClient_8;
	/**
	 * Adding a message means adding both a field here and a key of exactly the same spelling in
	 * the bundle, because matching is case-sensitive.
	 */
	public static String ConferenceCallImpl_0;
	public static String ConferenceCallImpl_10;
	public static String ConferenceCallImpl_12;
	public static String ConferenceCallImpl_14;
	public static String ConferenceCallImpl_16;
	public static String ConferenceCallImpl_18;
	public static String ConferenceCallImpl_20;
	public static String ConferenceCallImpl_21;
	public static String ConferenceCallImpl_23;
	public static String ConferenceCallImpl_25;
	public static String ConferenceCallImpl_27;
	public static String ConferenceCallImpl_29;
	public static String ConferenceCallImpl_3;
	public static String ConferenceCallImpl_31;
	public static String ConferenceCallImpl_33;
	public static String ConferenceCallImpl_35;
	public static String ConferenceCallImpl_37;
	public static String ConferenceCallImpl_39;
	public static String ConferenceCallImpl_4;
	public static String ConferenceCallImpl_40;
	public static String ConferenceCallImpl_42;
	public static String ConferenceCallImpl_43;
	public static String ConferenceCallImpl_44;
	public static String ConferenceCallImpl_45;
	public static String ConferenceCallImpl_48;
	public static String ConferenceCallImpl_5;
	public static String ConferenceCallImpl_50;
	public static String ConferenceCallImpl_52;
	public static String ConferenceCallImpl_53;
	public static String ConferenceCallImpl_54;
	public static String ConferenceCallImpl_55;
	public static String ConferenceCallImpl_8;
	/**
	 * Names such as err_inviting are keys like any other. The err_ prefix sets no log level; the
	 * caller chooses the level when it logs the text.
	 */
	public static String err_inviting;
	public static String err_ringing;
	/**
	 * Keys are grouped by the prefix before the underscore only for readability. The loader treats
	 * GIPSChannel_0 and GIPSChannel_10 as unrelated keys.
	 */
	public static String GIPSChannel_0;
	public static String GIPSChannel_10;
	public static String GIPSChannel_12;
	public static String GIPSChannel_14;
	public static String GIPSChannel_20;
	public static String GIPSChannel_22;
	public static String GIPSChannel_26;
	public static String GIPSChannel_29;
	public static String GIPSChannel_33;
	public static String GIPSChannel_35;
	public static String GIPSChannel_37;
	public static String GIPSChannel_38;
	public static String GIPSChannel_40;
	public static String GIPSChannel_43;
	public static String GIPSChannel_44;
	public static String GIPSChannel_47;
	public static String GIPSChannel_49;
	public static String GIPSChannel_55;
	public static String GIPSChannel_6;
	public static String GIPSChannel_60;
	public static String GIPSChannel_62;
	public static String GIPSChannel_63;
	public static String GIPSChannel_66;
	public static String GIPSChannel_67;
	public static String GIPSChannel_7;
	public static String GIPSChannel_70;
	public static String GIPSChannel_72;
	public static String GIPSChannel_74;
	public static String GIPSChannel_78;
	public static String GIPSChannel_8;
	public static String GIPSChannel_82;
	public static String GIPSChannel_84;
	public static String GIPSChannel_86;
	public static String GIPSChannel_88;
	/**
	 * A group may hold a single key, as here; there is no minimum count and no required numbering.
	 */
	public static String GIPSCodec_13;
	public static String GIPSErrorObserver_1;
	public static String GIPSGeneral_11;
	public static String GIPSGeneral_15;
	public static String GIPSGeneral_16;
	public static String GIPSGeneral_17;
	public static String GIPSGeneral_23;
	public static String GIPSGeneral_24;
	public static String GIPSGeneral_27;
	public static String GIPSGeneral_33;
	public static String GIPSGeneral_39;
	public static String GIPSGeneral_42;
	public static String GIPSGeneral_43;
	public static String GIPSGeneral_9;
	public static String GIPSTransport_2;
	public static String GIPSTransport_3;
	public static String IMListener_0;
	public static String IMServerEngine_0;
	public static String IMSession_0;
	public static String IMSession_1;
	public static String IMSession_3;
	/**
	 * info_new_ip sits among these keys because of case-insensitive sort order, and its position
	 * has no effect on loading.
	 */
	public static String info_new_ip;
	public static String LocalSession_0;
	public static String LocalSession_2;
	/**
	 * Many keys share the MixerController prefix, but each is loaded on its own, so a missing
	 * value affects only that one field.
	 */
	public static String MixerController_11;
	public static String MixerController_12;
	public static String MixerController_16;
	public static String MixerController_2;
	public static String MixerController_22;
	public static String MixerController_23;
	public static String MixerController_25;
	public static String MixerController_26;
	public static String MixerController_3;
	public static String MixerController_35;
	public static String MixerController_36;
	public static String MixerController_37;
	public static String MixerController_38;
	public static String MixerController_42;
	public static String MixerController_43;
	public static String MixerController_44;
	public static String MixerController_48;
	public static String MixerController_50;
	public static String MixerController_52;
	public static String MixerController_53;
	public static String MixerController_55;
	public static String MixerController_56;
	public static String MixerController_58;
	public static String MixerController_60;
	public static String MixerController_61;
	public static String MixerController_62;
	public static String MixerController_64;
	public static String MixerController_67;
	public static String MixerController_69;
	public static String MixerController_70;
	public static String MixerController_71;
	public static String MixerController_72;
	public static String MixerController_73;
	public static String MixerManager_0;
	public static String MsgSessionService_0;
	public static String MsgSessionService_11;
	public static String MsgSessionService_4;
	/**
	 * PhonegridPlugin and PhoneGridSession differ in letter case. Because keys are case-sensitive,
	 * each prefix must be spelled in the bundle exactly as it is here.
	 */
	public static String PhonegridPlugin_1;
	public static String PhonegridPlugin_12;
	public static String PhonegridPlugin_13;
	public static String PhonegridPlugin_2;
	public static String PhonegridPlugin_7;
	public static String PhonegridPlugin_8;
	public static String PhoneGridSession_10;
	public static String PhoneGridSession_102;
	public static String PhoneGridSession_116;
	public static String PhoneGridSession_144;
	public static String PhoneGridSession_145;
	public static String PhoneGridSession_148;
	public static String PhoneGridSession_149;
	public static String PhoneGridSession_151;
	public static String PhoneGridSession_154;
	public static String PhoneGridSession_158;
	public static String PhoneGridSession_164;
	public static String PhoneGridSession_178;
	public static String PhoneGridSession_179;
	public static String PhoneGridSession_2;
	public static String PhoneGridSession_22;
	public static String PhoneGridSession_25;
	public static String PhoneGridSession_28;
	public static String PhoneGridSession_3;
	public static String PhoneGridSession_31;
	public static String PhoneGridSession_54;
	public static String PhoneGridSession_59;
	public static String PhoneGridSession_60;
	public static String PhoneGridSession_62;
	public static String PhoneGridSession_7;
	public static String PhoneGridSession_78;
	public static String PowerDetector_0;
	public static String PowerDetector_1;
	public static String PowerDetector_3;
	public static String PowerDetector_4;
	public static String Protocol_51;
	public static String Protocol_54;
	public static String ReflectorServices_1;
	public static String ReflectorServices_10;
	public static String ReflectorServices_11;
	public static String ReflectorServices_12;
	public static String ReflectorServices_15;
	public static String ReflectorServices_16;
	public static String ReflectorServices_18;
	public static String ReflectorServices_19;
	public static String ReflectorServices_2;
	public static String ReflectorServices_22;
	public static String ReflectorServices_24;
	public static String ReflectorServices_27;
	public static String ReflectorServices_28;
	public static String ReflectorServices_6;
	public static String ReflectorServices_8;
	/**
	 * CanvasHandleInvalid and GIPSNotInitBecausePlatform break the Prefix_number pattern. The
	 * loader needs no pattern, only a field name that equals a key.
	 */
	public static String CanvasHandleInvalid;
	public static String GIPSNotInitBecausePlatform;
	public static String TokenService_0;
	public static String Tools_1;
	public static String Tools_10;
	public static String Tools_9;
	/**
	 * From here on, the keys are named by topic rather than by class, and new keys may use either
	 * style.
	 */
	public static String warn_protocol_processing;
	public static String err_log_error;
	public static String err_server_start_udp;
	public static String err_gips_error;
	public static String err_switch_ring_device;
	public static String err_alsa_not_found;
	public static String err_loading_gips;
	public static String err_setting_observer;
	public static String err_setting_process_priority;
	public static String warn_ip_lookup;
	public static String warn_null_userid;
	public static String warn_reflector_connect;
	/**
	 * These two keys differ in more than their prefix, and each needs its own entry in the bundle.
	 */
	public static String info_pulse_audio_running;
	public static String warn_pulse_audio_not_running;

	/**
	 * Runs once per class loader when LogMessages is first touched. Class initialization
	 * guarantees that every field is assigned before any other thread can read it.
	 */
	static
	{
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * Private and empty, so the class is used only through its static fields.
	 */
	private LogMessages()
	{
	}
}
