package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;

public class AlertLocation extends NotifyWindowPreference {
    public static final String ALERT_KEY = "/app/location/alertuser";

    public AlertLocation(){
		// Event 7 preference keys are shared by load, save, reset, editability and widget binding
		// below; changing one key here means changing all of them.
		playSoundValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_7_playsound");
		soundFileValue = AlertManagerPlugin.getDefault().getPref("pref_event_7_soundfile");
		// A stored sound file path is passed through getValidSoundFileValue before use, so the
		// field never holds the raw stored string.
		soundFileValue = getValidSoundFileValue(soundFileValue);
		// Bring-to-front and flash options are hidden for this alert; only the sound options
		// apply.
		setShowBringWindowFront(false);
		setShowFlashWindow(false);
	}

    /**
     * @return the label of the application notification
     */
    public String getLabel() {
        return Messages.notification_preferences_tab2_table_item8;
    }

    /**
     * @return whether the policy value for "AllowLocationBroadcast" is true or false
     */
	public boolean isVisible() {
		// When no community policy is found the alert stays visible; a non-null policy's value is
		// cast to Boolean, so a non-Boolean attribute would throw here.
		Policy p = PolicyCache.getInstance().getDefaultCommunityPolicy("AllowLocationBroadcast", (byte) 2, true);

		if (p != null) {
			return ((Boolean) p.getAttrValue()).booleanValue();
		}
		return true;
	}

    /**
     * Save the values entered into the preference store
     */
    public void saveValues(){
		// The superclass saves its own values first; the sound values are then written to the
		// alert manager store under the event 7 keys.
		super.saveValues();
		IPreferenceStore ip = AlertManagerPlugin.getDefault().getPreferenceStore();
		ip.setValue("pref_event_7_playsound", playSoundValue);
		ip.setValue("pref_event_7_soundfile", soundFileValue);
    }

    /**
     * Set default values
     */
    public boolean resetDefaults(){
		// Sound fields are reset to store defaults before the superclass reinitializes and resets,
		// so the reset sees the default sound values.
		playSoundValue = AlertManagerPlugin.getDefault().getPreferenceStore().getDefaultBoolean("pref_event_7_playsound");
		soundFileValue = AlertManagerPlugin.getDefault().getPreferenceStore().getDefaultString("pref_event_7_soundfile");
		super.initializeValues();
		return super.resetDefaults();
    }

    /**
     * @return the alert settings key - /app/location/alertuser
     */
    protected String getAlertSettingsKey(){
		return ALERT_KEY;
    }

    /**
     * @return null; there is no separate preference page
     */
	public PreferencePage getPrefPage() {
		// Returning null tells callers there is no separate page for this alert.
		return null;
	}

	/**
	 * Not used; there is no separate preference page
	 */
	public void setPrefPage(PreferencePage prefPage) { }

	/**
	 * @return true if the sound file preference is editable
	 */
	protected boolean isSoundFileEditable(){
        return AlertManagerPlugin.getDefault().isEditable("pref_event_7_soundfile");
	}

	/**
	 * @return a list of UIPreferencePair objects pairing the components of the alert application with their preference keys.
	 */
	protected List<UIPreferencePair> createWidgetPrefList(){
		List<UIPreferencePair> prefs = new ArrayList<UIPreferencePair>();
		// Both the sound file field and the browse button map to the same sound file key, so
		// editability of that key governs both widgets.
		prefs.add(new UIPreferencePair(playSound, "pref_event_7_playsound"));
		prefs.add(new UIPreferencePair(soundFile, "pref_event_7_soundfile"));
		prefs.add(new UIPreferencePair(browseSound, "pref_event_7_soundfile"));
		return prefs;
	}

}
