/*
 * Holds error message strings that the Eclipse NLS loader fills when the class is loaded. Each
 * public static String field takes the value of the same-named key in the properties bundle named
 * by BUNDLE_NAME, chosen for the current locale. Callers read the fields directly, for example
 * Errors.connection_failed, and may pass them to NLS.bind when a message has placeholders. The
 * fields cannot be final because NLS assigns them by reflection.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.strings;

import org.eclipse.osgi.util.NLS;

public class Errors extends NLS
{
	/**
	 * Base name resolved through the class loader of Errors. If the properties file is renamed or
	 * moved without updating this string, every field is left with a missing-message placeholder.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.multimedia.phonegrid.strings.errors"; //$NON-NLS-1$
	/**
	 * A field name is its lookup key, so renaming a field also requires renaming the matching key
	 * in the properties file; otherwise the field gets missing-message text.
	 */
	public static String reflector_not_initialized;
	public static String hibernate_error;
	public static String invalid_command;
	public static String invalid_number_arg;
	public static String no_community;
	public static String null_rtc_session;
	public static String null_sametime_session;
	public static String protocol_processing_error;
	public static String not_authorized_join;
	public static String conference_not_created;
	public static String moderator_only_action;
	public static String not_authorized_create_conf;
	public static String conference_already_created;
	public static String call_number_error;
	public static String call_access_denied;
	public static String audit_not_available;
	public static String connection_closed;
	public static String connection_broken;
	public static String connection_failed;
	public static String invalid_parameter;
	public static String proxy_denied;
	public static String proxy_expired;
	public static String unexpected_error;
	public static String wrong_challenge;
	public static String conference_not_found;
	public static String operation_not_allowed;
	public static String assert_error;
	public static String connection_refused;
	public static String too_many_callers;
	public static String gips_error;
	public static String phonegrid_not_init;
	public static String mixer_destroyed;
	public static String sip_error;
	public static String voip_unsupported;
	public static String im_service_not_avail;
	public static String already_joined_conf;
	public static String audio_device_error;
	public static String undocumented_pgrid_error;
	public static String alsa_pulseaudio_config_error;
	public static String no_error_message;
	/**
	 * Keys in this group keep numeric suffixes as part of their names. The loader treats these as
	 * plain key text and does no lookup by number.
	 */
	public static String gips_9013;
	public static String gips_10001;
	public static String gips_10002;
	public static String gips_10003;
	public static String gips_10004;
	public static String gips_10005;
	public static String gips_10006;
	public static String gips_10007;
	public static String gips_10008;
	public static String gips_10009;
	public static String gips_10010;
	public static String gips_10011;
	public static String gips_10012;
	public static String gips_10013;
	public static String gips_10014;
	public static String gips_10015;
	public static String gips_10016;
	public static String gips_10019;
	public static String gips_10020;
	public static String gips_XXXXX;
	public static String gips_12000;
	public static String gips_12003;
	public static String gips_internal_error;
	public static String gips_create_channel_error;
	public static String gips_show_graph_error;
	public static String gips_send_codec_error;
	public static String gips_receive_codec_error;
	public static String gips_mixing_renderer;
	public static String gips_start_renderer_error;
	public static String gips_stop_renderer_error;
	public static String gips_add_local_renderer_error;
	public static String gips_add_remote_renderer_error;
	public static String gips_socket_error;
	public static String gips_send_error;
	public static String gips_stop_send_error;
	public static String gips_rtcp_error;
	public static String gips_capture_device_error;
	public static String gips_12101;
	public static String capture_device_error;
	public static String gips_generic_error;

	/**
	 * Runs once, on first use of the class, so every field is filled before any caller reads it.
	 */
	static
	{
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Errors.class);
	}

	/**
	 * Private so that the class serves only as a holder of static fields.
	 */
	private Errors()
	{
	}
}
