/*
 * Dispatches alert-related message events: alert requests, alert-configuration requests, mute and
 * unmute toggles, and audio-player availability. An alert request first looks for per-application
 * settings, taken from an AlertInfo key or from event properties. When found, the AlertInfo
 * overrides are applied and a factory-built window is shown. Otherwise a freshly built global
 * settings object drives an ICTAlertWindow, with preview, status and alert-type adjustments. The
 * bPlayAlertSound flag, flipped by the mute events, gates only sound playback and never whether a
 * window appears. setDefaultPrefs resolves a default sound file and then writes the bubble and
 * per-event preference values.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.magiccarpet.MagicCarpet;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.util.AudioManager;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;
import com.ibm.rcp.realtime.alerts.AlertWindow;
import com.ibm.rcp.realtime.alerts.ui.AlertWindowFactory;

import java.io.File;
import java.util.Date;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferenceStore;

public class AlertManagerEventHandler extends MessageEventGuiAdapter {

	final static Logger logger = Logger.getLogger(AlertManagerEventHandler.class.getPackage().getName());


	protected void registerEvents() {
	}


	/**
	 * If set to false, alerts shown after the setting set to false will be silent.
	 * Alert bubbles are still displayed.
	 * Sounds will be enabled again if alert happens after the setting is true.  
	 */
	protected boolean bPlayAlertSound = true;


	public boolean isBPlayAlertSound() {
		return bPlayAlertSound;
	}


	public void setBPlayAlertSound(boolean bPlayAlertSound) {
		this.bPlayAlertSound = bPlayAlertSound;
	}


	/**
	 * The two if-chains are independent. The first picks alert, configure or mute. The second is
	 * always checked afterwards, so unmute and audio-availability events match whatever the first
	 * chain did. Mute and unmute are matched by code string, while the others are matched by code
	 * constant.
	 */
	public void guiHandleMessageEvent(MessageEvent event) 
	{
		if ( event.getMessageEventCode().equals(MessageEventConstants.AlertUser)  ) {
			handleAlertUser(event);
		} else if(event.getMessageEventCode().equals(MessageEventConstants.ConfigureAlerts)) {
			handleConfigureAlerts(event);
		} else if(event.getMessageEventCodeString().equals("/alerts/muted")) {
			setBPlayAlertSound(false);
		}

		if(event.getMessageEventCodeString().equals("/alerts/unmuted")) {
			setBPlayAlertSound(true);
		} else if(event.getMessageEventCode().equals(MessageEventConstants.GipsAudioPlayerAvailable)) {
			handleGipsAudioAvailable(event);
		}
	}


	/**
	 * Builds a settings object for the key in the event and opens an ICTAlertManager on it. The
	 * manager is labelled with the event's scopetext, or a fallback message when scopetext is
	 * absent. A missing key is resolved inside getAlertSettingsData.
	 */
	private void handleConfigureAlerts(MessageEvent event) {
		String current_settings_key = null;
		String message = null;
		current_settings_key = (String) event.getProperty("alert_settings_key");
		message = (String) event.getProperty("scopetext"); 
		if(message==null) {
			message = Messages.alertmanager_no_description_for_scope;
		}
		MagicCarpet.debugTrace("settings for ["+current_settings_key+"]");
		ICTAlertSettingsData settings = getAlertSettingsData(current_settings_key,true);
		ICTAlertManager alert = new ICTAlertManager(ICTAlertManagerPlugIn.getInstance(), 
				settings,
				AlertManagerPlugin.getDefault().getBundle().getSymbolicName(),
				AlertManagerPlugin.getDefault().getImageIcon());
		alert.setScopeText(message);
		alert.setActive();

	}


	/**
	 * Creates a new settings object on every call. A null key becomes the fixed key that
	 * handleAlertUser also uses for its global settings, so a configure request without a key
	 * works on those settings.
	 */
	private ICTAlertSettingsData getAlertSettingsData(String current_settings_key, boolean inParentChain) 
	{
		if(current_settings_key==null) {
			current_settings_key="8D4E2944DDA2A6";
		}
		ICTAlertSettingsData settings = new ICTAlertSettingsData(current_settings_key);
		return settings;
	}


	/**
	 * Does nothing if either argument is null. With override set, the AlertInfo replaces duration,
	 * close, bring-to-front and flash. Its sound flag and file replace the user's only when the
	 * user had sound on, so override alone cannot turn on a sound the user turned off. The
	 * /app/alertmewhen settings take the AlertInfo sound flag whether or not override is set.
	 */
	private void applyInfoToSettings(AlertSettingsData currentSettings, AlertInfo alertInfo) {
		if( currentSettings!=null && alertInfo!=null ) {
			if( alertInfo.getOverrideUserSettings() == true ) {
				// if no alert SOUND was intended - then do not override - otherwise we override settings settings
				if( currentSettings.getPlaySound() == true ) {
					currentSettings.setPlaySound(alertInfo.getPlaySound());
					currentSettings.setAlertSoundFile(alertInfo.getAltSoundFile());
				}
				currentSettings.setAlertDuration(alertInfo.getDuring());
				currentSettings.setCloseAlerts(alertInfo.isCloseAlerts());
				currentSettings.setBringToFront(alertInfo.getBringToFront());
				currentSettings.setFlashWindow(alertInfo.getFlashWindow());
			}
			if("/app/alertmewhen".equalsIgnoreCase(currentSettings.getKey()) ) {
				currentSettings.setPlaySound(alertInfo.getPlaySound());
			}
		}
	}


	/**
	 * Returns AlertSettingsData. It may returns NULL
	 */
	private AlertSettingsData getSettingsData(MessageEvent event) 
	{
		// A single key takes precedence, and the array key is consulted only when the single key
		// is absent. With neither key present, the plugin lookup receives null. The null result
		// then sends handleAlertUser down the global-settings path.
		String sParamAlertSettingsKey = (String) event.getProperty("alert_settings_key");
		if (sParamAlertSettingsKey==null) {
			// check for AlertsSettingsArray
			String [] aParamAlertSettingsArrayKey = (String []) event.getProperty("alert_settings_array_key");
			if (aParamAlertSettingsArrayKey!=null) {
				return AlertManagerPlugin.getDefault().getAlertSettings(aParamAlertSettingsArrayKey);
			}
		}
		return AlertManagerPlugin.getDefault().getAlertSettings(sParamAlertSettingsKey);
	}

	private void handleAlertUser(MessageEvent event) 
	{
		// Built before any branch because both paths read it. The per-app path uses it for a
		// fallback sound file, and the global path uses it for window type, preview edits and
		// sound.
		ICTAlertSettingsData globals = getAlertSettingsData("8D4E2944DDA2A6",false);
		AlertSettingsData settings = null;
		AlertInfo alertInfo = (AlertInfo) event.getProperty("alert_info_key");

		if( alertInfo!=null && alertInfo.getKey()!=null ) {
			//we are provided with just a key to work from - get the settings using that
			settings = AlertManagerPlugin.getDefault().getAlertSettings(alertInfo.getKey());
		} else {
			//otherwise we get the settings for this plugin
			settings = getSettingsData(event);
		}

		// apply data passed in via the AlertInfo object to the current settings
		applyInfoToSettings(settings, alertInfo);

		// The per-app path returns at its end. The disabled-type, status and empty-message checks
		// below therefore apply only when no settings were found.
		if(settings!=null) {
			// if we have 'old' style settings
			DateFormat dateFormat = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM);
			Date date = new Date();
			// Appends the time of day, in medium style through the localized timestamp pattern, to
			// the title. The caller's AlertInfo object is modified.
			alertInfo.setTitle(alertInfo.getTitle() + com.ibm.collaboration.realtime.alertmanager.strings.Messages.bind(com.ibm.collaboration.realtime.alertmanager.strings.Messages.timestamp,dateFormat.format(date)));
			AlertSettingsData currentSettings = settings;
			AlertWindow aw = AlertWindowFactory.createAlertWindow(settings);
			aw.setAlertData(alertInfo);
			aw.setAlertSettingsData(currentSettings);

			// Only this window class accepts the AlertInfo controller.
			if (aw instanceof ICTAlertWindow) {
				((ICTAlertWindow) aw).setAlertController(alertInfo.getAlertController());
			}
			
			
			// The window is shown before the mute check, so muting silences alerts but still
			// displays them.
			aw.alert();

			if(isBPlayAlertSound()) {
				// A per-app settings object without its own sound file falls back to the global
				// sound file.
				if(currentSettings.getAlertSoundFile()==null) {
					currentSettings.setAlertSoundFile(globals.getSoundFile());
				}
				//if an overriding expectation has been set dont use the settings.Otherwise allow overriding of settings with apps provided ones	
				String soundFile=alertInfo.getAltSoundFile();
				// An alternate file, when the app did not ask for the default sound, is played
				// directly by path. The return then skips the settings-based sound. Example:
				// playSound true, selectDefaultSound false, alt file x.wav plays only x.wav.
				if(alertInfo.getPlaySound()== true && alertInfo.getSelectDefaultSound()==false && soundFile!=null) {
					//if you have selected a sound play
					AlertManagerPlugin.getDefault().playManualSoundPath(soundFile);
					return;
				}
				if(alertInfo.getPlaySound()==true) {
					AlertManagerPlugin.getDefault().playAlertSound(currentSettings);
				}
			}
			return;
		}
		// A global window type of "disabled" suppresses the alert completely, before preview
		// handling is reached.
		if(globals.getAlertWindowType().equals("disabled"))
		{
			MagicCarpet.debugTrace("Alerts disabled for: ["+globals.getPluginKey()+"]");
			return;
		}
		Person localPerson = null;
		// if we cannot find the local user's person object, just go on - only affects the status check below
		try { 
			CommunityService cs = (CommunityService) ServiceHub.getService(CommunityService.SERVICE_TYPE);
			PeopleService ps = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
			Community c = cs.getDefaultCommunity();
			localPerson = ps.getPerson(c.getUserId(), c.getId());
		} catch (Throwable t) {
			//ignore
		}
		// local user has status 3, the alert is not of type 0 and we are not previewing - then don't interrupt
		if((localPerson != null) && (localPerson.getStatus() == 3) && (alertInfo.getAlertType() != 0) && !alertInfo.isPreview() ) {
			// When the local status is 3, only preview alerts and type-0 alerts get past this
			// point. Other types end here, without a window or a sound.
			return;
		}
		// Preview values are written into the globals object created for this call.
		if(alertInfo.isPreview()) {
			//we are in the preview mode
			globals.setIsPreview(true);
			if(alertInfo.getHighlightColor()!=null) {
				globals.setAlertHighlightColor(alertInfo.getHighlightColor());
			}

			// Appearance 1 sets the standard window plus the taskbar and front options, and
			// appearance 2 sets lessObtrusive. Any other value keeps the loaded window type.
			if(alertInfo.getPreviewBubbleAppearance()==1) {
				//we only want to set the these options if using the "more obtrusive style"
				globals.setAlertWindowType("standard");
				globals.setFlashTaskbar(alertInfo.getPreviewFlashTaskbar());
				globals.setBringWindowToFront(alertInfo.getPreviewBringWindowToFront());
			} else if(alertInfo.getPreviewBubbleAppearance()==2) {
				//switch the alert window type to the less obtrusive style
				globals.setAlertWindowType("lessObtrusive");
			}
			if(alertInfo.getPreviewSlideEffect()) {
				globals.setAlertTransitionEffect("slide");
			} else {
				globals.setAlertTransitionEffect("none");
			}
			// Auto-close on takes the preview delay as the duration. Off leaves the duration
			// unchanged.
			if(alertInfo.getPreviewAutoClose()) {
				globals.setAlertAutoClose(true);
				globals.setAlertDuration(alertInfo.getPreviewCloseDelay());
			} else {
				globals.setAlertAutoClose(false);
			}


			globals.setAlertEdgePadding(alertInfo.getPreviewEdgePadding());
			globals.setAlertHeight(alertInfo.getPreviewHeight());
			globals.setAlertWidth(alertInfo.getPreviewWidth());
			globals.setAlertCorner(alertInfo.getPreviewCorner());
		}
		ICTAlertData data = new ICTAlertData(alertInfo.getTitle(),alertInfo.getMessage(), globals);
		// nothing is shown for an empty message
		if (data.getMessage() == null || "".equals(data.getMessage())) {
			return;
		}
		data.setSenderId(alertInfo.getSenderId());
		data.setSubjectBarLabel(alertInfo.getSubjectBarLabel());
		data.setSubjectBarText(alertInfo.getSubjectBarText());

		// Type 2 never auto-closes and gets a fixed size of 200 high by 300 wide.
		if(alertInfo.getAlertType() == 2) {
			// do not auto close
            data.settings.setAlertAutoClose(false);
            
            // resize
			data.settings.setAlertHeight(200);
			data.settings.setAlertWidth(300);
		}
		// Types 3 and 4 stay open until closed but keep their configured size.
		if((alertInfo.getAlertType() == 3) || (alertInfo.getAlertType() == 4)) {
            data.settings.setAlertAutoClose(false);
		}

		// Every branch builds and shows the same window class with the same data and controller.
		if( globals.getShowAlertBubble() ) { 
			ICTAlertWindow theAlertWindow = new ICTAlertWindow( data, alertInfo.getAlertController() );
			theAlertWindow.alert();
		} else if( globals.getFlashTaskbar() ) {
			// TODO - implement alert that flashes taskbar
			ICTAlertWindow theAlertWindow = new ICTAlertWindow( data, alertInfo.getAlertController() );
			theAlertWindow.alert();
		} else {
			ICTAlertWindow theAlertWindow = new ICTAlertWindow( data, alertInfo.getAlertController() );
			theAlertWindow.alert();
		}

		// When muted, the method stops here, after the window has already been shown.
		if(!isBPlayAlertSound()) return;	
		String sAlertSound = null;
		// Only a global sound preference yields a file, with an empty name becoming alert.wav.
		// Without that preference sAlertSound stays null.
		if( globals.getAlertPlaySound() ) {
			sAlertSound = globals.getSoundFile();
			if ( sAlertSound == null || sAlertSound.compareToIgnoreCase("")==0) {
				sAlertSound = "alert.wav"; 
			}
		}
		// Only type 0 lets the AlertInfo decide. Its alternate file wins, an empty choice becomes
		// audio/alert.wav, and playSound false silences even an enabled global sound. Example:
		// global sound off, type 0, playSound true and no alt file gives audio/alert.wav.
		if (alertInfo.getAlertType()==0) {
			if(alertInfo.getPlaySound()) {
				if(alertInfo.getAltSoundFile()!=null) {
					sAlertSound = alertInfo.getAltSoundFile();
				} else if(sAlertSound==null || sAlertSound.compareToIgnoreCase("")==0) {
					sAlertSound = "audio/alert.wav"; 
				}
			} else {
				sAlertSound = null;
			}
		}

		// For types other than 0, no sound plays when global sound is off.
		if (sAlertSound == null) { 
			return;
		}
		AlertManagerPlugin.getDefault().playAlertSound(sAlertSound);
	}


	/**
	 * Only the corner is written with setDefault. Every other key uses setValue, so calling this
	 * replaces stored current values with the ones below.
	 */
	public void setDefaultPrefs(IPreferenceStore prefStore) {
		if ( prefStore == null ) return;

		// Corner to show window
		prefStore.setDefault("pref_alertbubble_window_corner", "SE");

		// Window height = in pixels
		prefStore.setValue("pref_alertbubble_window_height", 175);

		// Window width = in pixels
		prefStore.setValue("pref_alertbubble_window_width", 250);

		// Edge padding in pixels
		prefStore.setValue("pref_alertbubble_window_edge_padding", 10);

		// Concise alert bubble:
		prefStore.setValue("pref_alertbubble_show", "less");

		// Close alert bubbles automatically
		prefStore.setValue("pref_alertbubble_close_alerts", true);

		// close alert bubbles automatically after x seconds
		prefStore.setValue("pref_alertbubble_close_alerts_delay", "10");

		// Do not show highlight
		prefStore.setValue("pref_alertbubble_show_highlight", false);

		// Do not show alert with animation (false means 'animate')
		prefStore.setValue("pref_alertbubble_no_window_animation", false);

		// Animate slide alert bubble
		prefStore.setValue("pref_alertbubble_animate_slide_effect", true);

		// Allow snooze button
		prefStore.setValue("pref_alertbubble_allow_snooze", true);

		// duration for snoozing the alert
		prefStore.setValue("pref_alertbubble_snooze_duration", "10");

		// Do not flash the taskbar
		prefStore.setValue("pref_alertbubble_flash_taskbar", false);

		// Bring the window to front
		prefStore.setValue("pref_alertbubble_bring_window_to_front", true);

		String absoluteFn = null;
		// The current event-0 sound file is read before being rewritten below. A previously chosen
		// file is therefore resolved and reused as the sound for events 0-7 and 10.
		String defaultFn = AlertManagerPlugin.getDefault().getPref("pref_event_0_soundfile");

		// There are three cases. A non-empty relative name not starting with audio is placed under
		// user.home, with a separator added only if it lacks one. An empty or null name becomes
		// audio/alert.wav. A name starting with audio is placed under the install path. An
		// absolute name leaves absoluteFn null and is passed on unchanged.
		if (defaultFn !=null && !defaultFn.equals("") && !defaultFn.startsWith("audio")) {
			File f = new File(defaultFn);
			if(!f.isAbsolute()) {
				if(defaultFn.startsWith(File.separator)) {
					// if does start with file separator
					absoluteFn = System.getProperty("user.home") + defaultFn;
				} else {
					absoluteFn = System.getProperty("user.home") + File.separator + defaultFn;
				}
			}
		} else if (defaultFn ==null || defaultFn.equals("")) {
			defaultFn = "audio"+File.separator+"alert.wav";
		} else if(defaultFn!=null&& defaultFn.startsWith("audio")){
			absoluteFn = OSUtils.getInstallPath() + File.separator + defaultFn;
		}

		// A candidate path is kept only if the file exists and is readable. Otherwise it falls
		// back to the getFilePath lookup below.
		if (absoluteFn!=null) {
			// not yet confirmed
			File f = new File(absoluteFn);
			if (!f.exists() || !f.canRead()) {
				absoluteFn = null;
			}
		}

		if (absoluteFn!=null ) {
			defaultFn = absoluteFn;
		} else {
			// This covers absolute names, the default audio/alert.wav, and candidates that failed
			// the check, all resolved through OSUtils against the plugin.
			defaultFn = OSUtils.getFilePath(AlertManagerPlugin.getDefault(), defaultFn);
		}

		// Default preference for global Alerts settings = ALL ACTIVE (true)
		prefStore.setValue("pref_event_0_playsound", true);
    		prefStore.setValue("pref_event_0_playsound_response", true);
    		prefStore.setValue("pref_event_1_playsound", true);
    		prefStore.setValue("pref_event_1_playsound_response", true);
    		prefStore.setValue("pref_event_2_playsound", true);
    		prefStore.setValue("pref_event_10_playsound", true);
    		prefStore.setValue("pref_event_3_playsound", true);
    		prefStore.setValue("pref_event_4_playsound", true);
    		prefStore.setValue("pref_event_5_playsound", true);
    		prefStore.setValue("pref_event_6_playsound", true);
    		prefStore.setValue("pref_event_7_playsound", true);
    		// Event 8 is the only event defaulting to no sound, and its sound file is set to an
    		// empty string below.
    		prefStore.setValue("pref_event_8_playsound", false);
    		prefStore.setValue("pref_event_0_soundfile", defaultFn);
    		prefStore.setValue("pref_event_1_soundfile", defaultFn);
    		prefStore.setValue("pref_event_2_soundfile", defaultFn);
    		prefStore.setValue("pref_event_10_soundfile", defaultFn);
    		prefStore.setValue("pref_event_3_soundfile", defaultFn);
    		prefStore.setValue("pref_event_4_soundfile", defaultFn);
    		prefStore.setValue("pref_event_5_soundfile", defaultFn);
    		prefStore.setValue("pref_event_6_soundfile", defaultFn);
    		prefStore.setValue("pref_event_7_soundfile", defaultFn);
    		prefStore.setValue("pref_event_8_soundfile", "");

		// Default preference for global Alerts settings = SHOW ALERT (Option 1 = true)
		prefStore.setValue("pref_event_0_option_1", true);
    		prefStore.setValue("pref_event_0_option_2", true);
    		prefStore.setValue("pref_event_0_option_3", false);
    		prefStore.setValue("pref_event_0_option_4", true);
    		prefStore.setValue("pref_event_0_option_5", true);
    		prefStore.setValue("pref_event_0_option_6", false);
    		prefStore.setValue("pref_event_1_option_1", true);
    		prefStore.setValue("pref_event_1_option_2", true);
    		prefStore.setValue("pref_event_1_option_4", true);
    		prefStore.setValue("pref_event_1_option_5", true);
    		prefStore.setValue("pref_event_1_option_6", false);
    		prefStore.setValue("pref_event_2_option_1", true);
    		prefStore.setValue("pref_event_2_option_2", true);
    		prefStore.setValue("pref_event_2_option_3", false );
    		prefStore.setValue("pref_event_3_option_1", true);
    		prefStore.setValue("pref_event_3_option_2", true);
    		prefStore.setValue("pref_event_3_option_3", false );
    		prefStore.setValue("pref_event_4_option_1", true);
    		prefStore.setValue("pref_event_4_option_2", true);
    		prefStore.setValue("pref_event_4_option_3", false);
    		prefStore.setValue("pref_event_5_option_1", true);
    		prefStore.setValue("pref_event_5_option_2", true);
    		prefStore.setValue("pref_event_5_option_3", false );
    		prefStore.setValue("pref_event_6_option_1", true);
    		prefStore.setValue("pref_event_6_option_2", true);
    		prefStore.setValue("pref_event_6_option_3", false );
    		prefStore.setValue("pref_event_7_option_1", true);
    		prefStore.setValue("pref_event_7_option_2", true);
    		prefStore.setValue("pref_event_7_option_3", false );
    		prefStore.setValue("pref_event_8_option_1", false);
    		prefStore.setValue("pref_event_8_option_2", false);
    		prefStore.setValue("pref_event_8_option_3", false );

		// SAVED_SETTINGS preferences
		prefStore.setValue("pref_alertbubble_saved_settings_available","true");

	}

	/**
	 * A missing property leaves the audio setting unchanged. Any text other than "true" (case
	 * ignored) sets it to false, per Boolean.parseBoolean.
	 */
	private void handleGipsAudioAvailable(MessageEvent event) {
		String sAudioAvailable = (String)event.getProperty("gipsAudioPlayerAvailable");
		if(sAudioAvailable!=null) {
			AudioManager.setGIPSAudioPlayerAvailable(Boolean.parseBoolean(sAudioAvailable));
		}
		
	}
}
