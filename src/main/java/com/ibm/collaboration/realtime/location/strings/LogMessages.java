/*
 * Exposes the location part's log texts as public static String fields. The static initializer
 * sets them once when the class loads, and callers read the fields directly instead of looking up
 * keys.
 */
package com.ibm.collaboration.realtime.location.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Log messages of the location awareness part, filled from the logmessages bundle by field name.
 */
public class LogMessages extends RtcMessages {

	/**
	 * Spells out the package path of the bundle, so moving the class or the properties file means
	 * changing this string as well.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.location.strings.logmessages"; //$NON-NLS-1$

	/**
	 * Each field name doubles as its bundle key, so renaming a field means renaming the matching
	 * key in the bundle too.
	 */
	public static String EclipsePlugin_0;

	public static String EclipsePlugin_114;

	public static String EclipsePlugin_130;

	public static String EclipsePlugin_131;

	public static String EclipsePlugin_132;

	public static String EclipsePlugin_133;

	public static String EclipsePlugin_134;

	public static String EclipsePlugin_135;

	public static String EclipsePlugin_153;

	public static String EclipsePlugin_154;

	public static String EclipsePlugin_158;

	public static String EclipsePlugin_160;

	public static String EclipsePlugin_169;

	public static String EclipsePlugin_170;

	public static String EclipsePlugin_173;

	public static String EclipsePlugin_174;

	public static String EclipsePlugin_175;

	public static String EclipsePlugin_178;

	public static String EclipsePlugin_181;

	public static String EclipsePlugin_182;

	public static String EclipsePlugin_183;

	public static String EclipsePlugin_191;

	public static String EclipsePlugin_192;

	public static String EclipsePlugin_193;

	public static String EclipsePlugin_199;

	/**
	 * Fields are ordered by character code, which is why _2 sits between _199 and _200 and _36
	 * follows _302.
	 */
	public static String EclipsePlugin_2;

	public static String EclipsePlugin_200;

	public static String EclipsePlugin_201;

	public static String EclipsePlugin_202;

	public static String EclipsePlugin_216;

	public static String EclipsePlugin_217;

	public static String EclipsePlugin_220;

	public static String EclipsePlugin_222;

	public static String EclipsePlugin_223;

	public static String EclipsePlugin_225;

	public static String EclipsePlugin_249;

	public static String EclipsePlugin_252;

	public static String EclipsePlugin_253;

	public static String EclipsePlugin_254;

	public static String EclipsePlugin_262;

	public static String EclipsePlugin_264;

	public static String EclipsePlugin_266;

	public static String EclipsePlugin_269;

	public static String EclipsePlugin_276;

	public static String EclipsePlugin_280;

	public static String EclipsePlugin_281;

	public static String EclipsePlugin_288;

	public static String EclipsePlugin_295;

	public static String EclipsePlugin_300;

	public static String EclipsePlugin_302;

	public static String EclipsePlugin_36;

	public static String EclipsePlugin_43;

	public static String EclipsePlugin_44;

	public static String EclipsePlugin_46;

	public static String EclipsePlugin_47;

	public static String EclipsePlugin_48;

	public static String EclipsePlugin_49;

	public static String EclipsePlugin_50;

	public static String EclipsePlugin_54;

	public static String EclipsePlugin_76;

	public static String EclipsePlugin_82;

	/**
	 * The descriptive keys continue the same ordering: a lowercase initial sorts after every
	 * uppercase one, and noUtf8 comes before no_last_selected_found because 'U' sorts below '_'.
	 */
	public static String couldNotParseTime;

	public static String current_location;

	public static String last_selected_in_configs;

	public static String last_selected_location;

	public static String macBlockEntering;

	public static String macBlockGetByName;

	public static String macBlockIsIPv4;

	public static String macBlockIsIPv6;

	public static String macBlockServerHost;

	public static String manualmode_on_run_init;

	public static String noAdvancedLicense;

	public static String noUtf8;

	public static String no_last_selected_found;

	public static String optin_and_manual_print;

	static {
		// Runs during class initialization, before any outside code can read a field, so nothing
		// has to be called first.
		initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * Private and empty, because only the static fields are ever used and no instance is needed.
	 */
	private LogMessages() {
	}
}
