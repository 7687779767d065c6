package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.tcspi.provisioning.VMProvisioningManager;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.util.LinuxInfo;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Provides a convenient access to the {@link TelephonyUIPlugin} preferences.
 *
 */
public class Preferences {
    
    public static final String PREF_ENABLE_MEDIA_QUALITY_SERVICE_PROVIDER = "enableMediaQualityServiceProvider";
    public static final String PREF_DEVICE_IN = "deviceIn"; //$NON-NLS-1$
    public static final String PREF_DEVICE_OUT = "deviceOut"; //$NON-NLS-1$
    public static final String PREF_DEVICE_RING = "deviceRing"; //$NON-NLS-1$
    public static final String PREF_LINUX_LIB = "linux_lib";
    public static final String PREF_USE_PULSEAUDIO = "usePulseAudio";
    public static final String PREF_MIC_BOOST_DISABLED = "mic_boost_disabled"; //$NON-NLS-1$
    public static final String PREF_ENABLE_SOUND_ALERTS = "enableSoundAlerts"; //$NON-NLS-1$
    public static final String PREF_ENABLE_TELEPHONE_SOUND_ALERTS = "enableTelephoneSoundAlerts"; //$NON-NLS-1$
   public static final String PREF_VIDEO_STATISTICS_ENABLED ="enableVideoStatistics"; //$NON-NLS-1$
   public static final String PREF_MUTE_SOUND_ENABLED ="muteSoundEnabled";
    public static final String PREF_VIDEO_BITRATE ="videoBitrate";
    public static final String PREF_CAMERA_DEVICE ="cameraDevice";
    public static final String PREF_TELE_SERVICE_LOC= "telephonyServiceLocation";
    public static final String PREF_TELE_CALLIN_INFO = "telephonyCallInInfo";
    // Pulse audio commands
    public static final String PREF_RESTART_PULSEAUDIO_COMMAND="restartPulseAudioCommand";
    public static final String DEFAULT_RESTART_PULSEAUDIO_COMMAND="pulseaudio --start";
    // the old version of the default command
    public static final String DEFAULT_RESTART_PULSEAUDIO_COMMAND_OLD="pulseaudio -D";
    public static final String PREF_ENABLE_RESTART_PULSEAUDIO_BUTTON="enableRestartPulseAudio";
    public static final boolean DEFAULT_ENABLE_RESTART_PULSEAUDIO_BUTTON=false;
    

    public static final String PREF_CALL_ACTION_PROVIDER_ID = "callActionProviderId";
    public static final String PREF_VIDEO_CALL_ACTION_PROVIDER_ID = "videoCallActionProviderId";
    
    public static final String SOUND_CALLEE_RING = "soundCalleeRing"; //$NON-NLS-1$
    public static final String SOUND_HANG_UP = "soundHangUp"; //$NON-NLS-1$
    public static final String SOUND_PAUSE = "soundPause"; //$NON-NLS-1$
    public static final String SOUND_RESUME = "soundResume"; //$NON-NLS-1$
    public static final String SOUND_ALERT = "soundAlert"; //$NON-NLS-1$
    
    public static final int OPTION_FIRST = 1;
    public static final int OPTION_LAST = 4;

    public static final String START_VIDEO_REQUEST_TIMEOUT = "startVideoRequestTimeout";
    public static final String MANUAL_SERVICE_PROVIDER_CHAR_LENGTH_TITLE_LIMIT = "manualProviderCharLengthLimitTitle";
    public static final String MANUAL_SERVICE_PROVIDER_CHAR_LENGTH_DESC_LIMIT = "manualProviderCharLengthLimitDesc";

   
    private static boolean isEditable(String name) {
        return TelephonyUIPlugin.getDefault().isEditable(name);
    }
    
    private static void setProperty(String name, String value) {
        TelephonyUIPlugin.getDefault().setProperty(name, value);
        
    }
  
