/*
 * Holds only string constants: keys that name alert settings and the fixed string values several
 * of those keys may take. The class has no state or methods. AlertSettingsData declares its own
 * constants with the same strings, so a change here does not reach that class.
 */
package com.ibm.collaboration.realtime.alertmanager.util;

public class AlertSettingsDataConstants {
    /**
     * The true/false value strings for this key and the other boolean-style keys match what
     * Boolean.toString produces.
     */
    public static final String ALERT_CLOSE_AUTOMATICALLY_KEY = "closeAutomatically"; //$NON-NLS-1$
	public static final String ALERT_CLOSE_AUTOMATICALLY_VALUE_TRUE = "true"; //$NON-NLS-1$
	public static final String ALERT_CLOSE_AUTOMATICALLY_VALUE_FALSE = "false"; //$NON-NLS-1$
	public static final String ALERT_DURATION_KEY = "duration"; //$NON-NLS-1$
	public static final String ALERT_HIGHLIGHT_KEY = "highlight"; //$NON-NLS-1$
	public static final String ALERT_HIGHLIGHT_DELIM = ":"; //$NON-NLS-1$
	public static final String ALERT_WIDTH_KEY = "height"; //$NON-NLS-1$
	public static final String ALERT_HEIGHT_KEY = "width"; //$NON-NLS-1$
	public static final String ALERT_EDGE_PADDING_KEY = "edgePadding"; //$NON-NLS-1$
	public static final String ALERT_PLAY_SOUND_KEY = "playSound"; //$NON-NLS-1$
	public static final String ALERT_PLAY_SOUND_VALUE_ENABLED = "true"; //$NON-NLS-1$
	public static final String ALERT_PLAY_SOUND_VALUE_DISABLED = "false"; //$NON-NLS-1$
	public static final String ALERT_SOUND_FILE_KEY = "soundFile"; //$NON-NLS-1$
	/**
	 * AlertSettingsData prefixes its own copy of this name with "audio/" to build its default
	 * sound path.
	 */
	public static final String ALERT_SOUND_FILE_DEFAULT = "alert.wav"; //$NON-NLS-1$
	/**
	 * AlertSettingsData.getAlertTransitionEffect replaces any value other than none, slide or fade
	 * with slide.
	 */
	public static final String ALERT_TRANISITION_EFFECT_KEY = "animate"; //$NON-NLS-1$
	public static final String ALERT_TRANISITION_EFFECT_VALUE_NONE = "none"; //$NON-NLS-1$
	public static final String ALERT_TRANISITION_EFFECT_VALUE_SLIDE = "slide"; //$NON-NLS-1$
	public static final String ALERT_TRANISITION_EFFECT_VALUE_FADE = "fade"; //$NON-NLS-1$
	/**
	 * AlertSettingsData.getAlertCorner compares case-sensitively against these four values and
	 * returns SE for anything else, so "ne" yields SE.
	 */
	public static final String ALERT_CORNER_KEY = "corner"; //$NON-NLS-1$
	public static final String ALERT_CORNER_VALUE_NE = "NE"; //$NON-NLS-1$
	public static final String ALERT_CORNER_VALUE_NW = "NW"; //$NON-NLS-1$
	public static final String ALERT_CORNER_VALUE_SW = "SW"; //$NON-NLS-1$
	public static final String ALERT_CORNER_VALUE_SE = "SE"; //$NON-NLS-1$
	public static final String ALERT_WINDOW_TYPE_KEY = "windowType"; //$NON-NLS-1$
	public static final String ALERT_WINDOW_TYPE_STANDARD = "standard"; //$NON-NLS-1$
	/**
	 * The stored string is lessObtrusive, not a form of the constant's name, so compare through
	 * the constant.
	 */
	public static final String ALERT_WINDOW_TYPE_LESS_INTRUSIVE = "lessObtrusive"; //$NON-NLS-1$
	public static final String ALERT_WINDOW_TYPE_DISABLED = "disabled"; //$NON-NLS-1$
	public static final String ALERT_SNOOZE_KEY = "snooze"; //$NON-NLS-1$
	public static final String ALERT_SNOOZE_VALUE_ENABLED = "true"; //$NON-NLS-1$
	public static final String ALERT_SNOOZE_VALUE_DISABLED = "false"; //$NON-NLS-1$
	public static final String ALERT_SNOOZE_DURATION_KEY = "snoozeDuration"; //$NON-NLS-1$
	public static final String ALERT_SNOOZE_STARTED = "snoozeStarted"; //$NON-NLS-1$

}
