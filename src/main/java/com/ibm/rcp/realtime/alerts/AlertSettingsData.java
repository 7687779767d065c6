package com.ibm.rcp.realtime.alerts;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.ui.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;

/**
 * Settings used to display an alert
 */
public class AlertSettingsData {
	/**
	 * Logs settings that could not be changed because they are locked.
	 */
	private static final Logger logger = Logger.getLogger(AlertSettingsData.class.getPackage().getName());

    /**
     * Same keys and values as AlertSettingsDataConstants; any change must be made in both places.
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
	public static final String ALERT_SOUND_FILE_DEFAULT = "alert.wav"; //$NON-NLS-1$
	public static final String ALERT_TRANSITION_EFFECT_KEY = "animate"; //$NON-NLS-1$
	public static final String ALERT_TRANSITION_EFFECT_VALUE_NONE = "none"; //$NON-NLS-1$
	public static final String ALERT_TRANSITION_EFFECT_VALUE_SLIDE = "slide"; //$NON-NLS-1$
	public static final String ALERT_TRANSITION_EFFECT_VALUE_FADE = "fade"; //$NON-NLS-1$
	public static final String ALERT_CORNER_KEY = "corner"; //$NON-NLS-1$
	public static final String ALERT_CORNER_VALUE_NE = "NE"; //$NON-NLS-1$
	public static final String ALERT_CORNER_VALUE_NW = "NW"; //$NON-NLS-1$
	public static final String ALERT_CORNER_VALUE_SW = "SW"; //$NON-NLS-1$
	public static final String ALERT_CORNER_VALUE_SE = "SE"; //$NON-NLS-1$
	public static final String ALERT_WINDOW_TYPE_KEY = "windowType"; //$NON-NLS-1$
	public static final String ALERT_WINDOW_TYPE_STANDARD = "standard"; //$NON-NLS-1$
	public static final String ALERT_WINDOW_TYPE_LESS_INTRUSIVE = "lessObtrusive"; //$NON-NLS-1$
	public static final String ALERT_WINDOW_TYPE_DISABLED = "disabled"; //$NON-NLS-1$
	public static final String ALERT_SNOOZE_KEY = "snooze"; //$NON-NLS-1$
	public static final String ALERT_SNOOZE_VALUE_ENABLED = "true"; //$NON-NLS-1$
	public static final String ALERT_SNOOZE_VALUE_DISABLED = "false"; //$NON-NLS-1$
	public static final String ALERT_SNOOZE_DURATION_KEY = "snoozeDuration"; //$NON-NLS-1$
	public static final String ALERT_SNOOZE_STARTED = "snoozeStarted"; //$NON-NLS-1$
	
    private String settingsKey = null;
    private String settingsLabel = null;
    private int width;
    private int height;
    private int padding;  
    private int duration;
    /**
     * Only kept when there is no preference store, because the constructors overwrite it from
     * preferences.
     */
    private String animationStyle = ALERT_TRANSITION_EFFECT_VALUE_SLIDE;
    private String corner;
    private String windowType;
    /**
     * The default sound path is relative: "audio/" plus ALERT_SOUND_FILE_DEFAULT gives
     * "audio/alert.wav".
     */
    private String soundFile = "audio/"+AlertSettingsData.ALERT_SOUND_FILE_DEFAULT; //$NON-NLS-1$
    /**
     * playSound and soundFile are not read from preferences and have no lock check in their
     * setters.
     */
    private boolean playSound = true;
    private boolean bringToFront;
    private boolean flashWindow;
    private boolean closeAlerts;
    private String alertUIClass = null;
    private String alertUIParentBundle = null;
    