    /**
     * @param name preference key
     * @return the preference value, or null if the plugin is not available
     */
    private static String getProperty(String name) {
        // Unlike setProperty and isEditable, this tolerates a missing plugin and returns null, so
        // every getter that checks for null falls back to its default.
        TelephonyUIPlugin plugin = TelephonyUIPlugin.getDefault();
        return  (plugin == null) ? null : plugin.getProperty(name);
    }

    public static boolean isMuteAlerts(){
        // A missing value means muted; any stored text other than "true", in any case, reads as
        // false.
        if (null != getProperty(PREF_MUTE_SOUND_ENABLED)){ return  Boolean.valueOf(getProperty(PREF_MUTE_SOUND_ENABLED));}
        return true;
    }
    public static void setMuteAlerts(boolean enabled){
        setProperty(PREF_MUTE_SOUND_ENABLED, String.valueOf(enabled));
    }

	public static boolean isIncomingCallSoundEnabled(){
		if (null != getProperty("incomingCallSoundEnabled")){ return  Boolean.valueOf(getProperty("incomingCallSoundEnabled"));}
		return true;
	}
	
	public static void setIncomingCallSoundEnabled(boolean enabled){
		setProperty("incomingCallSoundEnabled", String.valueOf(enabled));
	}
	
	public static boolean isCallingSoundEnabled(){
		if (null != getProperty("callingSoundEnabled")){ return  Boolean.valueOf(getProperty("callingSoundEnabled"));}
		return true;
	}
	
	public static void setCallingSoundEnabled(boolean enabled){
		setProperty("callingSoundEnabled", String.valueOf(enabled));
	}

	public static boolean isHangUpSoundEnabled(){
		if (null != getProperty("hangUpSoundEnabled")){ return  Boolean.valueOf(getProperty("hangUpSoundEnabled"));}
		return true;
	}
	
	public static void setHangUpSoundEnabled(boolean enabled){
		setProperty("hangUpSoundEnabled", String.valueOf(enabled));
	}
	
	public static boolean isPauseResumeSoundEnabled(){
		if (null != getProperty("pauseResumeSoundEnabled")){ return  Boolean.valueOf(getProperty("pauseResumeSoundEnabled"));}
		return true;
	}
	
	public static void setPauseResumeSoundEnabled(boolean enabled){
		setProperty("pauseResumeSoundEnabled", String.valueOf(enabled));
	}	

    /**
     * This value comes from the alert manager's preferences, not from this plugin's.
     */
    public static boolean getAlertIncoming() {
        return AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_9_alert_incoming");
    }

    public static int getTimeOut() {
        return AlertManagerPlugin.getDefault().getPrefAsInt("pref_event_9_timeout_seconds");
    }

    /** 
     * @return the current active input device name.
     */
    public static String getDeviceIn() {
        return getProperty(PREF_DEVICE_IN);
    }
    
    /**
     * @return the current active output device name.
     */
    public static String getDeviceOut() {
        return getProperty(PREF_DEVICE_OUT);
    }

    public static void setDeviceRing(String value) {
        setProperty(PREF_DEVICE_RING, value);
    }
    
    public static void setDeviceIn(String value) {
        setProperty(PREF_DEVICE_IN, value);
    }
    
    public static void setDeviceOut(String value) {
        setProperty(PREF_DEVICE_OUT, value);
    }
    
    /**
     * @return the active ring device name. Identical to the output device by default.
     */
    public static String getDeviceRing() {
        // With no ring device of its own, the ring device follows the output device, so changing
        // the output also changes where the ring plays.
        String ringDeviceName = getProperty(PREF_DEVICE_RING);
        if (null !=ringDeviceName){
            return ringDeviceName;
        }
            
        return getDeviceOut();
    }
   
    public static void setDisableMicBoost(boolean value) {
        setProperty(PREF_MIC_BOOST_DISABLED, String.valueOf(value));
    }
  
    public static boolean isMicBoostDisabled() {
        // Defaults to false, so mic boost stays enabled until the preference is explicitly stored
        // as true.
        boolean result = false;

        if (getProperty(PREF_MIC_BOOST_DISABLED) != null) {
            result = Boolean.valueOf(getProperty(PREF_MIC_BOOST_DISABLED)).booleanValue();
        }

        return result;
    }

