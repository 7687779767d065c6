/*
 * Builds an audio device preferences panel with microphone, speaker and ring pickers, and writes
 * the user's choices back to the telephony layer. The constructor gets the device controller from
 * the call manager and reads the vendor tag list. createContents then turns the controller's
 * device lists into display names and reverse-lookup maps, and lays out the SWT widgets in a
 * two-column grid. On Linux with ALSA it also adds PulseAudio controls. In simple mode, changing
 * the in or out combo applies the pair at once through the controller. Otherwise applySettings
 * pushes all choices through TelephonyUIPlugin later, and any running audio test is stopped before
 * each change and on close.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.EclipseRestartUtil;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.HyperlinkLabel;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PulseAudioDeviceInfo;
import com.ibm.icu.util.StringTokenizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class AudioDeviceSettings {
	private static final Logger logger = Logger
			.getLogger(AudioDeviceSettings.class.getPackage().getName());
	private static final String CNAME = AudioDeviceSettings.class.getName();

	/**
	 * Device entry name that marks PulseAudio as configured when it appears in both the input and
	 * output lists; also sent as the ring sink id when the ring combo shows the default entry.
	 */
	private static final String PULSE_DEVICE_NAME = "pulse";
	/**
	 * Time the UI thread sleeps after a PulseAudio restart before the running state is checked
	 * again.
	 */
	private static final int SLEEP_MS_AFTER_RESTART_PULSE = 3000; // 3 seconds

	/**
	 * Device controller set in the constructor; every device query, feature read and simple-mode
	 * write goes through it.
	 */
	private AudioVideoDeviceController plugin;
	private Composite comp;
	private Combo deviceInCombo;
	private Combo deviceOutCombo;
	private Combo deviceRingCombo;
	/** used to convert back from display name to real name */
	private Map<String, String> deviceSpeakerMap = null;
	/**
	 * Same reverse lookup as the speaker map, for microphones. Keys are the display text shown in
	 * the combo and values the full controller string; if two entries share a display name, the
	 * later one overwrites the earlier.
	 */
	private Map<String, String> deviceMicMap = null;
	private Map<String, String> deviceRingMap = null;

	private Button micBoostCheckBox;
	private Button pulseAudioCheckBox = null;
	private Button pulseAudioRestartButton = null;
	/**
	 * Checkbox state captured when the panel was built; applySettings writes the PulseAudio
	 * feature only when the current state differs from it.
	 */
	private boolean pulseAudioOriginalSelection = false;
	private Label pulseAudioStatus = null;
	/**
	 * Selection indexes used when the combos are filled: in and out are set to 0, and ring may be
	 * moved to a saved sink.
	 */
	protected int indexAudioIn;
	protected int indexAudioOut;
	protected int indexAudioRing;
	/**
	 * One-entry defaults that stay in place only when the controller returns a null list for that
	 * kind of device.
	 */
	private String[] audioIn = { Messages.default_device };
	private String[] audioOut = { Messages.default_device };
	private String[] ringOut = { Messages.default_device };
	/**
	 * May be switched on later in createContents if the controller reports the usePulseAudio
	 * feature even though the platform check said no.
	 */
	boolean pulseSupported = OSUtils.platformSupportsPulseAudio();
	boolean enablePulseAudioRestart = Preferences
			.getEnablePulseAudioRestartButton();

	/**
	 * Trimmed vendor tokens from the comma-separated deviceIds preference; when empty, no
	 * support-link listeners are attached to the combos.
	 */
	private final ArrayList<String> tags = new ArrayList<String>();

	private Hyperlink _link;
	/**
	 * Panel background, replaced by the system widget colour when high contrast is active.
	 */
	Color white = ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR");

	public void init(IWorkbench workbench) {
		// Nop
	}

	/**
	 * The maps are created before the controller lookup so they exist even if that lookup throws.
	 * setDeviceTags must run before createContents, because createSelectionListeners checks the
	 * tags to decide whether to attach listeners.
	 */
	public AudioDeviceSettings(final Composite parent, CallManager manager,
			boolean isSimpleMode) {
		try {
			deviceSpeakerMap = new HashMap<String, String>();
			deviceMicMap = new HashMap<String, String>();
			deviceRingMap = new HashMap<String, String>();
			plugin = ((CallManagerInternal) manager)
					.getAudioVideoDeviceController();
		} catch (TelephonyServiceException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE,
						LogMessages.cannot_get_audioDeviceController, e);
			}
		}

		setDeviceTags();
		createContents(parent, isSimpleMode);
	}

	protected Control createContents(final Composite parent,
			boolean isSimpleMode) {
		// A platform that does not report PulseAudio support can still enable it through the
		// controller's usePulseAudio feature; a failure here is logged and support stays off.
		if (!this.pulseSupported) {
			try {
				this.pulseSupported = plugin
						.isFeatureEnabled("usePulseAudio");
			} catch (Exception e) {
				logger.logp(Level.WARNING, CNAME, "createContents",
						e.getMessage(), e);
			}
		}
		try {
			// Each entry is split on '%' and only the first part is shown, e.g. "Headset%abc"
			// appears as "Headset" and the map keeps Headset -> "Headset%abc". Entries starting
			// with "Default Device" are shown under the localised OS default label instead. The
			// array is resized to the list size, so an empty list leaves no choices.
			final List speakerDevices = plugin.getAvailableSpeakerDevices();
			if (speakerDevices != null) {
				this.audioOut = new String[speakerDevices.size()];
				for (int i = 0; i < speakerDevices.size(); i++) {
					if (speakerDevices.get(i) != null) {
						final String[] deviceNames = ((String) speakerDevices
								.get(i)).split("%");
						if (deviceNames[0] != null
								&& deviceNames[0].startsWith("Default Device")) {
							deviceNames[0] = Messages.windows_default_audio_device;
						}
						this.audioOut[i] = deviceNames[0];
						this.deviceSpeakerMap.put(deviceNames[0],
								(String) speakerDevices.get(i));
					}
				}
			}

			// Microphones are handled exactly like speakers, filling audioIn and deviceMicMap.
			final List micDevices = plugin.getAvailableMicrophoneDevices();
			if (micDevices != null) {
				this.audioIn = new String[micDevices.size()];
				for (int i = 0; i < micDevices.size(); i++) {
					if (micDevices.get(i) != null) {
						final String[] deviceNames = ((String) micDevices
								.get(i)).split("%");
						if (deviceNames[0] != null
								&& deviceNames[0].startsWith("Default Device")) {
							deviceNames[0] = Messages.windows_default_audio_device;
						}
						this.audioIn[i] = deviceNames[0];
						this.deviceMicMap.put(deviceNames[0],
								(String) micDevices.get(i));
					}
				}
			}

			// Ring devices are handled exactly like speakers, filling ringOut and deviceRingMap.
			final List ringDevices = plugin.getAvailableRingDevices();
			if (ringDevices != null) {
				this.ringOut = new String[ringDevices.size()];
				for (int i = 0; i < ringDevices.size(); i++) {
					if (ringDevices.get(i) != null) {
						final String[] deviceNames = ((String) ringDevices
								.get(i)).split("%");
						if (deviceNames[0] != null
								&& deviceNames[0].startsWith("Default Device")) {
							deviceNames[0] = Messages.windows_default_audio_device;
						}
						this.ringOut[i] = deviceNames[0];
						this.deviceRingMap.put(deviceNames[0],
								(String) ringDevices.get(i));
					}
				}
			}
		} catch (TelephonyServiceException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, LogMessages.cannot_create_layout);
			}
		}

		// Two-column grid; widgets with horizontalSpan 2 take a whole row.
		this.comp = new Composite(parent, SWT.NONE);
		final GridLayout compLayout = new GridLayout();
		compLayout.numColumns = 2;
		this.comp.setLayout(compLayout);
		GridData comp_Data = new GridData();
		comp_Data.grabExcessHorizontalSpace = true;
		comp_Data.grabExcessVerticalSpace = true;
		comp_Data.horizontalAlignment = GridData.FILL;
		comp_Data.verticalAlignment = GridData.FILL;
		this.comp.setLayoutData(comp_Data);
		if (SwtUtils.usingHighContrast()) {
			this.comp.setBackground(Display.getDefault().getSystemColor(
					SWT.COLOR_WIDGET_BACKGROUND));
		} else {
			this.comp.setBackground(white);
		}

		// The whole PulseAudio block, including the checkbox and status row, exists only on Linux
		// with ALSA available; elsewhere pulseAudioCheckBox stays null.
		if (OSUtils.isLinux()
				&& TelephonyUIPlugin.getDefault().isAlsaAvailable()) {
			boolean isPulseAudioRunning = TelephonyUIPlugin.getDefault()
					.isPulseAudioRunning();
			boolean isPulseAudioConfigured = false;
			// PulseAudio counts as configured only if "pulse" is in the input list and also in the
			// output list. The output scan runs only after an input match, and resets the flag
			// first so that it must match again.
			if (this.pulseSupported) {
				// check if pulseaudio is configured
				if (this.audioIn != null) {
					for (int i = 0; !isPulseAudioConfigured
							&& i < this.audioIn.length; i++) {
						if (this.audioIn[i].equals(PULSE_DEVICE_NAME)) {
							isPulseAudioConfigured = true;
						}
					}
				}
				if (isPulseAudioConfigured && this.audioOut != null) {
					isPulseAudioConfigured = false;
					for (int i = 0; !isPulseAudioConfigured
							&& i < this.audioOut.length; i++) {
						if (this.audioOut[i].equals(PULSE_DEVICE_NAME)) {
							isPulseAudioConfigured = true;
						}
					}
				}
			}

			this.pulseAudioCheckBox = new Button(this.comp, SWT.CHECK);
			GridData pulseAudioCheckBox_Data = new GridData();
			pulseAudioCheckBox_Data.horizontalSpan = 2;
			this.pulseAudioCheckBox.setLayoutData(pulseAudioCheckBox_Data);
			this.pulseAudioCheckBox.setText(Messages.use_pulseaudio);
			// When unsupported, the checkbox is disabled but still shows the controller's current
			// feature state.
			this.pulseAudioCheckBox.setEnabled(this.pulseSupported);
			try {
				this.pulseAudioCheckBox.setSelection(plugin
						.isFeatureEnabled("usePulseAudio"));
				this.pulseAudioOriginalSelection = this.pulseAudioCheckBox
						.getSelection();
				if (this.pulseAudioRestartButton != null) {
					this.pulseAudioRestartButton
							.setEnabled(this.pulseAudioOriginalSelection);
				}
			} catch (Exception e) {
				logger.logp(Level.WARNING, CNAME, "createContents",
						e.getMessage(), e);
			}
			this.pulseAudioCheckBox.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent arg0) {

				}

				// Keeps the restart button enabled in step with the checkbox, and enables the in
				// and out combos only while PulseAudio is cleared.
				public void widgetSelected(SelectionEvent arg0) {
					if (AudioDeviceSettings.this.pulseAudioRestartButton != null) {
						AudioDeviceSettings.this.pulseAudioRestartButton
								.setEnabled(AudioDeviceSettings.this.pulseAudioCheckBox
										.getSelection());
					}
					boolean tempEnabled = !AudioDeviceSettings.this.pulseAudioCheckBox
							.getSelection();
					AudioDeviceSettings.this.deviceInCombo
							.setEnabled(tempEnabled);
					AudioDeviceSettings.this.deviceOutCombo
							.setEnabled(tempEnabled);
				}

			});
			// Without the restart button, an empty label fills its grid cell so the following
			// widgets keep their column positions.
			if (this.enablePulseAudioRestart && this.pulseSupported) {
				this.pulseAudioRestartButton = new Button(this.comp, SWT.PUSH);
				this.pulseAudioRestartButton.setText(Messages.restartPulse);
				this.pulseAudioRestartButton
						.addSelectionListener(new SelectionListener() {

							public void widgetDefaultSelected(
									SelectionEvent arg0) {

							}

							// pulseAudioStatus is non-null here because this button is created
							// only when pulseSupported is true, which also creates the status
							// label. The red colour is set only on failure and is not reset when a
							// later check finds the program running.
							public void widgetSelected(SelectionEvent arg0) {
								restartPulseAudio();

								try {
									Thread
											.sleep(SLEEP_MS_AFTER_RESTART_PULSE);
								} catch (Exception e) {

								}

								if (TelephonyUIPlugin.getDefault()
										.isPulseAudioRunning()) {
									AudioDeviceSettings.this.pulseAudioStatus
											.setText(Messages.program_running);
								} else {

									AudioDeviceSettings.this.pulseAudioStatus
											.setForeground(AudioDeviceSettings.this.comp
													.getDisplay()
													.getSystemColor(
															SWT.COLOR_RED));
									AudioDeviceSettings.this.pulseAudioStatus
											.setText(Messages.program_not_running);
								}
							}

						});

			} else {
				new Label(this.comp, SWT.NONE);
			}

			if (this.pulseSupported) {
				final Label pulseAudioLabel = new Label(this.comp, SWT.NONE);
				final GridData gridPulseLabel = new GridData();
				gridPulseLabel.horizontalAlignment = GridData.BEGINNING;
				pulseAudioLabel.setLayoutData(gridPulseLabel);
				pulseAudioLabel.setText(Messages.pulseaudio_status);
				this.pulseAudioStatus = new Label(this.comp, SWT.NONE);
				final GridData pulseAudioStatusLabel_Data = new GridData();
				pulseAudioStatusLabel_Data.grabExcessHorizontalSpace = true;
				pulseAudioStatusLabel_Data.horizontalAlignment = GridData.FILL;
				pulseAudioStatusLabel_Data.horizontalSpan = 2;
				this.pulseAudioStatus.setLayoutData(pulseAudioStatusLabel_Data);
				// The "not configured" message takes precedence over the running check; both
				// failure cases are shown in red.
				if (isPulseAudioConfigured == false) {
					this.pulseAudioStatus.setForeground(this.comp.getDisplay()
							.getSystemColor(SWT.COLOR_RED));
					this.pulseAudioStatus
							.setText(Messages.alsa_pulse_not_configured);
				} else if (isPulseAudioRunning) {
					this.pulseAudioStatus.setText(Messages.program_running);
				} else {
					this.pulseAudioStatus.setForeground(this.comp.getDisplay()
							.getSystemColor(SWT.COLOR_RED));
					this.pulseAudioStatus
							.setText(Messages.program_not_running);
				}
			}

			GridData gridPlaceHolderData = new GridData();
			gridPlaceHolderData.horizontalAlignment = GridData.BEGINNING;
		}
		// Audio input row: a label, then a combo spanning two cells, which pushes the combo onto
		// its own row.
		final Label audioInLabel = new Label(this.comp, SWT.NONE);
		audioInLabel.setText(Messages.audio_in);
		GridData gb = new GridData();
		gb.horizontalAlignment = GridData.BEGINNING;
		audioInLabel.setLayoutData(gb);
		audioInLabel.setFont(FontCache.getCachedFont("PARTICIPANT_STATUS_FONT_SINGLE"));
		this.deviceInCombo = new Combo(this.comp, SWT.DROP_DOWN | SWT.READ_ONLY
				| SWT.BORDER);
		final GridData deviceInData = new GridData();
		deviceInData.widthHint = 400;
		deviceInData.horizontalSpan = 2;
		deviceInData.grabExcessHorizontalSpace = true;
		deviceInData.horizontalAlignment = GridData.FILL;
		this.deviceInCombo.setLayoutData(deviceInData);
		// The input combo always starts on its first entry rather than on a saved device.
		this.indexAudioIn = 0;

		// Vendor support link for this combo; it is excluded from layout until a matching
		// selection shows it.
		final HyperlinkLabel deviceInLabel = new HyperlinkLabel(this.comp,
				SWT.NONE);
		deviceInLabel.setBackground(this.comp.getBackground());
		createSelectionListeners(this.comp, this.deviceInCombo, deviceInLabel);

		// At FINE level, each display name is logged between /S/ and /E/ markers so that blanks
		// and padding are visible.
		if (AudioDeviceSettings.logger.isLoggable(Level.FINE)) {
			final StringBuffer msg = new StringBuffer();
			msg.append("AudioDeviceSettings/audioIn[]=#START#");
			for (int i = 0; i < this.audioIn.length; i++) {
				msg.append("\n/S/").append(this.audioIn[i]).append("/E/");
			}
			msg.append("\nAudioDeviceSettings/audioIn[]=#END#");
			AudioDeviceSettings.logger.fine(msg.toString());
		}
		this.deviceInCombo.setItems(this.audioIn);
		this.deviceInCombo.select(this.indexAudioIn);
		this.deviceInCombo.setEnabled(TelephonyUIPlugin.getDefault()
				.isEditable("deviceIn"));
		if (isSimpleMode) {
			// In simple mode, every change stops the audio test and re-applies the speaker and mic
			// pair from both combos' current text. If either text has no map entry, for example
			// the Messages.default_device placeholder left when the controller returned a null
			// list, nothing is set. Failures are printed, not logged.
			this.deviceInCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					try {
						stopAudioTest();
						final String speaker = AudioDeviceSettings.this.deviceSpeakerMap
								.get(AudioDeviceSettings.this.deviceOutCombo
										.getText());
						final String mic = AudioDeviceSettings.this.deviceMicMap
								.get(AudioDeviceSettings.this.deviceInCombo
										.getText());
						if (speaker != null && mic != null) {
							AudioDeviceSettings.this.plugin.setAudioDevices(
									speaker, mic, null);
						}
					} catch (TelephonyServiceException ex) {
						ex.printStackTrace();
					}
				}
			});

		}
		// Audio output row, built the same way as the input row.
		final Label audioOutLabel = new Label(this.comp, SWT.NONE);
		audioOutLabel.setText(Messages.audio_out);
		audioOutLabel.setFont(FontCache.getCachedFont("PARTICIPANT_STATUS_FONT_SINGLE"));
		gb = new GridData();
		gb.horizontalAlignment = GridData.BEGINNING;
		audioOutLabel.setLayoutData(gb);

		this.deviceOutCombo = new Combo(this.comp, SWT.DROP_DOWN | SWT.READ_ONLY
				| SWT.BORDER);
		final GridData deviceOutData = new GridData();
		deviceOutData.widthHint = 400;
		deviceOutData.horizontalSpan = 2;
		deviceOutData.grabExcessHorizontalSpace = true;
		deviceOutData.horizontalAlignment = GridData.FILL;

		this.deviceOutCombo.setLayoutData(deviceOutData);
		this.indexAudioOut = 0;
		if (AudioDeviceSettings.logger.isLoggable(Level.FINE)) {
			final StringBuffer msg = new StringBuffer();
			msg.append("AudioDeviceSettings/audioOut[]=#START#");
			for (int i = 0; i < this.audioOut.length; i++) {
				msg.append("\n/S/").append(this.audioOut[i]).append("/E/");
			}
			msg.append("\nAudioDeviceSettings/audioOut[]=#END#");
			AudioDeviceSettings.logger.fine(msg.toString());
		}
		final HyperlinkLabel deviceOutLabel = new HyperlinkLabel(this.comp,
				SWT.NONE);
		createSelectionListeners(this.comp, this.deviceOutCombo, deviceOutLabel);

		this.deviceOutCombo.setItems(this.audioOut);
		this.deviceOutCombo.select(this.indexAudioOut);
		this.deviceOutCombo.setEnabled(TelephonyUIPlugin.getDefault()
				.isEditable("deviceOut"));
		if (isSimpleMode) {
			// Mirrors the input combo listener, so a change to either combo sends the same
			// (speaker, mic) pair to the controller.
			this.deviceOutCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					try {
						stopAudioTest();
						final String speaker = AudioDeviceSettings.this.deviceSpeakerMap
								.get(AudioDeviceSettings.this.deviceOutCombo
										.getText());
						final String mic = AudioDeviceSettings.this.deviceMicMap
								.get(AudioDeviceSettings.this.deviceInCombo
										.getText());
						if (speaker != null && mic != null) {
							AudioDeviceSettings.this.plugin.setAudioDevices(
									speaker, mic, null);
						}
					} catch (TelephonyServiceException ex) {
						ex.printStackTrace();
					}
				}
			});

		}

		// The ring row exists only outside simple mode, so deviceRingCombo stays null in simple
		// mode.
		if (!isSimpleMode) {
			final Label ringLabel = new Label(this.comp, SWT.NONE);
			ringLabel.setText(Messages.ringing);
			final GridData ringLabel_Data = new GridData();
			ringLabel_Data.horizontalAlignment = GridData.BEGINNING;
			ringLabel_Data.verticalAlignment = GridData.CENTER;
			ringLabel.setLayoutData(ringLabel_Data);

			this.deviceRingCombo = new Combo(this.comp, SWT.DROP_DOWN
					| SWT.READ_ONLY | SWT.BORDER);
			final GridData deviceRingData = new GridData();
			deviceRingData.widthHint = 400;
			deviceRingData.horizontalSpan = 2;
			deviceRingData.grabExcessHorizontalSpace = true;
			deviceRingData.horizontalAlignment = GridData.FILL;

			this.deviceRingCombo.setLayoutData(deviceRingData);
			this.indexAudioRing = 0;

			// When PulseAudio is selected, ring choices come from PulseAudio sinks rather than the
			// controller, with the default entry at index 0. For example, two sinks give an array
			// of length 3 with their display names at 1 and 2.
			if (OSUtils.isLinux() && this.pulseAudioCheckBox != null
					&& this.pulseAudioCheckBox.getSelection()) {
				List<?> sinks = PulseAudioDeviceInfo.getSinks();

				String[] prettySinks;
				if (sinks != null && sinks.size() > 0) {
					// add 1 extra to accommodate the Default Device entry at
					// index 0
					prettySinks = new String[sinks.size() + 1];
					int index = 1; // start at 1, not 0, to leave room for
									// Default Device at 0
					for (Iterator<?> it = sinks.iterator(); it.hasNext();) {
						PulseAudioDeviceInfo sink = (PulseAudioDeviceInfo) it
								.next();
						prettySinks[index++] = sink.getDisplayName();
					}
				} else {
					prettySinks = new String[1];
				}

				prettySinks[0] = Messages.default_device;
				this.deviceRingCombo.setItems(prettySinks);

				// A saved ring device is matched against sink names by trimmed text starting at
				// index 1. The value "pulse", or no match at all, leaves the default entry at 0.
				String deviceRingPref = Preferences.getDeviceRing();
				if (deviceRingPref != null) {
					if (!deviceRingPref.equals(PULSE_DEVICE_NAME)) {
						for (int i = 1; i < prettySinks.length; i++) {
							if (prettySinks[i].trim().equals(
									Preferences.getDeviceRing().trim())) {
								this.indexAudioRing = i;
								break;
							}
						}
					} else { // "pulse" maps to the Default Device entry
						this.indexAudioRing = 0;
					}
				}
			} else {
				// Without PulseAudio, ring choices are the controller's ring list, and index 0 is
				// selected.
				this.deviceRingCombo.setItems(this.ringOut);
			}

			final HyperlinkLabel deviceRingLabel = new HyperlinkLabel(
					this.comp, SWT.NONE);
			createSelectionListeners(this.comp, this.deviceRingCombo,
					deviceRingLabel);

			this.deviceRingCombo.select(this.indexAudioRing);
			this.deviceRingCombo.setEnabled(TelephonyUIPlugin.getDefault()
					.isEditable("deviceRing"));

			// With PulseAudio selected, the in and out pickers start disabled, matching what the
			// checkbox listener does on toggle.
			if (OSUtils.isLinux() && this.pulseAudioCheckBox != null
					&& this.pulseAudioCheckBox.getSelection()) {
				this.deviceInCombo.setEnabled(false);
				this.deviceOutCombo.setEnabled(false);
			}

			// add empty composite to the bottom
			Composite spaceComp = new Composite(this.comp, SWT.NONE);
			GridData spaceCompD = new GridData();
			spaceCompD.horizontalAlignment = GridData.BEGINNING;
			spaceCompD.horizontalSpan = 3;
			spaceComp.setLayoutData(spaceCompD);			
			FormLayout htl = new FormLayout();
			spaceComp.setLayout(htl);		
		}

		// Off Linux, a link to the OS sound settings is added when either combo shows the
		// localised OS default label. Because index 0 is selected, this depends on the first entry
		// of each list.
		if (!OSUtils.isLinux()
				&& (this.deviceInCombo.getText().equals(
						Messages.windows_default_audio_device) || this.deviceOutCombo
						.getText().equals(Messages.windows_default_audio_device))) {
			createLink();
		}
		return this.comp;
	}

	/**
	 * Stops any audio test, then writes the PulseAudio feature if it changed. A failure in that
	 * feature write propagates to the caller; a failure in the device write below is only logged,
	 * and the method goes on to the restart check.
	 */
	public void applySettings() throws TelephonyServiceException {
		stopAudioTest();
		if (this.pulseAudioCheckBox != null
				&& this.pulseAudioCheckBox.getSelection() != this.pulseAudioOriginalSelection) {
			final boolean usePulseAudio = this.pulseAudioCheckBox
					.getSelection();
			// Switching PulseAudio either way also writes oss as false.
			plugin.setFeature("oss", Boolean.toString(false));
			plugin.setFeature("usePulseAudio", Boolean
					.toString(usePulseAudio));
		}
		try {
			boolean isPulseAudioAsDefault = false;

			if (this.pulseAudioCheckBox != null
					&& this.pulseAudioCheckBox.getSelection()) {
				isPulseAudioAsDefault = true;
			}

			if (this.deviceOutCombo != null) {
				// With PulseAudio selected, only the ring sink is passed; the default entry
				// becomes "pulse", so choosing it sends (null, null, "pulse").
				if (isPulseAudioAsDefault) {
					String pulseSinkId = this.deviceRingCombo.getText();
					if (pulseSinkId.equals(Messages.default_device)) {
						pulseSinkId = PULSE_DEVICE_NAME;
					}

					TelephonyUIPlugin.getDefault().setAudioDevice(null, null,
							pulseSinkId);

				} else {
					// Display text is mapped back to full device strings. The ring value may be
					// null and is still passed. Note the argument order here is (mic, speaker,
					// ring), unlike the controller's setAudioDevices(speaker, mic, null) used in
					// simple mode.
					final String speaker = this.deviceSpeakerMap
							.get(this.deviceOutCombo.getText());
					final String mic = this.deviceMicMap.get(this.deviceInCombo
							.getText());
					final String ring = this.deviceRingMap
							.get(this.deviceRingCombo.getText());
					
					if (speaker != null && mic != null) {
						TelephonyUIPlugin.getDefault().setAudioDevice(mic,
								speaker, ring);
					}
				}
			}
			// The checkbox means "disable boost", so the controller receives the inverse of its
			// state, while the preference stores it as is. This is skipped when PulseAudio is
			// selected.
			if (this.micBoostCheckBox != null && !isPulseAudioAsDefault) {
				this.plugin.setMicrophoneBoostEnabled(!this.micBoostCheckBox
						.getSelection());
				Preferences.setDisableMicBoost(this.micBoostCheckBox
						.getSelection());
			}
		} catch (TelephonyServiceException e) {
			if (AudioDeviceSettings.logger.isLoggable(Level.SEVERE)) {
				AudioDeviceSettings.logger.log(Level.SEVERE,
						LogMessages.cannot_set_audio_device, e);
			}
		}

		// prompt for a restart when the controller requires one
		if (plugin.isFeatureEnabled("restartRequired")) {
			EclipseRestartUtil.displaySyncRestartUIPrompt();
		}

	}

	/**
	 * Restores the default values of the preferences.
	 */
	public void setDefaultPrefs() {
		if (AudioDeviceSettings.logger.isLoggable(Level.FINE)) {
			AudioDeviceSettings.logger.fine(LogMessages.SoundDevices_0);
		}
		// Only the widgets change here; nothing is stored until applySettings runs.
		this.deviceInCombo.select(0);
		this.deviceOutCombo.select(0);
		this.deviceRingCombo.select(0);
		if (this.micBoostCheckBox != null) {
			this.micBoostCheckBox.setSelection(false);
		}

		// Re-checks PulseAudio on Linux with ALSA. A programmatic setSelection does not fire SWT
		// selection listeners, so the enabled state of the combos and the restart button is not
		// updated by this call.
		if (OSUtils.isLinux()
				&& TelephonyUIPlugin.getDefault().isAlsaAvailable()
				&& this.pulseAudioCheckBox != null) {
			this.pulseAudioCheckBox.setSelection(true);
		}
	}

	/**
	 * Delegates to the UI plugin; the caller waits and re-checks status afterwards.
	 */
	private void restartPulseAudio() {
		TelephonyUIPlugin.getDefault().restartPulseAudio();
	}

	/**
	 * Splits the deviceIds preference on commas and trims each token, so "a, b" yields the tags
	 * "a" and "b".
	 */
	private void setDeviceTags() {
		StringTokenizer tokenizer = new StringTokenizer(
				TelephonyUIPlugin.getDefault().getPreferenceStore().getString(
						"deviceIds"), ",");
		if (tokenizer == null)
			return;
		while (tokenizer.hasMoreTokens()) {
			tags.add(tokenizer.nextToken().trim());
		}
	}

	/**
	 * Gives the link a layout slot that is excluded until it is needed, then attaches a listener
	 * only when tags exist and both widgets are present. On each selection, the first tag
	 * contained in the combo text picks the link: its URL comes from "deviceIdSupportLink" plus
	 * the tag and its label from "deviceIdSupportLinkText" plus the tag. An empty label falls back
	 * to the default text, and no matching tag hides the link.
	 */
	private void createSelectionListeners(Composite parent, final Combo combo,
			final HyperlinkLabel link) {
		if (link != null) {
			GridData gridLink = new GridData();
			gridLink.horizontalSpan = 3;
			gridLink.exclude = true;
			gridLink.grabExcessHorizontalSpace = true;
			gridLink.horizontalAlignment = GridData.END;
			link.setLayoutData(gridLink);
		}

		if (tags.isEmpty() || link == null || combo == null) {
			return;
		}

		combo.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			public void widgetSelected(SelectionEvent arg0) {

				// find out if one of the tags is in the device string
				boolean found = false;
				for (int i = 0; i < tags.size(); i++) {
					if (!combo.getText().contains(tags.get(i))) {
						continue;
					}

					// Did user enter support link for this mfg id?
					final String url = TelephonyUIPlugin.getDefault()
							.getPreferenceStore().getString(
									"deviceIdSupportLink" + tags.get(i));

					if (url == null) {
						return;
					}
					found = true;

					String text = TelephonyUIPlugin.getDefault()
							.getPreferenceStore().getString(
									"deviceIdSupportLinkText" + tags.get(i));

					if ((text == null) || (text.length() == 0)) {
						text = Messages.support_link_text;
					}
					link.setTextAndUrl(text, url);
					link.setVisible(true);

					// relayout only while the container is not disposed
					if (!comp.isDisposed() && comp.getShell() != null
							&& !comp.getShell().isDisposed()) {
						((GridData) link.getLayoutData()).exclude = false;
						comp.layout();
						comp.getShell().layout(true, true);
						comp.getShell().redraw();
					}

					break;
				}

				if (!found) {
					link.setVisible(false);
				}
			}
		});

	}

	/**
	 * Adds a link to the OS sound settings. Activating it runs the Windows sound control panel or
	 * opens the macOS Sound pane; on any other OS it does nothing, and launch errors are printed.
	 */
	private void createLink() {
		GridData gridLink = new GridData();
		gridLink.horizontalSpan = 3;
		gridLink.horizontalAlignment = GridData.BEGINNING;
		this._link = new Hyperlink(this.comp, SWT.NONE);
		this._link.setText(Messages.operating_system_devices_link);
		this._link.setForeground(Display.getDefault().getSystemColor(
				SWT.COLOR_BLUE));
		this._link.setUnderlined(true);
		this._link.setLayoutData(gridLink);
		this._link.addHyperlinkListener(new IHyperlinkListener() {

			public void linkActivated(HyperlinkEvent e) {
				if (OSUtils.isWin32()) {
					try {
						Runtime.getRuntime().exec("control mmsys.cpl sounds");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if (OSUtils.isMac()) {
					try {
						Runtime
								.getRuntime()
								.exec(
										"open /system/library/preferencepanes/sound.prefpane");
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}

			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkExited(HyperlinkEvent e) {
			}
		});
	}

	/**
	 * Called when the panel closes so that any running audio test is stopped; a failure is printed
	 * and not rethrown.
	 */
	public void handleClose() {
		try {
			stopAudioTest();
		} catch (TelephonyServiceException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the controller to stop only when it reports the audioTest capability. Every device
	 * change and close goes through here first.
	 */
	private void stopAudioTest() throws TelephonyServiceException {
		if (plugin
				.isCapabilitySupported("audioTest")) {
			plugin.stopAudioTest();
		}
	}
}
