/*
 * Binds the alert entry for n-way phone invitations to the plugin preferences stored under the
 * "pref_event_5" keys. The constructor loads the four values into fields inherited from
 * NotifyWindowPreference. saveValues writes those fields back after the superclass saves.
 * resetDefaults replaces them with the plugin's default values before handing off to the
 * superclass.
 */
package com.ibm.collaboration.realtime.alertmanager.prefs;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;

public class AlertInvitationsNwayPhone extends NotifyWindowPreference {
	//	default alert settings key
	public static final String ALERT_KEY = "/app/ctc/invite/nway";

	public AlertInvitationsNwayPhone() {
		bringWindowFrontValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_5_option_1");
		flashWindowValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_5_option_2");
		playSoundValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_5_playsound");
		soundFileValue = AlertManagerPlugin.getDefault().getPref("pref_event_5_soundfile");
		// The raw stored sound file string is replaced by the result of getValidSoundFileValue
		// before any use.
		soundFileValue = getValidSoundFileValue(soundFileValue);
	}

	public String getLabel() {
		return Messages.notification_preferences_tab2_table_item6;
	}

	protected void createBringWindowFront(Composite parent) {
		super.createBringWindowFront(parent);
		// The superclass call must come first so that bringWindowFront exists before its text is
		// replaced with this entry's label.
		bringWindowFront.setText(Messages.notification_preferences_tab2_label7);
	}

	public boolean isVisible() {
		return true;
	}

	public void saveValues() {
		// The superclass saves first, and then the four keys are written from the current field
		// values.
		super.saveValues();

		Preferences prefs = AlertManagerPlugin.getDefault().getPluginPreferences();
		prefs.setValue("pref_event_5_option_1", bringWindowFrontValue);
		prefs.setValue("pref_event_5_option_2", flashWindowValue);
		prefs.setValue("pref_event_5_playsound", playSoundValue);
		prefs.setValue("pref_event_5_soundfile", soundFileValue);
	}

	/**
	 * Reset default alert notification settings
	 */
	public boolean resetDefaults() {
		bringWindowFrontValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_5_option_1");
		flashWindowValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_5_option_2");
		playSoundValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_5_playsound");
		// Unlike the constructor, this default sound file is not passed through
		// getValidSoundFileValue.
		soundFileValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultString("pref_event_5_soundfile");

		// The fields are set before these superclass calls, so both calls see the default values
		// rather than the saved ones.
		super.initializeValues();
		return super.resetDefaults();
	}

	/**
	 * Gets the alert settings key
	 * 
	 * @return value of alert key
	 */
	protected String getAlertSettingsKey() {
		return ALERT_KEY;
	}

	/**
	 * The page is not kept, which is why getPrefPage returns null.
	 */
	public void setPrefPage(PreferencePage preferencePage) {
	}

	public PreferencePage getPrefPage() {
		return null;
	}
}