    public static boolean isEnableSoundAlerts() {
        // A missing value means enabled; any stored text other than "true" disables it.
        if (null != getProperty(PREF_ENABLE_SOUND_ALERTS)){
            return Boolean.valueOf(getProperty(PREF_ENABLE_SOUND_ALERTS)).booleanValue();
        }
        
        return true;
    }

    /**
     * 
     * @param value
     */
    public static void setEnableSoundAlerts(boolean value) {
        setProperty(PREF_ENABLE_SOUND_ALERTS, String.valueOf(value));
    }

    public static boolean isEnableTelephoneSoundAlerts() {
        if (null != getProperty(PREF_ENABLE_TELEPHONE_SOUND_ALERTS)){
            return Boolean.valueOf(getProperty(PREF_ENABLE_TELEPHONE_SOUND_ALERTS)).booleanValue();
        }
        
        return true;
    }

    public static void setEnableTelephoneSoundAlerts(boolean value) {
        setProperty(PREF_ENABLE_TELEPHONE_SOUND_ALERTS, String.valueOf(value));
    }

    public static String getSoundCallerRing() {
        return getSoundPath("soundCallerRing", "callerring");
    }

    public static String getSoundCalleeRing() {
        return getSoundPath(SOUND_CALLEE_RING, "calleering");
    }

    public static String getSoundHangUp() {
        return getSoundPath(SOUND_HANG_UP, "hangup");
    }

    public static String getSoundLeaveCall() {
        return getSoundPath("leaveCall", "exit_tone");
    }

    public static String getSoundJoinCall() {
        return getSoundPath("joinCall", "entry_tone");
    }

    public static String getSoundPause() {
        return getSoundPath(SOUND_PAUSE, "hold");
    }

    public static String getSoundResume() {
        // Pause and resume share the same bundled default, hold.wav.
        return getSoundPath(SOUND_RESUME, "hold");
    }

    public static String getSoundAlert() {
        return getSoundPath(SOUND_ALERT, "alert3");
    }

    public static String getSoundBusy() {
        return getSoundPath("soundBusy", "busy");
    }

    public static void setSoundCalleeRing(String sound) {
    	setProperty(SOUND_CALLEE_RING, sound);
    }

    public static void setSoundCallerRing(String sound) {
    	setProperty("soundCallerRing", sound);
    }

    public static void setSoundHangUp(String sound) {
    	setProperty(SOUND_HANG_UP, sound);
    }
    
    public static void setSoundPause(String sound) {
    	setProperty(SOUND_PAUSE, sound);
    }
    
    public static void setSoundResume(String sound) {
    	setProperty(SOUND_RESUME, sound);
    }
    
    public static void setSoundAlert(String sound) {
    	setProperty(SOUND_ALERT, sound);
    }
    
    public static void setSoundBusy(String sound) {
    	setProperty("soundBusy", sound);
    }

    public static boolean isUseOSS() {
        return false;
    }

	public static boolean isRecordingCompress() {
		// Reads recordingCompress, a different key from the recordCompress used by isCompress and
		// setCompress.
		return Boolean.valueOf(getProperty("recordingCompress"));
	}
	
	public static String getRecordingDirectory() {
		// With no directory stored, recordings default to the user's home directory.
		if (null == getProperty("recordingDirectory")) {
			return System.getProperty("user.home");
		}
		return getProperty("recordingDirectory");
	}

	public static void setRecordingFilePath(String filePath) {
		setProperty("recordingDirectory", filePath);
	}

	public static void setCloseWarning(boolean state) {
		setProperty("closeWarning", String.valueOf(state));
	}

	public static boolean isCloseWarning() {
		return true;
	}

