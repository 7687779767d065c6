/*
 * Holds the telephony core's log texts as static strings. Eclipse NLS fills them once, when the
 * class is first loaded, from the logmessages properties bundle, pairing each bundle key with the
 * field of the same name. Code reads the fields directly, so their values depend on the bundle and
 * the current locale, not on anything written here. The class keeps no other state and is never
 * instantiated.
 */
package com.ibm.collaboration.realtime.telephony.core.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the telephony core, filled from the bundle com.ibm.collaboration.realtime.telephony.core.strings.logmessages by field name.
 */
public final class LogMessages extends NLS {
	/**
	 * The base name NLS uses to find the properties file and its locale variants, such as a file
	 * with a language suffix. It must match the bundle's package path and file name exactly.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.core.strings.logmessages"; //$NON-NLS-1$

	/**
	 * NLS assigns these fields by reflection, so they must stay public and static and must not be
	 * final. Names such as CListener_2 are kept exactly as they stand, because the field name is
	 * the lookup key, including case and number.
	 */
	public static String CListener_2;
	public static String CListener_5;
	public static String CListener_9;
	public static String CallActionDescriptor_39;
	public static String CommunityAdapter_1;
	public static String SoundDevices_0;
	public static String TelephonyCallHandler_1;
	public static String TelephonyCallHandler_19;
	public static String TelephonyCallHandler_3;
	public static String TelephonyInviteDialog_11;
	public static String TelephonyInviteDialog_13;
	public static String TelephonyInviteDialog_15;
	public static String TelephonyInviteDialog_17;
	public static String TelephonyInviteDialog_19;
	public static String TelephonyInviteDialog_21;
	public static String TelephonyInviteDialog_26;
	public static String TelephonyInviteDialog_27;
	public static String TelephonyInviteDialog_29;
	public static String TelephonyInviteDialog_3;
	public static String TelephonyInviteDialog_30;
	public static String TelephonyInviteDialog_33;
	public static String TelephonyInviteDialog_9;
	public static String TelephonyUIPlugin_123;
	public static String TelephonyUIPlugin_71;
	public static String TelephonyUIPlugin_72;
	public static String TelephonyUIPlugin_73;
	public static String TelephonyUIPlugin_74;
	public static String TelephonyUIPlugin_75;
	/**
	 * Renaming a field cuts it off from its key unless the properties file is changed too. The
	 * compiler cannot catch that: NLS only sets a "missing message" text at run time.
	 */
	public static String accepted_call;
	public static String adding_endpoint;
	public static String alert_incoming_call;
	public static String allow_h323_uri;
	public static String allow_sip_uri;
	public static String applying_setting_sound_alert_passed;
	public static String applying_setting_sound_devices_passed;
	public static String applying_setting_video_devices_passed;
	public static String applying_sound_setting;
	/**
	 * Adding a message takes two steps: a new field here and a line with the same key in the
	 * bundle. A key with no field is ignored when the fields are filled.
	 */
	public static String cannot_check_pulseaudio;
	public static String cannot_create_layout;
	public static String cannot_get_audioDeviceController;
	public static String cannot_load_endpoints;
	public static String cannot_save_endpoints;
	public static String cannot_set_audio_device;
	public static String could_not_find_active_call;
	public static String disconnectCallWindowsNoCommunityId;
	public static String endpoint_provider_error;
	public static String error_cannot_create_manual_dialin_account;
	public static String error_cannot_get_meeting_conference_settings_manager;
	public static String error_cannot_remove_manual_dialin_account;
	public static String error_cannot_update_meetings;
	public static String execute_callinfo_addon_failed;
	public static String failed_apply_setting;
	public static String failed_create_sound_alert;
	public static String global_call_listener;
	public static String got_start_video;
	/**
	 * Names of either style, numbered or descriptive, follow the same rule: one field per bundle
	 * key.
	 */
	public static String headsetAcceptingCall;
	public static String headsetEndingCall;
	public static String headsetHoldPressed;
	public static String headsetMutePressed;
	public static String headsetNoActiveCall;
	public static String headsetNotifierNotFound;
	public static String headsetTalkPressed;
	public static String headsetUnknownEvent;
	public static String ignoring_non_default_community_policy;
	public static String load_callinfo_addon_failed;
	public static String load_callvalidator_failed;
	public static String loading_telephony_service;
	public static String local_call_listener;
	public static String policy_received;
	public static String preferenceChangeReceived;
	public static String preferenceChangeRequiresRestart;
	public static String preferred_number_is_saved;
	public static String received_event_from;
	public static String resetUserEventReceived;
	public static String serviceNotRegistered;
	public static String setting_video_sound_devices;
	public static String setting_voice_sound_devices;
	public static String show_call_computer;
	public static String telephony_service_loaded;
	public static String trying_play_audio_with_filename;

	static {
		// Runs once per class loader when the class initializes, so every field is set before the
		// first read.
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * Private so that no instance is created; all use goes through the static fields.
	 */
	private LogMessages() {
	}
}
