/*
 * Holds the event-4 notification settings: bring-to-front, flash, play-sound and sound-file values
 * kept in the base NotifyWindowPreference fields, plus a ring-phone flag kept here. The
 * constructor loads all five from the plugin preferences under "pref_event_4_*" keys.
 * createNotificationControls builds the checkboxes from those values, saveValues copies the
 * ring-phone checkbox back and writes all five, and resetDefaults replaces them with the store's
 * defaults. The controls may not exist when save or reset runs, so both methods check whether
 * ringPhone is null.
 */
package com.ibm.collaboration.realtime.alertmanager.prefs;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class AlertOneToOnePhone extends NotifyWindowPreference {

	/**
	 * Returned by getAlertSettingsKey as the alert settings key for this preference.
	 */
	public static final String ALERT_KEY = "/app/ctc/invite/1-1";

	private Button ringPhone;
	/**
	 * Ring-phone choice as last loaded, reset or read from the checkbox; the store is written from
	 * this field, not from the widget.
	 */
	private boolean ringPhoneValue = false;

	public AlertOneToOnePhone() {
		super();
		bringWindowFrontValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_4_option_1");
		flashWindowValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_4_option_2");
		playSoundValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_4_playsound");
		soundFileValue = AlertManagerPlugin.getDefault().getPref("pref_event_4_soundfile");
		// Only the value returned by getValidSoundFileValue is kept, so the field may differ from
		// the stored string until the next save writes it back.
		soundFileValue = getValidSoundFileValue(soundFileValue);
		ringPhoneValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_4_option_3");
	}

	@Override
	protected void createNotificationControls(Composite parent) {
		// Controls are added to parent in creation order, so the ring-phone checkbox falls between
		// the flash-window checkbox and the play-sound controls.
		createBringWindowFront(parent);
		bringWindowFront.setText(Messages.notification_preferences_tab2_label7);

		createFlashWindow(parent);
		flashWindow.setText(Messages.notification_preferences_tab2_label8);

		// The ring-phone checkbox is shown with the value loaded in the constructor and saved
		// under "pref_event_4_option_3".
		ringPhone = new Button(parent, SWT.CHECK);
		ringPhone.setText(Messages.notification_preferences_tab2_label12);
		ringPhone.setSelection(ringPhoneValue);

		createPlaySound(parent);
	}

	/**
	 * No preference page is kept: the getter always returns null and the setter ignores its
	 * argument.
	 */
	public PreferencePage getPrefPage() {
		return null;
	}

	public void setPrefPage(PreferencePage page) {
		return;
	}

	public boolean isVisible() {
		return true;
	}

	@Override
	public String getLabel() {
		return Messages.notification_preferences_tab2_table_item5;
	}

	@Override
	public void saveValues() {
		// The base class saves first, then the five event-4 values are written to the plugin
		// store.
		super.saveValues();
		// When the controls were never created, ringPhone is null and the value from the
		// constructor or the last reset is saved as it stands.
		if (ringPhone != null)
			ringPhoneValue = ringPhone.getSelection();

		Preferences store = AlertManagerPlugin.getDefault().getPluginPreferences();
		store.setValue("pref_event_4_option_1", bringWindowFrontValue);
		store.setValue("pref_event_4_option_2", flashWindowValue);
		store.setValue("pref_event_4_playsound", playSoundValue);
		store.setValue("pref_event_4_soundfile", soundFileValue);
		store.setValue("pref_event_4_option_3", ringPhoneValue);
	}

	@Override
	public boolean resetDefaults() {
		bringWindowFrontValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_4_option_1");
		flashWindowValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_4_option_2");
		playSoundValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_4_playsound");
		// Unlike the constructor, this takes the default sound file as it is, without passing it
		// through getValidSoundFileValue.
		soundFileValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultString("pref_event_4_soundfile");
		ringPhoneValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_4_option_3");
		if (ringPhone != null)
			ringPhone.setSelection(ringPhoneValue);

		// Called only after every field holds its default, and the base reset's result becomes
		// this method's result.
		super.initializeValues();

		return super.resetDefaults();
	}

	@Override
	protected String getAlertSettingsKey() {
		return ALERT_KEY;
	}

}