	/**
	 * @param sound preference key of the sound file
	 * @param fileName bundled sound used when the preference is not a valid file
	 * @return the path of the sound file
	 */
	public static String getSoundPath(String sound, String fileName) {
		String soundPath = getProperty(sound);
		// Falls back to the bundled sounds/<fileName>.wav when the preference is missing, blank or
		// not an existing regular file. Example: fileName "hangup" resolves to sounds/hangup.wav.
		if (soundPath == null || (soundPath).trim().length() == 0
				|| !isFileValid(soundPath)) {
			soundPath = OSUtils.getFilePath(TelephonyUIPlugin.getDefault(),
				"sounds" + File.separator + fileName + ".wav");
		}
		return soundPath;
	}

	public static boolean isCompress() {
		return Boolean.valueOf(getProperty("recordCompress"));
	}

	public static void setCompress(boolean isCompressMP3) {
		setProperty("recordCompress", String
				.valueOf(isCompressMP3));
	}

    public static boolean isMeetingServerConfInfoSynchronized() {
        String prop = getProperty("MeetingServerConfInfoSynchronized");
        // Missing or empty means synchronized; only a stored value that parses as false turns it
        // off.
        if (prop == null || prop.length() == 0) {
            return true;
        }

        Boolean result = Boolean.valueOf(prop);
        if (result.booleanValue() == false) {
            return false;
        }
        return true;
    }

    public static void setMeetingServerConfInfoSynchronized(boolean synchronize) {
        setProperty("MeetingServerConfInfoSynchronized", Boolean.toString(synchronize));
    }

    /**
     * @param location -
     *            Location with which the preference is associated
     * @param preferredDeviceName -
     *            Name of the audio device which is preferred as the default for
     *            this location.
     */
    public static void setPreferredDeviceForLocation(String location, String preferredDeviceName) {
        // A null location is ignored, since the location itself is the preference key.
        if (location != null) {
            setProperty(location, preferredDeviceName);
        }
    }

    /**
     * @param location -
     *            Location for which the preference is requested
     * @return Name of the preferred audio device for this location.
     */
    public static String getPreferredDeviceForLocation(String location) {
        return getProperty(location);
    }

    /**
     * Get the preferred video render size. The width is limited to 2/3 of the primary display width
     * rounded down to a multiple of 16, and the height is proportional to the width.
     * The default size is 352x288, and a capture width below 352 is scaled up by at least two.
     * 
     * @return the size of the remote video canvas client area
     */
    public static Point getPreferredVideoClientAreaSize() {
        return getPreferredVideoClientAreaSize(null);
    }

    /**
     * Get the preferred video render size. The width is limited to 2/3 of the primary display width
     * rounded down to a multiple of 16, with the correspondent height. The default size is 352x288,
     * and a capture width below 352 is scaled up by at least two.
     * 
     * @return the size of the remote video canvas client area
     * 
     */
    public static Point getPreferredVideoClientAreaSize(Call call) {
        // Default size used when the capture resolution is unavailable
        Point defaultSize = new Point(352, 288);
        
        // Compare with the size for 2/3 of the primary display (multiple of 16)
        Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
        // Divide before multiplying, then round down to a multiple of 16. Example: a 1920-wide
        // monitor gives 2 * 640 = 1280, which is already a multiple of 16; a 1366-wide one gives 2
        // * 455 = 910, rounded down to 896.
        int displaywidth = 2 * (bounds.width / 3);
        // Make it to multiple of 16
        displaywidth = (displaywidth / 16) * 16;
        int defaultWidth = defaultSize.x;
        int defaultHeight = defaultSize.y;
        
        Point result;
        try {
            // Get the current active capture camera resolution
            VideoResolution res;
            // A video call reads the resolution from its own device controller, so call must be a
            // CallInternal here or the cast throws ClassCastException. Any other call, or null,
            // falls back to the call manager's controller.
            if (null != call && call.isVideoCall()) {
                res = ((CallInternal) call).getAudioVideoDeviceController().getResolution();                
            } else {
                // No video call, so get the current camera resolution from the call manager
                CallManagerInternal callManager = (CallManagerInternal)CallFactory.getInstance().createCallManager();
                res = callManager.getAudioVideoDeviceController().getResolution();
            }
            int width = res.getWidth();
            int height = res.getHeight();

            // Limit the width to 2/3 of the display, or scale small captures up,
            // while keeping the same aspect ratio.
            if (width > displaywidth) {
                height = displaywidth * height / width; // preserve the aspect ratio.
                width = displaywidth;
            } else if (width < defaultWidth) {
                int multiplier = Math.max(2, defaultWidth / width);
                width = width * multiplier;
                height = height * multiplier;
            }

            result = new Point(width, height);
        } catch (TelephonyServiceException e) {
            // Use the default resolution in case of exception
            result = defaultSize;
        }

        return result;
    }

