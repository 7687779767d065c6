/*
 * Builds the sound and alert preference controls for incoming calls and writes them back to the
 * preference stores and the audio device controller. The constructor loads stored values, creates
 * the window checkboxes, seeds the shared `sounds` table, and then builds a computer-calls group
 * and a telephone-calls group depending on community and platform checks. Each sound row keeps its
 * current path in `sounds` under its sound id and registers its text, browse and play controls in
 * one of two enable lists, which the enable checkboxes switch as a block. applySettings reads the
 * widgets and `sounds` back, setDefaultPrefs resets them without saving, and dispose frees the
 * shared play image, so all three depend on the constructor having run first.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.EclipseRestartUtil;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public class SoundAlerts {

	/**
	 * Page id that displayInvalidSoundWarning passes to the preferences dialog so that the dialog
	 * switches back to this page after a rejected sound.
	 */
	private static final String SOUND_ALERTS_PREFS_PAGE_ID = "com.ibm.collaboration.realtime.telephony.ui.preferences.SoundAlertsPreferencePage"; //$NON-NLS-1$

	/**
	 * Alert manager store that holds the window, timeout and alert-policy keys; sound paths and
	 * sound enable flags are saved through the Preferences helpers instead.
	 */
	IPreferenceStore prefs = AlertManagerPlugin.getDefault().getPreferenceStore();

	private static final Logger logger = Logger.getLogger(SoundAlerts.class.getPackage().getName());

	private final CallManager vcManager;
	private AudioVideoDeviceController voiceChatDeviceController;
	/**
	 * Current path for each sound id (soundCalleeRing, soundHangUp, soundPause, soundResume,
	 * soundAlert), seeded in the constructor, kept in step by each text field's modify listener
	 * and the browse dialog, and read by applySettings and playSound. Values are Strings, hence
	 * the casts; Hashtable rejects null values, so every path put here must be non-null.
	 */
	private final Hashtable sounds = new Hashtable();
	private final Composite comp;
	/**
	 * Each sound text field stays null when its group or row is not built; applySettings and
	 * setDefaultPrefs test pause, resume and phone fields for null before use.
	 */
	private Text incomingCall_phone_txt;
	private Text incomingCall_pc_txt;
	private Text connectionEnded_txt;
	private Text pauseAudio_txt;
	private Text resumeAudio_txt;

	/**
	 * Single image shared by all play buttons, created on the first createSoundFileSetting call
	 * and freed in dispose.
	 */
	private Image imgPlaySound;
	/**
	 * Computed once in the constructor; gates the computer-calls group, the computer branch of
	 * applySettings and the computer defaults.
	 */
	private final boolean voiceAvailable;
	/**
	 * Controls switched on or off by the enable checkboxes; createSoundFileSetting adds three per
	 * row (text, browse, play) to the list chosen by its isTel flag.
	 */
	private final List<Control> disableableCompSoundControls;
	private final List<Control> disableableTelSoundControls;

	/**
	 * Null unless createIncomingCallInvitationTimeout has run for one of the groups; applySettings
	 * and setDefaultPrefs check it before use.
	 */
	private IntegerFieldEditor input_TimeOutSeconds;

	/**
	 * Inclusive bounds passed to the timeout editor's valid range and shown in its error text; the
	 * editor's four-character limit lets the maximum fit exactly.
	 */
	public static final int MIN_INTERVAL = 1;
	public static final int MAX_INTERVAL = 9999;

	/**
	 * Stored timeout as text, loaded in the constructor, replaced by the default in
	 * setDefaultPrefs and shown through setStringValue.
	 */
	private String timeout_sec;

	// Preference by policy
	private Button btnBring;
	/**
	 * Created on every platform except Linux; null there, and tested before use.
	 */
	private Button btnFlash;

	// Default policy Preference Values
	private boolean flashWindowValue = false;
	/**
	 * The false initializers are always overwritten by the constructor's store reads before any
	 * widget uses them.
	 */
	private boolean bringWindowFrontValue = false;

	/**
	 * Alert-policy values read from the store; they seed the radio and checkbox selections and are
	 * replaced by the store defaults in setDefaultPrefs.
	 */
	private boolean alert_incoming;
	private boolean noAlertDND = false;
	private boolean noAlertPhone = false;
	private boolean noAlertOnCall = false;

	private Button btnAlertIncoming;
	private Button btnNotAlertDND;
	private Button btnNotAlertOnCall;
	private Label lbl_notAlertDND;
	private Label lbl_notAlertOnCall;
	private Button btnNotAlertPhone;
	private Button btnEnableComputerSounds;
	private Button btnEnableTelephoneSounds;

	private org.eclipse.swt.widgets.Group telephonyGroup;

	private org.eclipse.swt.widgets.Label btnAlertIncomingLabel;
	private org.eclipse.swt.widgets.Label displayAlertsLabel;

	/**
	 * Left offset for the radio buttons and note labels in the FormLayout rows;
	 * createIncomingTelephonyCallsGroup raises it to 20 under high contrast.
	 */
	int width = 16;


	/**
	 * Preferences are read before any widget is built, because the window checkboxes, alert-policy
	 * radio and timeout editor take their initial state from these fields.
	 */
	public SoundAlerts(Composite composite, CallManager vcManager, final SoundAlertsPreferencePage page) throws TelephonyServiceException {

		// fetch the preference values
		bringWindowFrontValue = prefs.getBoolean("pref_event_9_option_1"); //$NON-NLS-1$
		flashWindowValue = prefs.getBoolean("pref_event_9_option_2"); //$NON-NLS-1$
		timeout_sec = prefs.getString("pref_event_9_timeout_seconds"); //$NON-NLS-1$
		alert_incoming = prefs.getBoolean("pref_event_9_alert_incoming"); //$NON-NLS-1$
		noAlertDND = prefs.getBoolean("pref_event_9_not_alert_dnd"); //$NON-NLS-1$
		noAlertOnCall = prefs.getBoolean("pref_event_9_not_alert_on_call"); //$NON-NLS-1$
		noAlertPhone = prefs.getBoolean("pref_event_9_not_alert_phone"); //$NON-NLS-1$

		// Voice counts as available when either community check passes; the device controller is
		// then fetched only if a call manager was also supplied.
		voiceAvailable = CommunityAdapter.isAllowVoiceChat() || CommunityAdapter.isSUTAudioAvailable();

		this.vcManager = vcManager;
		this.disableableCompSoundControls = new ArrayList<Control>();
		this.disableableTelSoundControls = new ArrayList<Control>();

		if (voiceAvailable && vcManager != null) {
			// The cast requires the supplied call manager to implement CallManagerInternal; any
			// other type throws ClassCastException here.
			voiceChatDeviceController = ((CallManagerInternal) vcManager).getAudioVideoDeviceController();
		}

		// Replaces the parent's layout with a GridLayout so the inner composite is placed as a
		// single grid cell.
		composite.setLayout(new GridLayout());

		this.comp = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		comp.setLayout(layout);

		if(OSUtils.isWin32()) {
		btnBring = new Button(comp, SWT.CHECK);
		btnBring.setText(Messages.label_call_notification_front);
		btnBring.setSelection(bringWindowFrontValue);
		}

		if (!OSUtils.isLinux()) {
			btnFlash = new Button(comp, SWT.CHECK);
			btnFlash.setText(Messages.label_call_notification_flash);
			btnFlash.setSelection(flashWindowValue);

		}


		// Registers each window checkbox with the managed preference store under the same key that
		// applySettings writes.
		AlertManagerPlugin.getDefault().getManagedPreferenceStore()
				.setEditable(btnBring, "pref_event_9_option_1"); //$NON-NLS-1$
		AlertManagerPlugin.getDefault().getManagedPreferenceStore()
				.setEditable(btnFlash, "pref_event_9_option_2"); //$NON-NLS-1$

		//
		// Retrieve sound preferences
		//
		String ringPC = Preferences.getSoundPath("soundCalleeRing", "calleering"); //$NON-NLS-1$ //$NON-NLS-2$
		String hangup = Preferences.getSoundPath("soundHangUp", "hangup"); //$NON-NLS-1$ //$NON-NLS-2$
		String pauseAudio = Preferences.getSoundPath("soundPause", "hold"); //$NON-NLS-1$ //$NON-NLS-2$
		String resumeAudio = Preferences.getSoundPath("soundResume", "hold"); //$NON-NLS-1$ //$NON-NLS-2$
		String tel = Preferences.getSoundPath("soundAlert", "alert3"); //$NON-NLS-1$ //$NON-NLS-2$

		sounds.put("soundCalleeRing", ringPC); //$NON-NLS-1$
		sounds.put("soundHangUp", hangup); //$NON-NLS-1$
		sounds.put("soundPause", pauseAudio); //$NON-NLS-1$
		sounds.put("soundResume", resumeAudio); //$NON-NLS-1$
		sounds.put("soundAlert", tel); //$NON-NLS-1$

		// The two groups are decided independently, so the page can show both, either or neither.
		if (voiceAvailable) {
			createIncomingComputerCallsGroup(page);
		}
		if (isNonSutLiteTelephony()) {
			createIncomingTelephonyCallsGroup(page);
		}
		else
			this.incomingCall_phone_txt = null;
	}

	/**
	 * Builds the enable checkbox and a four-column sound grid, adding pause and resume rows only
	 * when the call manager reports the pauseCall capability. enableComputerSoundControls runs
	 * after every row is registered, because it only switches controls already in the list.
	 */
	private void createIncomingComputerCallsGroup(final SoundAlertsPreferencePage page) {
		// "Incoming computer calls" group
		Group group = new Group(comp, SWT.NONE);
		group.setText(Messages.label_alerts_incoming_calls);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData());

		Composite c = new Composite(group, SWT.NONE);
		c.setLayout(new GridLayout());
		c.setLayoutData(new GridData());

		// "Enable computer sounds" checkbox
		this.btnEnableComputerSounds = new Button(c, SWT.CHECK);
		this.btnEnableComputerSounds.setText(Messages.enable_computer_sounds);
		btnEnableComputerSounds.setSelection(Preferences.isEnableSoundAlerts());
		// The checkbox is disabled when enableSoundAlerts is not editable, yet the sound rows
		// still follow its stored selection through the enable call below.
		this.btnEnableComputerSounds.setEnabled(TelephonyUIPlugin.getDefault().isEditable("enableSoundAlerts")); //$NON-NLS-1$
		this.btnEnableComputerSounds.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent ev) {
				enableComputerSoundControls(SoundAlerts.this.btnEnableComputerSounds.getSelection());
			}
		});

		// Composite to hold the individual sound settings
		Composite soundComposite = new Composite(group, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginLeft = 16;
		// Four columns match createSoundFileSetting's order: caller's label, path text, browse
		// button, play button.
		layout.numColumns = 4;
		soundComposite.setLayout(layout);
		soundComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING));

		Label lblIncomingSound = new Label(soundComposite, SWT.WRAP);
		lblIncomingSound.setText(Messages.incoming_call_tone);

		this.incomingCall_pc_txt = new Text(soundComposite, SWT.BORDER);
		createSoundFileSetting(soundComposite, lblIncomingSound, incomingCall_pc_txt, "soundCalleeRing", false); //$NON-NLS-1$

		Label lblConnectionSound = new Label(soundComposite, SWT.WRAP);
		lblConnectionSound.setText(Messages.connection_ended_tone);

		this.connectionEnded_txt = new Text(soundComposite, SWT.BORDER);
		createSoundFileSetting(soundComposite, lblConnectionSound, connectionEnded_txt, "soundHangUp", false); //$NON-NLS-1$

		// Capability is checked on TelephonyCallHandler's call manager, not on the manager passed
		// to the constructor.
		if (TelephonyCallHandler.getCallManager().isCapabilitySupported("pauseCall")) { //$NON-NLS-1$
			Label lblPauseSound = new Label(soundComposite,SWT.WRAP);
			lblPauseSound.setText(Messages.pause_tone);
			this.pauseAudio_txt = new Text(soundComposite,SWT.BORDER);
			createSoundFileSetting(soundComposite, lblPauseSound, pauseAudio_txt, "soundPause", false); //$NON-NLS-1$

			Label lblResumeSound = new Label(soundComposite,SWT.WRAP);
			lblResumeSound.setText(Messages.resume_tone);
			this.resumeAudio_txt = new Text(soundComposite,SWT.BORDER);
			createSoundFileSetting(soundComposite, lblResumeSound, resumeAudio_txt, "soundResume", false); //$NON-NLS-1$
		}

		enableComputerSoundControls(Preferences.isEnableSoundAlerts());

		// Shows the invitation timeout editor here when telephony is not allowed or SUT-lite is
		// enabled.
		if (!CommunityAdapter.isAllowTelephony() || TelephonyCoreUtil.isSutLiteEnabled()) {
			// Handle invitation timeouts
			createIncomingCallInvitationTimeout(page, group);
		}
	}

	/**
	 * Builds the telephone enable checkbox and alert sound row, an optional timeout editor, a
	 * radio pair for the alert policy, and do-not-disturb and on-call checkboxes. Widgets are laid
	 * out in two FormLayout composites with offsets of `width`, and the group is laid out again at
	 * the end because its content depends on SUT and on-call checks.
	 */
	private void createIncomingTelephonyCallsGroup(final SoundAlertsPreferencePage page) {
		// "Incoming telephone calls" group
		this.telephonyGroup = new Group(comp, SWT.NONE);
		telephonyGroup.setText(Messages.label_alerts_incoming_telephone_calls);
		telephonyGroup.setLayout(new GridLayout());
		telephonyGroup.setLayoutData(new GridData());

		Composite c1 = new Composite(telephonyGroup, SWT.NONE);
		c1.setLayout(new GridLayout());
		c1.setLayoutData(new GridData());

		// "Enable telephone sounds" checkbox
		this.btnEnableTelephoneSounds = new Button(c1, SWT.CHECK);
		this.btnEnableTelephoneSounds.setText(Messages.enable_telephone_sounds);
		btnEnableTelephoneSounds.setSelection(Preferences.isEnableTelephoneSoundAlerts());
		this.btnEnableTelephoneSounds.setEnabled(TelephonyUIPlugin.getDefault().isEditable("enableTelephoneSoundAlerts")); //$NON-NLS-1$
		this.btnEnableTelephoneSounds.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent ev) {
				enableTelSoundControls(SoundAlerts.this.btnEnableTelephoneSounds.getSelection());
			}
		});

		Composite soundComposite = new Composite(telephonyGroup, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.marginLeft = 16;
		soundComposite.setLayout(layout);
		soundComposite.setLayoutData(new GridData());

		Label lblOutgoingSound = new Label(soundComposite, SWT.WRAP);
		lblOutgoingSound.setText(Messages.incoming_call_alert);

		this.incomingCall_phone_txt = new Text(soundComposite, SWT.BORDER);
		// isTel true puts this row on the telephone list, so it follows btnEnableTelephoneSounds
		// rather than the computer checkbox.
		createSoundFileSetting(soundComposite, lblOutgoingSound, incomingCall_phone_txt, "soundAlert", true); //$NON-NLS-1$

		// The timeout editor sits in this group only when SUT is not enabled.
		if (!CommunityAdapter.isSUTEnabled()) {
			createIncomingCallInvitationTimeout(page, telephonyGroup);
		}

		// Prompt label is attached at 1% from the left; the radio buttons below are stacked 10
		// pixels apart and indented by `width`.
		Composite composite = new Composite(telephonyGroup, SWT.NONE);
		composite.setLayout(new FormLayout());

		displayAlertsLabel = new Label (composite, SWT.WRAP);
		displayAlertsLabel.setText(Messages.AlertTelephony_alert_for_incoming_invitation);
		FormData formLabel = new FormData();
		formLabel.left = ( new FormAttachment (1, 0));
		displayAlertsLabel.setLayoutData (formLabel);


		// Both radio buttons share one parent composite, so SWT keeps at most one selected;
		// applySettings still writes each selection to its own key.
		btnAlertIncoming = new Button(composite, SWT.RADIO );
		btnAlertIncoming.setText(Messages.AlertTelephony_alert_for_both);
		btnAlertIncoming.setSelection(alert_incoming);
		// Screen readers get the prompt plus the option text, with the ampersand mnemonic markers
		// removed so they are not read aloud.
		btnAlertIncoming.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					@Override
					public void getName(AccessibleEvent e) {
						e.result = Messages.AlertTelephony_alert_for_incoming_invitation
							+ " " + Messages.AlertTelephony_alert_for_both.replaceAll("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
				});

		AlertManagerPlugin.getDefault().getManagedPreferenceStore()
				.setEditable(btnAlertIncomingLabel, "pref_event_9_alert_incoming"); //$NON-NLS-1$

		// With high contrast the indent becomes 20, and it stays 20 for the rest of this object's
		// layout.
		if (SwtUtils.usingHighContrast()) {
			width = 20;
		}

		FormData formData = new FormData();
		formData.left = new FormAttachment (1, width );
		formData.top = new FormAttachment  (displayAlertsLabel,10);
		btnAlertIncoming.setLayoutData (formData);

		AlertManagerPlugin.getDefault().getManagedPreferenceStore()
				.setEditable(btnAlertIncoming, "pref_event_9_alert_incoming"); //$NON-NLS-1$

		btnNotAlertPhone = new Button (composite, SWT.RADIO );
		btnNotAlertPhone.setText(Messages.AlertTelephony_alert_not_for_phone);
		// Selection comes straight from the alert manager's boolean getter rather than from the
		// noAlertPhone field loaded in the constructor.
		btnNotAlertPhone.setSelection(AlertManagerPlugin.getDefault()
				.getPrefAsBoolean("pref_event_9_not_alert_phone")); //$NON-NLS-1$
		btnNotAlertPhone.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					@Override
					public void getName(AccessibleEvent e) {
						e.result = Messages.AlertTelephony_alert_for_incoming_invitation
							+ " " + Messages.AlertTelephony_alert_not_for_phone.replaceAll("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
				});
		FormData formData1 = new FormData();
		formData1.left = new FormAttachment (1, width);
		formData1.top = new FormAttachment  (btnAlertIncoming,10);
		btnNotAlertPhone.setLayoutData(formData1);

		// Separate FormLayout composite for the do-not-disturb checkbox and its optional notes and
		// on-call checkbox.
		Composite composite2 = new Composite(telephonyGroup, SWT.NONE);
		composite2.setLayout(new FormLayout());

		btnNotAlertDND = new Button (composite2, SWT.CHECK );
		btnNotAlertDND.setText(Messages.AlertTelephony_alert_not_for_dnd);
		btnNotAlertDND.setSelection(AlertManagerPlugin.getDefault()
				.getPrefAsBoolean("pref_event_9_not_alert_dnd")); //$NON-NLS-1$
		FormData formCheckBox = new FormData();
		formCheckBox.left = new FormAttachment (1, 0);
		btnNotAlertDND.setLayoutData (formCheckBox);

		AlertManagerPlugin.getDefault().getManagedPreferenceStore()
				.setEditable(btnNotAlertDND, "pref_event_9_not_alert_dnd"); //$NON-NLS-1$
		// The note and the on-call checkbox exist only with SUT enabled, and the on-call checkbox
		// also needs isEnableNoAlertOnCall; otherwise those fields stay null.
		if (CommunityAdapter.isSUTEnabled()){
			lbl_notAlertDND = new Label(composite2, SWT.WRAP);
			lbl_notAlertDND.setText(Messages.AlertTelephony_alert_not_for_dnd_note);
			FormData notalert = new FormData();
			notalert.left = new FormAttachment(1, width);
			notalert.top = new FormAttachment(btnNotAlertDND, 5);
			lbl_notAlertDND.setLayoutData(notalert);

			// Show alert not for on call checkbox only if it is enabled
			if(TelephonyUIPlugin.isEnableNoAlertOnCall())
			{
				btnNotAlertOnCall = new Button (composite2, SWT.CHECK );
				btnNotAlertOnCall.setText(Messages.AlertTelephony_alert_not_for_on_call);
				btnNotAlertOnCall.setSelection(AlertManagerPlugin.getDefault()
						.getPrefAsBoolean("pref_event_9_not_alert_on_call")); //$NON-NLS-1$
				FormData CheckBoxFormOnCall = new FormData();
				CheckBoxFormOnCall.left = new FormAttachment (1, 0);
				// The on-call checkbox is attached 5 pixels under the do-not-disturb note, so that
				// note must exist before it.
				CheckBoxFormOnCall.top = new FormAttachment  (lbl_notAlertDND,5);
				btnNotAlertOnCall.setLayoutData (CheckBoxFormOnCall);

				AlertManagerPlugin.getDefault().getManagedPreferenceStore()
				.setEditable(btnNotAlertOnCall, "pref_event_9_not_alert_on_call"); //$NON-NLS-1$

				lbl_notAlertOnCall = new Label(composite2, SWT.WRAP);
				lbl_notAlertOnCall.setText(Messages.AlertTelephony_alert_not_for_on_call_note);
				FormData notalertOnCall = new FormData();
				notalertOnCall.left = new FormAttachment(1, width);
				notalertOnCall.top = new FormAttachment(btnNotAlertOnCall, 5);
				lbl_notAlertOnCall.setLayoutData(notalertOnCall);
			}
		}

		// Applies the stored enable state after the alert row is registered, then lays the group
		// out again so the FormLayout rows are positioned.
		enableTelSoundControls(Preferences.isEnableTelephoneSoundAlerts());
		this.telephonyGroup.layout();
	}

	/**
	 * Adds the text, browse and play controls to the caller's grid after the label the caller
	 * created. soundId must already be a key in `sounds`, since Text.setText rejects the null a
	 * missing key would yield.
	 */
	private void createSoundFileSetting(Composite comp, Label lbl, final Text soundlocationtxt, final String soundId,
			boolean isTel) {

		// One shared image for all play buttons, disposed in dispose()
		if (imgPlaySound == null || imgPlaySound.isDisposed()) {
			imgPlaySound = new Image(comp.getDisplay(), new ImageData(OSUtils.getFilePath(TelephonyUIPlugin.getDefault(),
					"images" + File.separator + "speaker.png"))); //$NON-NLS-1$ //$NON-NLS-2$
		}

		lbl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		soundlocationtxt.setText((String) sounds.get(soundId));
		// Text and browse start disabled when the sound id is not editable; the play button has no
		// such check.
		soundlocationtxt.setEnabled(TelephonyUIPlugin.getDefault().isEditable(soundId));

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 250;
		soundlocationtxt.setLayoutData(gd);
		// Every change to the text, typed or set by code, is copied into `sounds`, so playSound
		// and applySettings always see the field's current text.
		soundlocationtxt.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent arg0) {

				sounds.put(soundId, soundlocationtxt.getText());
			}
		});

		Button browse = new Button(comp, SWT.PUSH);
		browse.setText(Messages.browse);
		browse.setEnabled(TelephonyUIPlugin.getDefault().isEditable(soundId));
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent ev) {
				FileDialog fd = new FileDialog(SoundAlerts.this.comp.getShell(), SWT.OPEN);
				String[] wavExt = { "*.wav" }; //$NON-NLS-1$
				fd.setFilterExtensions(wavExt);
				String wavPath = fd.open();
				// FileDialog.open returns null on cancel, which leaves the current path untouched.
				if (wavPath != null) {
					// update the SoundAlerts
					sounds.put(soundId, wavPath);
					soundlocationtxt.setText(wavPath);

				}
			}

		});

		// Play button
		Button playbtn = new Button(comp, SWT.PUSH);
		playbtn.setImage(imgPlaySound);
		playbtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent ev) {
				// Plays whatever path is in `sounds` now, including edits not yet applied.
				playSound(soundId);
			}
		});
		playbtn.getAccessible().addAccessibleListener(new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						e.result = Messages.label_play_sound;
					}
				});
		playbtn.setToolTipText(Messages.label_play_sound);

		// Each row's three controls go on exactly one list, so only one enable checkbox switches
		// them.
		if (isTel) {
			this.disableableTelSoundControls.add(soundlocationtxt);
			this.disableableTelSoundControls.add(browse);
			this.disableableTelSoundControls.add(playbtn);
		} else {
			this.disableableCompSoundControls.add(soundlocationtxt);
			this.disableableCompSoundControls.add(browse);
			this.disableableCompSoundControls.add(playbtn);
		}
	}

	/**
	 * Nothing is written before applySettings, so discarding the page only drops the edits in
	 * `sounds` and the widgets.
	 */
	public void cancel() {
		// Do nothing
	}

	/**
	 * Saves in a fixed order: window checkboxes, computer sounds pushed to the device controller
	 * and then stored, the timeout, the phone alert sound, and the alert policies. The first
	 * rejected sound shows a warning and returns false, leaving every later step unsaved; for
	 * example, a hang-up sound the controller rejects stops before the ring sound is set and
	 * before any computer sound path is stored, while the window checkboxes are already written.
	 */
	public boolean applySettings() throws TelephonyServiceException {

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.applying_sound_setting);
		}

		// Apply changes (if any) to preferences
		if(btnBring!=null)
			prefs.setValue("pref_event_9_option_1", btnBring.getSelection()); //$NON-NLS-1$
		if(btnFlash!=null)
			prefs.setValue("pref_event_9_option_2", btnFlash.getSelection()); //$NON-NLS-1$

		// Each computer sound is handed to the device controller before the Preferences setters
		// run, so a path the controller rejects is never stored.
		if (voiceAvailable) {
			Preferences.setEnableSoundAlerts(btnEnableComputerSounds.getSelection());

			// Apply the settings to the device controller
			voiceChatDeviceController.setAlertSoundsEnabled(btnEnableComputerSounds.getSelection());

			// Change the hang-up sound
			if (btnEnableComputerSounds.getSelection()) {
				try {
					voiceChatDeviceController.setHangUpSound((String) sounds.get("soundHangUp")); //$NON-NLS-1$
				} catch (TelephonyServiceException ise) {
					displayInvalidSoundWarning(connectionEnded_txt);
					return false;
				}
			} else {
				// With computer sounds disabled, null clears the sound on the controller instead
				// of validating the path.
				voiceChatDeviceController.setHangUpSound(null);
			}

			// Change the incoming call PC sound
			if (btnEnableComputerSounds.getSelection()) {
				try {
					voiceChatDeviceController.setIncomingRingSound((String) sounds.get("soundCalleeRing")); //$NON-NLS-1$
				} catch (TelephonyServiceException ise) {
					displayInvalidSoundWarning(incomingCall_pc_txt);
					return false;
				}
			} else {
				voiceChatDeviceController.setIncomingRingSound(null);
			}

			// Change the pause and resume call sounds
			if(btnEnableComputerSounds.getSelection()) {
				// Pause and resume are applied only when their rows were built, which needs the
				// pauseCall capability.
				if(pauseAudio_txt!=null) {
					try {
						voiceChatDeviceController.setPauseCallSound((String)sounds.get("soundPause")); //$NON-NLS-1$
					}
					catch(TelephonyServiceException ise) {
						displayInvalidSoundWarning(pauseAudio_txt);
						return false;
					}
				}

				if(resumeAudio_txt!=null) {
					try {
						voiceChatDeviceController.setResumeCallSound((String)sounds.get("soundResume")); //$NON-NLS-1$
					}
					catch(TelephonyServiceException ise) {
						displayInvalidSoundWarning(resumeAudio_txt);
						return false;
					}
				}
			}
			else {
				voiceChatDeviceController.setPauseCallSound(null);
				voiceChatDeviceController.setResumeCallSound(null);
			}

			// All three sound enable flags mirror the single computer checkbox.
			Preferences.setIncomingCallSoundEnabled(btnEnableComputerSounds.getSelection());
			Preferences.setHangUpSoundEnabled(btnEnableComputerSounds.getSelection());
			Preferences.setPauseResumeSoundEnabled(btnEnableComputerSounds.getSelection());

			Preferences.setSoundCalleeRing(((String) sounds.get("soundCalleeRing"))); //$NON-NLS-1$
			Preferences.setSoundHangUp(((String) sounds.get("soundHangUp"))); //$NON-NLS-1$
			Preferences.setSoundPause(((String) sounds.get("soundPause"))); //$NON-NLS-1$
			Preferences.setSoundResume(((String) sounds.get("soundResume"))); //$NON-NLS-1$
		}

		boolean isChanged =false;
		// The timeout is written only when the entered value differs from the stored one, so
		// an unchanged value never triggers the restart prompt. Either group may show its editor.
		if (input_TimeOutSeconds != null
				&& input_TimeOutSeconds.getIntValue() != prefs
						.getInt("pref_event_9_timeout_seconds")) { //$NON-NLS-1$
			isChanged = true;
			prefs.setValue("pref_event_9_timeout_seconds", input_TimeOutSeconds.getIntValue()); //$NON-NLS-1$
		}

		// A changed timeout takes effect after a restart
		if (isChanged && MessageDialog.openQuestion(Display.getCurrent().getActiveShell(),
				Messages.sametime, Messages.restart_prompt_content)) {
			EclipseRestartUtil.restartClient();
		}

		// The phone alert path is checked only when its text field exists; otherwise it is saved
		// as held in `sounds` without a file check.
		String alertSound = (String) sounds.get("soundAlert"); //$NON-NLS-1$
		if (incomingCall_phone_txt != null
				&& !Preferences.isFileValid(alertSound)) {
			displayInvalidSoundWarning(incomingCall_phone_txt);
			return false;
		}
		else
			Preferences.setSoundAlert(alertSound);

		// btnEnableTelephoneSounds exists only if this same check passed in the constructor, so
		// both calls must give the same answer.
		if (isNonSutLiteTelephony()) {
			Preferences.setEnableTelephoneSoundAlerts(btnEnableTelephoneSounds.getSelection());
			if (btnAlertIncoming != null)
				prefs.setValue("pref_event_9_alert_incoming", btnAlertIncoming.getSelection()); //$NON-NLS-1$
			if (btnNotAlertDND != null)
				prefs.setValue("pref_event_9_not_alert_dnd", btnNotAlertDND.getSelection()); //$NON-NLS-1$
			if (btnNotAlertPhone != null)
				prefs.setValue("pref_event_9_not_alert_phone", btnNotAlertPhone.getSelection()); //$NON-NLS-1$
			if (btnNotAlertOnCall != null)
				prefs.setValue("pref_event_9_not_alert_on_call", btnNotAlertOnCall.getSelection()); //$NON-NLS-1$
		}
		return true;
	}

	public Composite getComposite() {
		return comp;
	}

	/**
	 * Plays on a background Job so audio playback does not hold the UI thread. The path is read
	 * first so the error message can name it, any failure is reported through showError, and
	 * OK_STATUS is returned in every case so the job framework adds no error of its own.
	 * Hashtable's synchronized get allows this read from the job thread.
	 */
	protected void playSound(final String soundKey) {
		new Job("Play sound") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				String wav = null;
				try {
					wav = (String) sounds.get(soundKey);
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, NLS.bind(LogMessages.trying_play_audio_with_filename, wav));
					}
					vcManager.getAudioPlayer().play(wav);
				} catch (Exception e) {
					TelephonyUIPlugin.getDefault().showError(Messages.test_failed,
							NLS.bind(Messages.prob_playing_file, wav), null, e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	public String getLabel() {
		return Messages.sound_alerts;
	}

	/**
	 * Only the shared play image is freed here; the widgets belong to the parent composite.
	 */
	public void dispose() {
		if (imgPlaySound != null && !imgPlaySound.isDisposed()) {
			imgPlaySound.dispose();
		}
	}

	public void handleData(Object data) {
	}

	// Apply defaults for sound alerts
	public void setDefaultPrefs() {

		bringWindowFrontValue = AlertManagerPlugin.getDefault().getPreferenceStore()
				.getDefaultBoolean("pref_event_9_option_1"); //$NON-NLS-1$
		if (btnBring != null)
			btnBring.setSelection(bringWindowFrontValue);

		flashWindowValue = AlertManagerPlugin.getDefault().getPreferenceStore()
				.getDefaultBoolean("pref_event_9_option_2"); //$NON-NLS-1$
		if (btnFlash != null)
			btnFlash.setSelection(flashWindowValue);

		if (voiceAvailable) {

			if (TelephonyUIPlugin.getDefault().isEditable("enableSoundAlerts")) { //$NON-NLS-1$
				this.btnEnableComputerSounds.setSelection(true);
				enableComputerSoundControls(true);
			}

			if (TelephonyUIPlugin.getDefault().isEditable("soundCalleeRing")) { //$NON-NLS-1$
				// Defaults are looked up with an empty id and the base name used in the
				// constructor.
				String defaultSound = Preferences.getSoundPath("", "calleering"); //$NON-NLS-1$ //$NON-NLS-2$
				this.sounds.put("soundCalleeRing", defaultSound); //$NON-NLS-1$
				// setText also fires the field's modify listener, which stores the same path in
				// `sounds` again.
				incomingCall_pc_txt.setText(defaultSound);
			}

			if (TelephonyUIPlugin.getDefault().isEditable("soundHangUp")) { //$NON-NLS-1$
				String defaultSound = Preferences.getSoundPath("", "hangup"); //$NON-NLS-1$ //$NON-NLS-2$
				this.sounds.put("soundHangUp", defaultSound); //$NON-NLS-1$
				connectionEnded_txt.setText(defaultSound);
			}

			if (pauseAudio_txt != null && TelephonyUIPlugin.getDefault().isEditable("soundPause")) { //$NON-NLS-1$
				String defaultSound = Preferences.getSoundPath("", "hold"); //$NON-NLS-1$ //$NON-NLS-2$
				this.sounds.put("soundPause", defaultSound); //$NON-NLS-1$
				pauseAudio_txt.setText(defaultSound);
			}
			if (resumeAudio_txt != null && TelephonyUIPlugin.getDefault().isEditable("soundResume")) { //$NON-NLS-1$
				String defaultSound = Preferences.getSoundPath("", "hold"); //$NON-NLS-1$ //$NON-NLS-2$
				this.sounds.put("soundResume", defaultSound); //$NON-NLS-1$
				resumeAudio_txt.setText(defaultSound);
			}
		}

		// The timeout editor may be absent, in which case only the field is reset and it is shown
		// the next time an editor is built.
		timeout_sec = AlertManagerPlugin.getDefault().getPreferenceStore()
				.getDefaultString("pref_event_9_timeout_seconds"); //$NON-NLS-1$
		if (input_TimeOutSeconds != null)
			input_TimeOutSeconds.setStringValue(timeout_sec);
		if (isNonSutLiteTelephony()) {
			if (TelephonyUIPlugin.getDefault().isEditable("enableTelephoneSoundAlerts")) { //$NON-NLS-1$
				this.btnEnableTelephoneSounds.setSelection(true);
				enableTelSoundControls(true);
			}
			// Reset the telephony alert sound as well
			if (TelephonyUIPlugin.getDefault().isEditable("soundAlert")) { //$NON-NLS-1$
				String defaultSound = Preferences.getSoundPath("", "alert3"); //$NON-NLS-1$ //$NON-NLS-2$
				this.sounds.put("soundAlert", defaultSound); //$NON-NLS-1$
				// The phone text field is checked for null even inside this branch, and `sounds`
				// is reset either way.
				if (incomingCall_phone_txt != null)
					incomingCall_phone_txt.setText(defaultSound);
			}
			alert_incoming = AlertManagerPlugin.getDefault().getPreferenceStore()
					.getDefaultBoolean("pref_event_9_alert_incoming"); //$NON-NLS-1$
			noAlertDND = AlertManagerPlugin.getDefault().getPreferenceStore()
					.getDefaultBoolean("pref_event_9_not_alert_dnd"); //$NON-NLS-1$
			noAlertPhone = AlertManagerPlugin.getDefault().getPreferenceStore()
					.getDefaultBoolean("pref_event_9_not_alert_phone"); //$NON-NLS-1$
			noAlertOnCall = AlertManagerPlugin.getDefault().getPreferenceStore()
					.getDefaultBoolean("pref_event_9_not_alert_on_call"); //$NON-NLS-1$
			if (btnAlertIncoming != null)
				btnAlertIncoming.setSelection(alert_incoming);
			if (btnNotAlertDND != null)
				btnNotAlertDND.setSelection(noAlertDND);
			if (btnNotAlertOnCall != null)
				btnNotAlertOnCall.setSelection(noAlertOnCall);
			if (btnNotAlertPhone != null)
				btnNotAlertPhone.setSelection(noAlertPhone);
		}
	}

	/**
	 * Display an error when the specified sound is invalid. This function could
	 * be called from any threads.
	 *
	 */
	private void displayInvalidSoundWarning(final Text control) {
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openWarning(null, Messages.invalid_sound_file_title, Messages.invalid_sound_file_message);
				PreferenceDialog preferencesDialog = WorkbenchAdapter.getPreferencesDialog();
				if (preferencesDialog instanceof FilteredPreferenceDialog) {
					((FilteredPreferenceDialog) preferencesDialog).setCurrentPageId(SOUND_ALERTS_PREFS_PAGE_ID);
				}
				control.setFocus();
			}
		});
	}

	/**
	 * Handle incoming call invitation timeouts
	 */
	private void createIncomingCallInvitationTimeout(final SoundAlertsPreferencePage page,
			final Group group) {

		// Composite indented 20 pixels so the timeout editor sits under its group's controls.
		Composite c2 = new Composite(group, SWT.NONE);
		c2.setLayout(new GridLayout());
		GridData buttonGrid = new GridData();
		buttonGrid.horizontalIndent = 20;
		c2.setLayoutData(buttonGrid);

		// The last argument sets a four-character text limit, enough for the maximum of 9999.
		input_TimeOutSeconds = new IntegerFieldEditor("timeoutsec", Messages.AlertTelephony_time_out_seconds, c2, 4); //$NON-NLS-1$
		input_TimeOutSeconds.setPage(page);
		input_TimeOutSeconds.setValidRange(SoundAlerts.MIN_INTERVAL, SoundAlerts.MAX_INTERVAL);
		GridData gridTextField = new GridData();
		gridTextField.widthHint = 30;
		input_TimeOutSeconds.getTextControl(c2).setLayoutData(gridTextField);
		// Validates on every key release: an out-of-range or non-numeric entry marks the page
		// invalid and shows the editor's message followed by "(1 - 9999)", wrapped for
		// left-to-right display so the range reads correctly in right-to-left locales.
		input_TimeOutSeconds.getTextControl(c2).addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) { }

		    public void keyReleased(KeyEvent e) {
		    	page.setValid(input_TimeOutSeconds.isValid());
		    	if(!page.isValid())
					page.setErrorMessage(input_TimeOutSeconds.getErrorMessage()
							+ " "
							+ SwtUtils.wrapLeftToRightEmbedding("(" //$NON-NLS-1$
									+ SoundAlerts.MIN_INTERVAL + " - " //$NON-NLS-1$
									+ SoundAlerts.MAX_INTERVAL + ")")); //$NON-NLS-1$
				else
					page.setErrorMessage(null);
		    }
		});
		// The value is set after the listener is attached; the page validity is only updated on
		// the next key release.
		input_TimeOutSeconds.setStringValue(timeout_sec);

		AlertManagerPlugin.getDefault().getManagedPreferenceStore().setEditable(input_TimeOutSeconds.getTextControl(c2),
				"pref_event_9_timeout_seconds"); //$NON-NLS-1$
	}

	/**
	 * Switches every registered computer sound control; text and browse controls disabled at
	 * creation for not editable ids are also enabled when true is passed.
	 */
	private void enableComputerSoundControls(boolean enable) {
		for (int i = 0; i < this.disableableCompSoundControls.size(); i++) {
			Control control = this.disableableCompSoundControls.get(i);
			control.setEnabled(enable);
		}
	}

	private void enableTelSoundControls(boolean enable) {
		for (int i = 0; i < this.disableableTelSoundControls.size(); i++) {
			Control control = this.disableableTelSoundControls.get(i);
			control.setEnabled(enable);
		}
	}

	/**
	 * Returns false whenever telephony is not allowed, true when SUT is enabled, and otherwise
	 * whatever the service provider check reports. The constructor, applySettings and
	 * setDefaultPrefs all use it to decide whether the telephone group's widgets exist.
	 */
	static boolean isNonSutLiteTelephony() {
		if (!CommunityAdapter.isAllowTelephony()) {
			return false;
		}
		if (PlatformUtil.isSutEnabled()) {
			return true;
		}
		return ServiceProviderUtil.isNonSutLiteTelephonyAllowed();
	}
}