    /**
     * Creates settings initialized from the plugin preferences, associated with the given key
     */
    public AlertSettingsData(String key) {
    	// The same preference keys are used by the setters' isEditable checks, so the two must be
    	// renamed together.
    	Preferences store = AlertManagerPlugin.getDefault().getPluginPreferences();
    	if(store != null) {
			this.width = store.getInt("pref_alertbubble_window_width"); //$NON-NLS-1$
			this.height = store.getInt("pref_alertbubble_window_height"); //$NON-NLS-1$
			this.padding = store.getInt("pref_alertbubble_window_edge_padding"); //$NON-NLS-1$
			this.duration = store.getInt("pref_alertbubble_close_alerts_delay"); //$NON-NLS-1$
			this.corner = store.getString("pref_alertbubble_window_corner"); //$NON-NLS-1$
			this.windowType = store.getString("pref_alertbubble_show"); //$NON-NLS-1$
			this.bringToFront = store.getBoolean("pref_alertbubble_bring_window_to_front"); //$NON-NLS-1$
			this.flashWindow = store.getBoolean("pref_alertbubble_flash_taskbar"); //$NON-NLS-1$
			this.closeAlerts = store.getBoolean("pref_alertbubble_close_alerts"); //$NON-NLS-1$
			this.animationStyle = store.getString("pref_alertbubble_animation"); //$NON-NLS-1$
    	}
    	this.settingsKey = key;
    }
    
    /**
     * Same as the keyed constructor but leaves the key null; clone() relies on this form.
     */
    public AlertSettingsData() {
    	Preferences store = AlertManagerPlugin.getDefault().getPluginPreferences();
    	if(store != null) {
			this.width = store.getInt("pref_alertbubble_window_width"); //$NON-NLS-1$
			this.height = store.getInt("pref_alertbubble_window_height"); //$NON-NLS-1$
			this.padding = store.getInt("pref_alertbubble_window_edge_padding"); //$NON-NLS-1$
			this.duration = store.getInt("pref_alertbubble_close_alerts_delay"); //$NON-NLS-1$
			this.corner = store.getString("pref_alertbubble_window_corner"); //$NON-NLS-1$
			this.windowType = store.getString("pref_alertbubble_show"); //$NON-NLS-1$
			this.bringToFront = store.getBoolean("pref_alertbubble_bring_window_to_front"); //$NON-NLS-1$
			this.flashWindow = store.getBoolean("pref_alertbubble_flash_taskbar"); //$NON-NLS-1$
			this.closeAlerts = store.getBoolean("pref_alertbubble_close_alerts"); //$NON-NLS-1$
			this.animationStyle = store.getString("pref_alertbubble_animation"); //$NON-NLS-1$
    	}
    }
    
    /**
     * Get the preference key that's associated with this settings set
     * @return String - the settings key
     */
    public String getKey() {
    	return this.settingsKey;
    }
    
    /**
     * Set the preference key to the given value
     * @param key
     */
    public void setKey(String key) {
    	this.settingsKey = key;
    }
    
    /**
     * Set the display name for the settings data
     * @param title
     */
    public void setLabel(String title) {
    	this.settingsLabel = title;
    }
    
    /**
     * Return the value associated with the display name for this settings data
     * @return
     */
    public String getLabel() {
    	return this.settingsLabel;
    }
    
    /**
     * Set the width of the alert bubble to the given value, but only if
     * that setting is editable
     * @param width
     */
    public void setAlertWidth(int width) {
		if (AlertManagerPlugin.getDefault().isEditable("pref_alertbubble_window_width")) { //$NON-NLS-1$
			this.width = width;
		} else {
			logLockedWarning("pref_alertbubble_window_width", Integer //$NON-NLS-1$
					.toString(this.width));
		}
    }
    
    /**
     * Get the width of the alert bubble
     * @return
     */
    public int getAlertWidth() {
    	return this.width;
    }
    
    /**
     * Set the height of the alert bubble, but only if that setting is editable
     * @param height
     */
    public void setAlertHeight(int height) {
		if (AlertManagerPlugin.getDefault().isEditable("pref_alertbubble_window_height")) { //$NON-NLS-1$
			this.height = height;
		} else {
			logLockedWarning("pref_alertbubble_window_height", Integer //$NON-NLS-1$
					.toString(this.height));
		}
    }
    
    /**
     * Get the height of the alert bubble
     * @return
     */
    public int getAlertHeight() {
    	return this.height;
    }
    
    /**
     * Set the number of pixels between the alert bubble and the edge of screen, but only if
     * that setting is editable
     * @param padding
     */
    public void setAlertEdgePadding(int padding) {
		if (AlertManagerPlugin.getDefault().isEditable("pref_alertbubble_window_edge_padding")) { //$NON-NLS-1$
			this.padding = padding;
		} else {
			logLockedWarning("pref_alertbubble_window_edge_padding", Integer //$NON-NLS-1$
					.toString(this.padding));
		}
    }
    