    /**
     * 
     * @param path
     * @return true if the path is a valid file path, false otherwise
     */
    public static boolean isFileValid(String path) {
        File file = new File(path);
        return file.isFile();
    }
    
    // ************ Per account call in info type preferences *****************/
    
    private static void setProperty(String accountId, String name, String value) {
        // Per-account keys have the form accountId:name. Example: account "a1" with the call-in
        // info key becomes "a1:telephonyCallInInfo".
        String key = accountId + ":" + name;
        TelephonyUIPlugin.getDefault().setProperty(key, value);
         
    }
      
    /**
      * @param accountId account the preference belongs to
      * @param name preference key
      * @return the preference value, or null if the name is null
      */
    private static String getProperty(String accountId, String name) {
        String result = null;
         String key = null;
         
        // A null name returns null without touching the plugin. A null accountId still builds a
        // key, starting with "null:".
        if (name != null) {
            key = accountId + ":" + name;
            result = TelephonyUIPlugin.getDefault().getProperty(key);
         }
          
         return result;
    }
    
    public static String getCallInInfo(String accountId) {
        // A missing value reads as an empty string, never null; the other per-account getters
        // below follow the same rule.
        return (getProperty(accountId, Preferences.PREF_TELE_CALLIN_INFO) == null) ? "" : getProperty(accountId, Preferences.PREF_TELE_CALLIN_INFO);
    }
    
    public static void setCallInInfo(String accountId, String callInInfo) {
        setProperty(accountId, Preferences.PREF_TELE_CALLIN_INFO, callInInfo);
    }
    
    public static boolean isCallInInfoEditable(String accountId) {
        // Built the same way as the per-account storage keys, so editability is checked on the
        // exact key that is stored.
        String name = accountId + ":" + Preferences.PREF_TELE_CALLIN_INFO;
        return TelephonyUIPlugin.getDefault().isEditable(name);
    }

    private static final String PREF_TELE_CLIENT_ID = "telephonyClientID";
    private static final String PREF_TELE_CLIENT_PWD = "telephonyClientPassword";
    private static final String PREF_TELE_PASSCODE = "telephonyPasscode";
    private static final String PREF_TELE_PHONE_NUMBER = "telephonyPhoneNumber";
    private static final String PREF_TELE_OPTION = "telephonyOption";

    private static final String PREF_ENABLE_DYNAMIC_CONFERENCE = "enableDynamicConference";

    public static String getClientID(String accountId) {
        return (getProperty(accountId, Preferences.PREF_TELE_CLIENT_ID) == null) ? "" : getProperty(accountId, Preferences.PREF_TELE_CLIENT_ID);
    }
    
    public static void setClientID(String accountId, String clientID) {
        setProperty(accountId, Preferences.PREF_TELE_CLIENT_ID, clientID);
    }
    
    public static void setClientPassword(String accountId, String clientPassword) {
        setProperty(accountId, Preferences.PREF_TELE_CLIENT_PWD, clientPassword);
    }
    
    public static String getClientPassword(String accountId) {
        return (getProperty(accountId, Preferences.PREF_TELE_CLIENT_PWD) == null) ? "" : getProperty(accountId, Preferences.PREF_TELE_CLIENT_PWD);
    }
    
    public static void setPasscode(String accountId, String passcode) {
        setProperty(accountId, Preferences.PREF_TELE_PASSCODE, passcode);
    }
    
