/*
 * Static accessors for telephony and video preferences stored as strings. Each boolean getter
 * parses the stored string and falls back to its own default when the key is absent, and each
 * boolean setter stores String.valueOf of its argument. Path and device getters fall back to the
 * install directory, the home directory or another key. A few getters return fixed values and
 * ignore the store, and every getter reads the store afresh on each call.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;

/**
 * @category preference
 */
public class VideoPreferences
{
	/**
	 * Determines if a given property is editable.
	 * 
	 * @param key preference key
	 * @return true if the given preference is modifiable, false otherwise
	 * @category preference
	 */
	public static boolean isEditable(String key){
	  // All reads, writes and editability checks go to the plugin returned by
	  // TelephonyUIPlugin.getDefault(); this class keeps no state of its own.
	  return TelephonyUIPlugin.getDefault().isEditable(key);
	}
	/**
	 * Sets property value
	 * @param key
	 * @param value property value
	 * @category preference
	 */
	public static void setProperty(String key, String value)
	{
		TelephonyUIPlugin.getDefault().setProperty(key, value);
	}
	
	/**
	 * @param key
	 * @return property value
	 * @category preference
	 */
	public static String getProperty(String key)
	{
		return TelephonyUIPlugin.getDefault().getProperty(key);
	}

	/**
	 * These sound flags count as true when absent; a stored value is true only if it reads "true"
	 * in any case, as Boolean.valueOf parses it.
	 */
	public static boolean isMuteAlerts() {
		String v = getProperty("vmuteSoundEnabled"); //$NON-NLS-1$
		return null != v ? Boolean.valueOf(v) : true;
	}

	public static void setMuteAlerts(boolean b) {
		setProperty("vmuteSoundEnabled", String.valueOf(b)); //$NON-NLS-1$
	}

	public static boolean isIncomingCallSoundEnabled() {
		String v = getProperty("vincomingCallSoundEnabled"); //$NON-NLS-1$
		return null != v ? Boolean.valueOf(v) : true;
	}

	public static void setIncomingCallSoundEnabled(boolean b) {
		setProperty("vincomingCallSoundEnabled", String.valueOf(b)); //$NON-NLS-1$
	}

	public static boolean isCallingSoundEnabled() {
		String v = getProperty("vcallingSoundEnabled"); //$NON-NLS-1$
		return null != v ? Boolean.valueOf(v) : true;
	}

	public static void setCallingSoundEnabled(boolean b) {
		setProperty("vcallingSoundEnabled", String.valueOf(b)); //$NON-NLS-1$
	}

	public static boolean isHangUpSoundEnabled() {
		String v = getProperty("vhangUpSoundEnabled"); //$NON-NLS-1$
		return null != v ? Boolean.valueOf(v) : true;
	}

	public static void setHangUpSoundEnabled(boolean b) {
		setProperty("vhangUpSoundEnabled", String.valueOf(b)); //$NON-NLS-1$
	}

	public static boolean isPauseResumeSoundEnabled() {
		String v = getProperty("vpauseResumeSoundEnabled"); //$NON-NLS-1$
		return null != v ? Boolean.valueOf(v) : true;
	}

	public static void setPauseResumeSoundEnabled(boolean b) {
		setProperty("vpauseResumeSoundEnabled", String.valueOf(b)); //$NON-NLS-1$
	}

	public static String getDeviceIn() {
		return getProperty("vdeviceIn"); //$NON-NLS-1$
	}

	public static String getDeviceOut() {
		return getProperty("vdeviceOut"); //$NON-NLS-1$
	}

	public static String getDeviceRing() {
		// When no ring device is stored, ringing falls back to the value of the output device key.
		String v = getProperty("vdeviceRing"); //$NON-NLS-1$
		return null != v ? v : getProperty("vdeviceOut"); //$NON-NLS-1$
	}

	public static void setDisableMicBoost(boolean b) {
		setProperty("vmic_boost_disabled", String.valueOf(b)); //$NON-NLS-1$
	}

	public static boolean isMicBoostDisabled() {
		String v = getProperty("vmic_boost_disabled"); //$NON-NLS-1$
		// Unlike the sound flags, mic boost counts as not disabled when the key is absent.
		return null != v ? Boolean.valueOf(v) : false;
	}

	public static boolean isSoundAlertsEnabled() {
		String v = getProperty("venableSoundAlerts"); //$NON-NLS-1$
		return null != v ? Boolean.valueOf(v) : true;
	}

	public static void enableSoundAlerts(boolean sa) {
		setProperty("venableSoundAlerts", String.valueOf(sa)); //$NON-NLS-1$
	}

	/**
	 * This class has setters for five of the seven sound keys; the join and leave tones can only
	 * be read, so they come from the store or the default path.
	 */
	public static String getSoundCallerRing() {
		return getSoundPath("vsoundCallerRing", "callerring"); //$NON-NLS-1$
	}

	public static String getSoundCalleeRing() {
		return getSoundPath("vsoundCalleeRing", "calleering"); //$NON-NLS-1$
	}

