/*
 * Holds user-facing message text that Eclipse NLS loads from the bundle named by BUNDLE_NAME when
 * the class is first used. Each field gets the value of its same-named key, or a missing-message
 * placeholder if that key is absent.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.strings;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.multimedia.phonegrid.strings.messages"; //$NON-NLS-1$
	public static String call_terminated;
	public static String linux_alsa_check;
	public static String linux_oss_dev;
	public static String windows_default_audio_device;
	public static String incoming_call;
	public static String call_terminated_other_party;
	public static String call_rejected;
	public static String voice_chat_error_title;
	public static String voice_chat_error;
	public static String voice_chat_already_exist_title;
	public static String voice_chat_already_exist;
	public static String camera_properties_title;

	/**
	 * Runs once, before any field can be read.
	 */
	static
	{
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