    public static String getPasscode(String accountId) {
        return (getProperty(accountId, Preferences.PREF_TELE_PASSCODE) == null) ? "" : getProperty(accountId, Preferences.PREF_TELE_PASSCODE);
    }

    public static boolean isDynamicConferenceEnabled(String accountId){
        // A missing value reads as false.
        return Boolean.valueOf(getProperty(accountId, PREF_ENABLE_DYNAMIC_CONFERENCE));
    }


    public static void enableDynamicConference(String accountId, boolean enableDynamicConference){
        setProperty(accountId, PREF_ENABLE_DYNAMIC_CONFERENCE, String.valueOf(enableDynamicConference));
    }


    public static void setServiceLocation(String accountId, String serviceLocation) {
        setProperty(accountId, Preferences.PREF_TELE_SERVICE_LOC, serviceLocation);
    }
    
    public static String getServiceLocation(String accountId) {
        return (getProperty(accountId, Preferences.PREF_TELE_SERVICE_LOC) == null) ? "" : getProperty(accountId, Preferences.PREF_TELE_SERVICE_LOC);
    }
    
    public static boolean isServiceLocationEditable(String accountId) {
        String name = accountId + ":" + Preferences.PREF_TELE_SERVICE_LOC;
        return TelephonyUIPlugin.getDefault().isEditable(name);
    }
    
    public static void setPhoneNumber(String accountId, String phoneNumber) {
        setProperty(accountId, Preferences.PREF_TELE_PHONE_NUMBER, phoneNumber);
    }
    
    public static String getPhoneNumber(String accountId) {
        return (getProperty(accountId, Preferences.PREF_TELE_PHONE_NUMBER) == null) ? "" : getProperty(accountId, Preferences.PREF_TELE_PHONE_NUMBER);
    }
    
    public static void setOption(int optionIndex, String accountId, String option) {        
        // Only indexes OPTION_FIRST to OPTION_LAST (1 to 4) are accepted, and the index is
        // appended to the key. Example: index 2 stores under telephonyOption2.
        if (optionIndex >= OPTION_FIRST && optionIndex <= OPTION_LAST) {
            setProperty(accountId, Preferences.PREF_TELE_OPTION + optionIndex, option);
        } else {
            String msg = NLS.bind("Invalid option idex specified {0}", optionIndex);
            throw new IllegalArgumentException(msg);
        }
    }
    
    public static String getOption(int optionIndex, String accountId) {
        // Uses the same 1 to 4 range and key form as setOption; outside that range it throws
        // rather than returning an empty string.
        if (optionIndex >= OPTION_FIRST && optionIndex <= OPTION_LAST) {
            return (getProperty(accountId, Preferences.PREF_TELE_OPTION + optionIndex) == null) ? "" : getProperty(accountId, Preferences.PREF_TELE_OPTION + optionIndex);
        } else {
            String msg = NLS.bind("Invalid option idex specified {0}", optionIndex);
            throw new IllegalArgumentException(msg);
        }
    }
    
    public static void setManualDialCallInInfo(String accountId) {
        // A single global key that holds the account id, not a per-account key.
        setProperty("manualDialCallInInfo", accountId);
    }
    
    public static String getManualDialCallInInfo() {
        return (getProperty("manualDialCallInInfo") == null) ? "" : getProperty("manualDialCallInInfo");
    }
    
    /**
     * @param currentDevice
     */
    public static void setCameraDevice(String currentDevice) {
        setProperty(PREF_CAMERA_DEVICE, currentDevice);
    }

    public static int getVideoBitrate() {
        String prop = getProperty(PREF_VIDEO_BITRATE);
        if (prop == null || prop.length() == 0) {
            return 0;
        }
        // An empty or missing value means 0; any other text that is not an integer throws
        // NumberFormatException.
        return Integer.parseInt(prop);
    }

    public static String getCameraDevice() {
        String prop = getProperty(PREF_CAMERA_DEVICE);
        // An empty stored name is treated the same as no camera chosen and returns null.
        if (prop == null || prop.length() == 0) {
            return null;
        }
        return prop;
    }