    /**
     * Get the number of pixels between the alert bubble and the edge of screen
     * @return
     */
    public int getAlertEdgePadding() {
    	return this.padding;
    }
    
    /**
     * Set the amount of time that an alert will show for, but only if
     * that setting is editable
     * @param duration
     */
    public void setAlertDuration(int duration) {
		if (AlertManagerPlugin.getDefault().isEditable("pref_alertbubble_close_alerts_delay")) { //$NON-NLS-1$
			this.duration = duration;
		} else {
			logLockedWarning("pref_alertbubble_close_alerts_delay", Integer //$NON-NLS-1$
					.toString(this.duration));
		}
    }
    
    /**
     * Get the amount of time that an alert will show for
     * @return
     */
    public int getAlertDuration() {
    	return this.duration;
    }
    
    /**
     * Set whether to close alerts automatically, but only if that setting is editable
     * @param closeAlerts
     */
    public void setCloseAlerts(boolean closeAlerts) {
		if (AlertManagerPlugin.getDefault().isEditable("pref_alertbubble_close_alerts")) { //$NON-NLS-1$
			this.closeAlerts = closeAlerts;
		} else {
			logLockedWarning("pref_alertbubble_close_alerts", Boolean //$NON-NLS-1$
					.toString(this.closeAlerts));
		}
    }
    
    /**
     * Get whether to close alerts automatically
     * @return
     */
    public boolean getCloseAlerts() {
    	return this.closeAlerts;
    }
    
    /**
     * Get the transition effect that's used to display the alert
     * @return
     */
    public String getAlertTransitionEffect() {
    	// Calls equals on the stored value, so animationStyle is expected to be non-null here.
    	if ((!this.animationStyle.equals(ALERT_TRANSITION_EFFECT_VALUE_NONE)) &&
    			(!this.animationStyle.equals(ALERT_TRANSITION_EFFECT_VALUE_SLIDE)) &&
    			(!this.animationStyle.equals(ALERT_TRANSITION_EFFECT_VALUE_FADE)))
    		return ALERT_TRANSITION_EFFECT_VALUE_SLIDE;
    	else
    		return this.animationStyle;
    }
    
    /**
     * Set the transition effect to use to display the alert, but only if
     * that setting is editable
     * @param effect
     */
    public void setAlertTransitionEffect(String effect) {
		if (AlertManagerPlugin.getDefault().isEditable("pref_alertbubble_animation")) { //$NON-NLS-1$
			this.animationStyle = effect;
		} else {
			logLockedWarning("pref_alertbubble_animation", this.animationStyle); //$NON-NLS-1$
		}
    }
    
    /**
     * Get the corner of the screen that to show the alert
     * @return
     */
    public String getAlertCorner() {
    	// Calls equals on the stored corner, so corner is expected to be non-null here.
    	if ((!this.corner.equals(ALERT_CORNER_VALUE_NE)) &&
    			(!this.corner.equals(ALERT_CORNER_VALUE_NW)) &&
    			(!this.corner.equals(ALERT_CORNER_VALUE_SE)) &&
    			(!this.corner.equals(ALERT_CORNER_VALUE_SW)))
    		return ALERT_CORNER_VALUE_SE;
    	else
    	    return this.corner;
    }
    
    /**
     * Set the screen corner in which to display the alert, but only if
     * that setting is editable
     * @param corner
     */
    public void setAlertCorner(String corner) {
		if (AlertManagerPlugin.getDefault().isEditable("pref_alertbubble_window_corner")) { //$NON-NLS-1$
			this.corner = corner;
		} else {
			logLockedWarning("pref_alertbubble_window_corner", this.corner); //$NON-NLS-1$
		}
    }
   
    /**
     * Get the window style to use when the alert is displayed
     * @return
     */
    public String getAlertWindowType() {
    	return this.windowType;
    }
    
    /**
     * Set the window style to use when the alert is displayed, but only if
     * that setting is editable
     * @param windowType
     */
    public void setAlertWindowType(String windowType) {
		if (AlertManagerPlugin.getDefault().isEditable("pref_alertbubble_show")) { //$NON-NLS-1$
			this.windowType = windowType;
		} else {
			logLockedWarning("pref_alertbubble_show", this.windowType); //$NON-NLS-1$
		}
    }

    /**
     * Get the .wav file to play alert sounds from, if necessary.
     * 
     * @return
     */
    public String getAlertSoundFile() {
    	return this.soundFile;
    }
    