	public static String getSoundHangUp() {
		return getSoundPath("vsoundHangUp", "hangup"); //$NON-NLS-1$
	}

	public static String getSoundLeaveCall() {
		return getSoundPath("vleaveCall", "exit_tone"); //$NON-NLS-1$
	}

	public static String getSoundJoinCall() {
		return getSoundPath("vjoinCall", "entry_tone"); //$NON-NLS-1$
	}

	public static String getSoundHold() {
		return getSoundPath("vsoundHold", "hold"); //$NON-NLS-1$
	}

	public static String getSoundBusy() {
		return getSoundPath("vsoundBusy", "busy"); //$NON-NLS-1$
	}

	public static void setSoundCalleeRing(String p) {
		setProperty("vsoundCalleeRing", p); //$NON-NLS-1$
	}

	public static void setSoundCallerRing(String p) {
		setProperty("vsoundCallerRing", p); //$NON-NLS-1$
	}

	public static void setSoundHangUp(String p) {
		setProperty("vsoundHangUp", p); //$NON-NLS-1$
	}

	public static void setSoundHold(String p) {
		setProperty("vsoundHold", p); //$NON-NLS-1$
	}

	public static void setSoundBusy(String p) {
		setProperty("vsoundBusy", p); //$NON-NLS-1$
	}

	public static String getLinuxLib() {
		String v = getProperty("linux_lib"); //$NON-NLS-1$
		return null != v ? v : "alsa"; //$NON-NLS-1$
	}

	public static void setLinuxLib(String lib) {
		setProperty("linux_lib", lib); //$NON-NLS-1$
	}
	
	
	/**
	 * Returns false whatever is stored and whatever getLinuxLib returns.
	 */
	public static boolean isUseOSS() {
		return false;
	}

	public static boolean isRecordingCompress() {
		// An absent key gives false, since Boolean.valueOf(null) is false; this reads
		// vrecordingCompress, a different key from the vrecordCompress that isCompress and
		// setCompress use.
		return Boolean.valueOf(getProperty("vrecordingCompress"));		 //$NON-NLS-1$
	}

	
	public static String getRecordingDirectory() {
		// Falls back to the user's home directory when no directory is stored;
		// setRecordingFilePath writes this same key.
		if(getProperty("vrecordingDirectory") == null)
		{
			return System.getProperty("user.home");
		}
		else
		{
		return getProperty("vrecordingDirectory"); //$NON-NLS-1$
		}
	}
	
	public static void setRecordingFilePath(String recordingFilePath)
	{
		setProperty("vrecordingDirectory", recordingFilePath); //$NON-NLS-1$
	}
	
	public static void setCloseWarning(boolean enabled) {
		setProperty("vcloseWarning", String.valueOf(enabled));  //$NON-NLS-1$
	}
	
	/**
	 * @return always true
	 */
	public static boolean isCloseWarning() {
			return true;
	}

	// helper

	public static String getSoundPath(String key, String defaultValue) {
		// A stored path wins; otherwise the default name becomes a .wav under the install path's
		// audio folder, so an absent vsoundHangUp gives <install>/audio/hangup.wav.
		String v = getProperty(key);
		return null != v ? v : OSUtils.getInstallPath() + File.separator + "audio" + File.separator + defaultValue + ".wav";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
	}
	
	public static boolean isCompress() {
		return Boolean.valueOf(getProperty("vrecordCompress"));		 //$NON-NLS-1$
	}
	
	public static void setCompress(boolean compress) {
		setProperty("vrecordCompress", String.valueOf(compress));		 //$NON-NLS-1$
	}
	
	public static void setCamera(String camera) {
		// Stores the string as given; getCamera returns it unchanged, or null when nothing is
		// stored.
		setProperty("camera", camera);		 //$NON-NLS-1$
	}
	
	public static String getCamera() {
		if(getProperty("camera") == null)
		{
			return null;
		}
		else
		{
			return getProperty("camera");
		}
	}
	
	public static void setResolution(String resolution) {
		// Stores the string as given; getResolution returns it unchanged, or null when nothing is
		// stored.
		setProperty("resolution", resolution);		 //$NON-NLS-1$
	}
	
	public static String getResolution() {
		if(getProperty("resolution") == null)
		{
			return null;
		}
		else
		{
			return getProperty("resolution");
		}
		
	}
	
	public static boolean isAlwaysShowMyVideo() {
		String v = getProperty("always_show_my_video"); //$NON-NLS-1$
		// The setter stores the given string and this getter parses it, so "TRUE" reads as true,
		// any other text as false, and an absent key as false.
		return null != v ? Boolean.valueOf(v) : false;
	}
	
	public static void setAlwaysShowMyVideo(String alwaysShowMyVideo) {
		setProperty("always_show_my_video", alwaysShowMyVideo);
	}

	public static boolean isAlwaysShowMyVideoEditable() {
		// Editability is decided by the plugin for the same key that the getter and setter use.
		return isEditable("always_show_my_video"); //$NON-NLS-1$
	}
}