    public static void setVideoBitrate(int videoBitrate) {
        setProperty(PREF_VIDEO_BITRATE, Integer.toString(videoBitrate));
    }

    /**
     * @return the command for restarting PulseAudio
     */
    public static String getRestartPulseaudioCommand() {
        String result = DEFAULT_RESTART_PULSEAUDIO_COMMAND;
        // Off Linux the default command is returned without reading the preference. On Linux a
        // stored value, even an empty one, always wins over the distribution check.
        if (OSUtils.isLinux()) {
            result = getProperty(PREF_RESTART_PULSEAUDIO_COMMAND);
            if (result == null) {
                // pulse audio command for UBUNTU is specific to
                // distribution and version.
                LinuxInfo info = LinuxInfo.getInstance();
                // Ubuntu 8.04 and earlier get the old daemon-style command; every other
                // distribution and version gets the newer default.
                if (info.getDistribution() == LinuxInfo.Distribution.UBUNTU && info.getVersion() <= 8.04) {
                    // older Ubuntu releases use the old command
                    result = DEFAULT_RESTART_PULSEAUDIO_COMMAND_OLD; 
                } else {
                    result = DEFAULT_RESTART_PULSEAUDIO_COMMAND;
                }
            }
        }
        return result;
    }

    /**
     * @return a boolean which enables or disable the PulseAudio restart button.
     */
    public static boolean getEnablePulseAudioRestartButton() {
        boolean result = DEFAULT_ENABLE_RESTART_PULSEAUDIO_BUTTON;
        // Off Linux the button is always disabled, whatever is stored.
        if (OSUtils.isLinux()) {
            String res = getProperty(PREF_ENABLE_RESTART_PULSEAUDIO_BUTTON);
            if (res == null) {
                result = Preferences.DEFAULT_ENABLE_RESTART_PULSEAUDIO_BUTTON;
            } else {
                try {
                    // Boolean.valueOf(String) does not throw, so any text other than "true", in
                    // any case, yields false.
                    result = Boolean.valueOf(res);       
                } catch (Exception e) {
                    result = Preferences.DEFAULT_ENABLE_RESTART_PULSEAUDIO_BUTTON;
                }
            }
        }
        return result;
    }

    public static boolean getEnableVideoStatistics() {
        // A missing value reads as false.
        return Boolean.parseBoolean(getProperty(PREF_VIDEO_STATISTICS_ENABLED));
    }

    public static int getVideoPerformanceLevel() {
        int level = 0;
        try {
            AudioVideoDeviceController avdc = 
                TelephonyCallHandler.getAudioVideoDeviceController();
            if (avdc != null) {
                // The feature value is unboxed as an Integer; a null or non-Integer result throws,
                // which the catch turns into level 0.
                level = (Integer) avdc.getFeature("videoPerformanceLevel");
            }
        } catch (Exception e) {
            // Do nothing, just return 0 as the default level
        }
        return level;
    }

    /**
     * Does nothing when there is no device controller, and any failure while setting is swallowed,
     * so the caller gets no sign the level was not applied.
     */
    public static void setVideoPerformanceLevel(int level) {
        try {
            AudioVideoDeviceController avdc = 
                TelephonyCallHandler.getAudioVideoDeviceController();
            if (avdc != null) {
                avdc.setFeature("videoPerformanceLevel", level);
            }
        } catch (Exception e) {
           // Do nothing
        }
    }
    
    /**
     * Returns true if the media quality service provider is enabled
     * 
     * @return
     */
    public static boolean enableMediaQualityServiceProvider() {
      // A missing value reads as false.
      return Boolean.parseBoolean(getProperty(PREF_ENABLE_MEDIA_QUALITY_SERVICE_PROVIDER));
    }

    /**
     * @return the serviceProviderId, if there has been one given. Otherwise, returns null
     */
    public static String getCallActionProviderId() {
        return getProperty(PREF_CALL_ACTION_PROVIDER_ID);
    }