    /**
     * Set the .wav file to play alert sounds from, if necessary.
     * @param soundFile
     */
    public void setAlertSoundFile(String soundFile) {
    	this.soundFile = soundFile;
    }

    /**
     * Get whether the alert sound should be played when the alert is displayed.
     * 
     * @return
     */
    public boolean getPlaySound() {
    	return this.playSound;
    }
    
    /**
     * Set whether the alert sound should be played when the alert is displayed.
     * @param playSound
     */
    public void setPlaySound(boolean playSound) {
    	this.playSound = playSound;
    }
    
    /**
     * Get whether to bring the application to the front when showing a alert
     * @return
     */
    public boolean getBringToFront() {
    	return this.bringToFront;
    }
    
    /**
     * Set whether to bring the application to the front when showing an alert,
     * but only if that setting is editable
     * @param bringToFront
     */
    public void setBringToFront(boolean bringToFront) {
		if (AlertManagerPlugin.getDefault().isEditable("pref_alertbubble_bring_window_to_front")) { //$NON-NLS-1$
			this.bringToFront = bringToFront;
		} else {
			logLockedWarning("pref_alertbubble_bring_window_to_front", Boolean //$NON-NLS-1$
					.toString(this.bringToFront));
		}
    }
    
    /**
     * Get whether to flash the window when showing an alert
     * @return
     */
    public boolean getFlashWindow() {
    	return this.flashWindow;
    }
    
    /**
     * Set whether to flash the window when showing an alert, but only if
     * that setting is editable
     * @param flashWindow
     */
    public void setFlashWindow(boolean flashWindow) {
		if (AlertManagerPlugin.getDefault().isEditable("pref_alertbubble_flash_taskbar")){ //$NON-NLS-1$
			this.flashWindow = flashWindow;
		} else {
			logLockedWarning("pref_alertbubble_flash_taskbar", Boolean //$NON-NLS-1$
					.toString(this.flashWindow));
		}
    }

    /**
     * Get the name of the AlertWindow class to use when creating an alert.
     * @return the class name, or null if none is set
     */
    public String getAlertWindowClass() {
    	return this.alertUIClass;
    }
    
    /**
     * Set the AlertWindow class to use when creating an alert.
     * @param alertClass
     */
    public void setAlertWindowClass(String alertClass) {
    	this.alertUIClass = alertClass;
    }
    
    /**
     * Get the fully qualified bundle id that can be used to locate a specific implementation of class
     * that extends AlertWindow. This may be null if no bundle is required (i.e. the class is already 
     * loaded by the classloader).
     * @return
     */
    public String getAlertWindowParentBundle(){
    	return this.alertUIParentBundle;
    }
    
    /**
     * Set the AlertWindowParentBundle
     * @param parentBundle
     */
    public void setAlertWindowParentBundle(String parentBundle) {
    	this.alertUIParentBundle = parentBundle;
    }
    
    /**
     * Creates and returns a copy of the current AlertSettingsData object.
     */
    @Override
    public Object clone() {
    	AlertSettingsData clone = new AlertSettingsData();
    	clone.setAlertCorner(this.corner);
    	clone.setAlertDuration(this.duration);
    	clone.setAlertEdgePadding(this.padding);
    	clone.setAlertHeight(this.height);
    	clone.setAlertSoundFile(this.soundFile);
    	clone.setAlertTransitionEffect(this.animationStyle);
    	clone.setAlertWidth(this.width);
    	clone.setAlertWindowClass(this.alertUIClass);
    	clone.setAlertWindowParentBundle(this.alertUIParentBundle);
    	clone.setAlertWindowType(this.windowType);
    	clone.setBringToFront(this.bringToFront);
    	clone.setFlashWindow(this.flashWindow);
    	clone.setLabel(this.settingsLabel);
    	clone.setPlaySound(this.playSound);
    	clone.setKey(this.settingsKey);
    	clone.setCloseAlerts(this.closeAlerts);
    	return clone;
    }
    
	/**
	 * The warning carries the key and the value that is kept, both as strings.
	 */
	private void logLockedWarning(String key, String value) {
		if (logger.isLoggable(Level.WARNING))
			logger.log(Level.WARNING, LogMessages.warn_SettingIsLocked, new String[] { key, value });
	}
}