    /**
     * Sets the serviceProviderId that should display the Actions for a Call. 
     * 
     * @param serviceProviderId
     */
    public static void setCallActionProviderId(String serviceProviderId) {
        setProperty(PREF_CALL_ACTION_PROVIDER_ID, serviceProviderId);
    }    
    
    /**
     * @return the serviceProviderId, if there has been one given. Otherwise, returns null
     */
    public static String getVideoCallActionProviderId() {
        return getProperty(PREF_VIDEO_CALL_ACTION_PROVIDER_ID);
    }

    /**
     * Sets the serviceProviderId that should display the Actions for a video Call. 
     * 
     * @param serviceProviderId
     */
    public static void setVideoCallActionProviderId(String serviceProviderId) {
        setProperty(PREF_VIDEO_CALL_ACTION_PROVIDER_ID, serviceProviderId);
    }    
    
    /**
     * Returns true if the sevice provider id for the call action is editable
     * @return
     */
    public static boolean isCallActionProviderEditable() {
        return isEditable(PREF_CALL_ACTION_PROVIDER_ID);
    }

    /**
     * Returns true if the video service provider id is editable
     * @return
     */
    public static boolean isVideoActionProviderEditable() {
        return isEditable(PREF_VIDEO_CALL_ACTION_PROVIDER_ID);
    }
    
    /**
     * 
     * @return the timeout that should be used for the start video request 
     */
    public static long getStartVideoRequestTimeOut() {
        // No default: a missing value makes Long.parseLong throw NumberFormatException, and so
        // does any text that is not a plain long.
        return Long.parseLong(getProperty(START_VIDEO_REQUEST_TIMEOUT));
    }

    /**
     * The room name itself is used as the preference key, with the provider name stored as its
     * value.
     */
    static void setVmRoomName(String name, String serviceProviderName) {
        setProperty(name, serviceProviderName);
        
        // Save the preferences before notifying the provisioning manager
        TelephonyUIPlugin.getDefault().savePluginPreferences();
        
        VMProvisioningManager.getInstance().addPreferredVMRoom(name, serviceProviderName);
    }

    static void setVMRoomId(String id, String serviceProviderID) {
        setProperty(id, serviceProviderID);        
        
        // Save the preferences before notifying the provisioning manager
        TelephonyUIPlugin.getDefault().savePluginPreferences();
        VMProvisioningManager.getInstance().addPreferredVMRoom(id, serviceProviderID);
    }

    public static String getVMRoomId(String name) {
        return getProperty(name);
    }

    public static String getHost(String name) {
        return getProperty(name);
    }

    /**
     * Returns the limit on the number of characters in a manual service provider's title
     * for display purposes.
     * @return the limit
     */
    public static int getManualServiceProviderCharLengthTitle() {
        String sUserLimit;
        int nUserLimit;
        int defaultLimit = 500;

        sUserLimit  = getProperty(MANUAL_SERVICE_PROVIDER_CHAR_LENGTH_TITLE_LIMIT);
        if (null != sUserLimit){
            // A stored value that is not an integer throws NumberFormatException instead of
            // falling back to the 500 default.
            nUserLimit = Integer.parseInt(sUserLimit);
            return nUserLimit;
        }
        else {
            return defaultLimit;
        }
    }


    /**
     * Returns the limit on the number of characters in a manual service provider's
     * description for display purposes.
     * @return the limit
     */
    public static int getManualServiceProviderCharLengthDescription() {
        String sUserLimit;
        int nUserLimit;
        int defaultLimit = 2500;

        sUserLimit = getProperty(MANUAL_SERVICE_PROVIDER_CHAR_LENGTH_DESC_LIMIT);

        if (null != sUserLimit) {
            // A stored value that is not an integer throws NumberFormatException instead of
            // falling back to the 2500 default.
            nUserLimit = Integer.parseInt(sUserLimit);
            return nUserLimit;
        }
        else {
            return defaultLimit;
        }
    }
}
