/*
 * Shows a modeless, resizable window describing one call: its service provider, the dial-in
 * numbers and passcode read from the call's properties, an encryption note, the participant, video
 * and moderator controls the call's providers report, and then any registered add-on controls.
 * showDialog keeps a static map from call to dialog, so a second request for the same call focuses
 * the existing window, and the shell's dispose listener removes the entry. createDialogArea drives
 * the build: createCallInfoArea asks the compute methods for text blocks that each start with a
 * heading line, joins them into one StyledText and bolds each heading with a StyleRange.
 * Capabilities come from the call's real call service provider, while the is helpers decide by the
 * service provider's type, id and community setting.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallInfoAddOn;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A call information dialog.
 */
public class CallInformationDialog extends Dialog {
	/**
	 * The call whose information is shown; it is also this dialog's key in s_dialogs, which the
	 * dispose listener uses to remove the entry.
	 */
	private CallInternal _call;

	// the meeting flag indicates if the corresponding call is a meeting call or a simple
	// phone call. For a meeting, the available call controls will be different.
	private boolean _meeting = false;
	/**
	 * Static and shared by all instances: filled by showDialog and cleared entry by entry when a
	 * dialog's shell is disposed.
	 */
	private static Map<CallInternal, CallInformationDialog> s_dialogs = new HashMap<CallInternal, CallInformationDialog>();
	
   	/**
   	 * Path handed to ImageUtils for the window icon; if no image comes back, the shell keeps its
   	 * default icon.
   	 */
   	final static String IMAGE_CALLINFO = 					"images/Call_in_Number.png";

	// the maximum number of lines to display
	final static int LINES_TO_DISPLAY = 7;
	private static final String sourceClass = CallInformationDialog.class.getName();
	/**
	 * Used only to report add-on failures at WARNING level.
	 */
	private static final Logger logger = Logger.getLogger(sourceClass);

	/**
	 * Show the call information dialog or bring it to the top of the screen if it has been already
	 * opened.
	 * 
	 * @param shell
	 *            the parent shell
	 * @param call
	 *            the call
	 */
	public static void showDialog(Shell shell, Call call, boolean meeting) {
		// A map miss and a disposed shell both lead to building a new dialog.
		CallInformationDialog dialog = s_dialogs.get(call);
		if (dialog == null || dialog.getShell().isDisposed()) {
			// The new dialog is parented to a fresh top-level Shell, not to the shell argument.
			dialog = new CallInformationDialog(new Shell(), (CallInternal) call, meeting);
			// Registered before open; the dispose listener added in configureShell later removes
			// this same key.
			s_dialogs.put((CallInternal) call, dialog);
			// Because blockOnOpen is false, open returns at once, so the focus call below runs
			// while the window is showing.
			dialog.open();
			dialog.getShell().setFocus();
		} else {
			// The existing dialog only gets focus; its contents are not rebuilt.
			dialog.getShell().setFocus();
		}
	}

	/**
	 * Creates a call information dialog.
	 * 
	 * @param shell
	 *            the parent shell
	 */
	public CallInformationDialog(Shell shell, CallInternal call, boolean meeting) {
		super(shell);
		// MODELESS leaves other windows usable while this one is open; RESIZE matches isResizable
		// returning true.
		setShellStyle(SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.TITLE | SWT.RESIZE | SWT.BORDER | SWT.MODELESS);
		// Without this, open would block until the window closed and showDialog could not set
		// focus afterwards.
		setBlockOnOpen(false);
		_call = call;
		_meeting = meeting;
	}

	protected boolean isResizable() {
		return true;
	}

	/**
	 * Configure the shell
	 * 
	 * @param newShell
	 *            the parent shell
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// Set the title
		newShell.setText(Messages.title_call_information);

		Image image = ImageUtils.getImage(IMAGE_CALLINFO);
		if (image != null) {
			newShell.setImage(image);
		}

		//remove the dialog from the dialog map upon disposal
		newShell.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {

				// Removing by _call lets the next showDialog for this call build a new dialog.
				s_dialogs.remove(_call);

			}

		});
	}

	/**
	 * Creates the body area of the dialog.
	 * 
	 * @param parent
	 *            the parent widget
	 * @return the configuration container
	 * @see Dialog.createDialogArea
	 */
	protected Control createDialogArea(Composite parent) {
		// The header strip is added to parent before the default area, so it sits above the
		// content.
		TelephonyUtil.createTopBlackCompositeForPopUpDialogs(parent, Messages.title_call_information);
		
		Composite composite = (Composite) super.createDialogArea(parent);

		// A single column stacks the call info area above the add-on controls.
		composite.setLayout(new GridLayout(1, true));

		createCallInfoArea(composite);
		createExtensionArea(composite);

		return composite;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Dialog.createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button is OK with the close label; okPressed closes the window.
		createButton(parent, IDialogConstants.OK_ID, Messages.close, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Dialog.okPressed()
	 */
	@Override
	protected void okPressed() {
		// close disposes the shell, which fires the dispose listener that removes the map entry.
		this.close();
	}

	/**
	 * Create the area for the call controls available in this call
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void createCallInfoArea(Composite parent) {
		// Add a composite that will contain call information data
		Composite callInfo = new Composite(parent, SWT.NONE);
		
		// In high contrast the system widget background replaces the cached pop-up color, for both
		// parent and the info composite.
		if (SwtUtils.usingHighContrast()) {
			parent.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			callInfo.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		} else {
			parent.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
			callInfo.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 10;
		
		callInfo.setLayout(layout);
		callInfo.setLayoutData(new GridData(GridData.FILL_BOTH));

		Display display = parent.getShell().getDisplay();

		// service provider
		Composite serviceProviderComposite = new Composite(callInfo, SWT.NONE);
		layout = new GridLayout(1, false);
		layout.verticalSpacing = 2;
		serviceProviderComposite.setLayout(layout);
		serviceProviderComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		serviceProviderComposite.setBackground(callInfo.getBackground());
		// The provider labels appear only when the call has a service provider; otherwise the
		// composite stays empty.
		ServiceProvider serviceProvider = _call.getServiceProvider();
		if (serviceProvider != null) {
			createLabel(serviceProviderComposite, Messages.label_service_provider, true);
			createLabel(serviceProviderComposite, serviceProvider.getDisplayName());
		}
		
		// call-in information
		Composite callInComposite = new Composite(callInfo, SWT.NONE);
		layout = new GridLayout(1, false);		
		layout.verticalSpacing = 2;
		callInComposite.setLayout(layout);
		callInComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		callInComposite.setBackground(callInfo.getBackground());
		String callInInfo = computeCallInInfo();
		// computeCallInInfo returns null when properties are missing and an empty string when
		// every value is blank or "null"; both skip this section.
		if (callInInfo != null && callInInfo.length() > 0) {
			createLabelWithDescription(callInComposite, Messages.label_callin_information,
					Messages.desc_callin_information);

			// Read-only, multi-line and scrollable, so long call-in text stays visible without
			// being editable.
			Text callInInfoText = new Text(callInComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY);
			callInInfoText.setBackground(callInComposite.getBackground());
			callInInfoText.setText(callInInfo);
			callInInfoText.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		
		
		
		// The encryption labels go into the call-in composite, so they appear even when no call-in
		// text was added.
		if(_call.isEncrypted())
		{
			createLabel(callInComposite, Messages.label_encryption);
			createLabel(callInComposite, Messages.text_encrypted);
		}
	
		// available functions
		Composite callControlsComposite = new Composite(callInfo, SWT.NONE);
		layout = new GridLayout(1, false);
		layout.verticalSpacing = 2;
		callControlsComposite.setLayout(layout);
		callControlsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		callControlsComposite.setBackground(callInfo.getBackground());

		StringBuilder sb = new StringBuilder();

		// One bold range per section heading; each stays null when its section is absent, and the
		// checks below skip it.
		StyleRange str = null;
		StyleRange sr1 = null;
		StyleRange sr2 = null;

		// context-sensitive call controls
		String cscc = computeParticipantCallControls();
		if (cscc != null) {
			// When present, the participant block is the first text, so its heading starts at
			// offset 0.
			str = createBoldStyleRange(0, Messages.paricipant_call_controls.length());
			sb.append(cscc);
		}

		// context-sensitive video controls
		String cvc = computeParticipantVideoControls();
		if (cvc != null) {
			// The start is the current builder length, where the video heading begins; for
			// example, after a 57-character participant block the range runs from 57 for the
			// length of the video heading.
			sr1 = createBoldStyleRange(sb.length(), Messages.participant_video_controls.length());
			sb.append(cvc);
		}

		// moderator controls
		String mcc = computeModeratorCallControls();
		if (mcc != null) {
			sr2 = createBoldStyleRange(sb.length(), Messages.moderator_call_controls.length());
			sb.append(mcc);
		}

		if (sb.length() > 0) {
			createLabelWithDescription(callControlsComposite, Messages.label_available_functions,
					Messages.desc_available_functions);
			// computeSize is overridden so the preferred height is capped at LINES_TO_DISPLAY
			// lines; longer text scrolls.
			final StyledText st = new StyledText(callControlsComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY) {

				@Override
				public Point computeSize(int wHint, int hHint, boolean changed) {
					return CallInformationDialog.this.computeSize(this, super.computeSize(wHint, hHint, changed));
				}

			};
			st.setBackground(callControlsComposite.getBackground());
			st.setText(sb.toString());
			st.setLayoutData(new GridData(GridData.FILL_BOTH));
			if (str != null) {
				st.setStyleRange(str);
			}
			if (sr1 != null) {
				st.setStyleRange(sr1);
			}
			if (sr2 != null) {
				st.setStyleRange(sr2);
			}
		}

	}

	/**
	 * Create optional extensions for this dialog.
	 * 
	 * @param parent
	 *            the parent container
	 */
	protected void createExtensionArea(Composite parent) {
		// Add-ons come from the plugin; a null or empty list adds nothing.
		List<CallInfoAddOn> addons = TelephonyUIPlugin.getDefault().getCallInfoAddOns();
		if ((addons == null) || addons.isEmpty()) {
			return;
		}

		// execute our add-ons
		Iterator<CallInfoAddOn> iter = addons.iterator();
		while (iter.hasNext()) {
			CallInfoAddOn element = iter.next();
			// A RuntimeException from one add-on is logged and the loop moves on, so the other
			// add-ons and the dialog still build.
			try {
				element.getCallInfoAddOn().createControl(parent, _call);
			} catch (RuntimeException e) {
				if (logger.isLoggable(Level.WARNING)) {
					// NLS.bind puts the add-on's string form into the message's {0} placeholder.
					String msg = NLS.bind(LogMessages.execute_callinfo_addon_failed, element);
					logger.log(Level.WARNING, msg, e);
				}
			}
		}
	}

	/**
	 * Builds a bold heading with a wrapping grey description under it in a zero-margin composite;
	 * the description's width hint follows the heading's width.
	 */
	private Composite createLabelWithDescription(Composite parent, String label, String description) {
		final Composite labelCompositeWithDescription = new Composite(parent, SWT.NONE);
		labelCompositeWithDescription.setBackground(parent.getBackground());
		labelCompositeWithDescription.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING));
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 2;
		labelCompositeWithDescription.setLayout(gl);
		
		final Label labelWidget = new Label(labelCompositeWithDescription, SWT.NONE);
		labelWidget.setBackground(parent.getBackground());
		labelWidget.setText(label);
		labelWidget.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		labelWidget.setFont(FontCache.getCachedFont("PARTICIPANT_NAME_FONT"));

		Display display = parent.getShell().getDisplay();
		Label descLabelWidget = new Label(labelCompositeWithDescription, SWT.WRAP);
		descLabelWidget.setBackground(parent.getBackground());
		// The widget shadow system color gives the description its muted grey.
		descLabelWidget.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		descLabelWidget.setText(description);

		final GridData gridData = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING);

		// match the width of the label widget, but never less than 120
		int labellen = labelWidget.getSize().x;
		// A label not yet laid out reports width 0, so the hint starts at 120; a heading 200
		// pixels wide gives 200, and one 90 wide gives 120.
		gridData.widthHint = (labellen < 120 ? 120 : labellen);
		descLabelWidget.setLayoutData(gridData);
		// On each heading resize the hint is recomputed and the composite laid out again, so the
		// description re-wraps to the new width.
		labelWidget.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event arg0) {
				// match the width of the label widget, but never less than 120
				int labellen = labelWidget.getSize().x;
				gridData.widthHint = (labellen < 120 ? 120 : labellen);
				labelCompositeWithDescription.layout();
			}
		});

		return labelCompositeWithDescription;
	}

	private Label createLabel(Composite parent, String text, boolean bold) {
		Label label = new Label(parent, SWT.NONE);
		label.setBackground(parent.getBackground());
		label.setText(text);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		if (bold) {
			// Bold labels use the same cached font as the description headings.
			label.setFont(FontCache.getCachedFont("PARTICIPANT_NAME_FONT"));
		}
		return label;
	}

	private Label createLabel(Composite parent, String text) {
		return createLabel(parent, text, false);
	}

	/**
	 * Builds one line per usable call-in value, in the order toll-free, toll, alternate, passcode.
	 */
	private String computeCallInInfo() {
		Properties props = null;
		try {
			// A failed property lookup is treated the same as a call with no properties.
			props = _call.getProperties();
		} catch (TelephonyServiceException e) {
			// ignore these..., return null below
		}

		if (props == null) {
			return null;
		}

		String aux = props.getProperty("CallinNumberAux");

		String toll = props.getProperty("CallinNumberToll");

		String tollFree = props.getProperty("CallinNumberTollFree");
		
		String pinCode = props.getProperty("Passcode");

		// When all four are absent the result is null; otherwise it is text, which can still be
		// empty.
		if (aux == null && toll == null && tollFree == null && pinCode == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		// A value counts only when it is non-empty and not the literal text "null"; for example,
		// toll-free set, toll "null", alternate "" and passcode set give two lines, toll-free then
		// passcode.
		if (tollFree != null && tollFree.length() > 0 && ! ("null".equals(tollFree))) {
			sb.append(NLS.bind(Messages.toll_free_num, tollFree)).append("\n");
		}

		if (toll != null && toll.length() > 0 && ! ("null".equals(toll)) ) {
			sb.append(NLS.bind(Messages.toll_num, toll)).append("\n");
		}

		if (aux != null && aux.length() > 0 && ! ("null".equals(aux)) ) {
			sb.append(NLS.bind(Messages.alternate_num, aux)).append("\n");
		}
		
		if (pinCode != null && pinCode.length() > 0 && ! ("null".equals(pinCode)) ) {
			sb.append(NLS.bind(Messages.passcode_num, pinCode)).append("\n");
		}		

		return sb.toString();
	}

	/**
	 * Builds the participant block: the heading line, then one line per supported capability in a
	 * fixed order; null only when the call has no real call service provider.
	 */
	private String computeParticipantCallControls() {
		CallServiceProvider provider = _call.getRealCallServiceProvider();
		if (provider == null) {
			return null;
		}

		boolean muteCallSupported = provider.isCapabilitySupported("muteCall");
		boolean pauseCallSupported = provider.isCapabilitySupported("pauseCall");
		boolean leaveCallSupported = provider.isCapabilitySupported("leaveCall");
		boolean transferToDeviceSupported = provider.isCapabilitySupported("transferToDevice");
		boolean transferCallSupported = provider.isCapabilitySupported("transferCall");
		boolean mergeCallSupported = provider.isCapabilitySupported("mergeCalls");
		// DTMF and device control are decided by the service provider helpers, not by capability
		// names on the call service provider.
		boolean dtmfSupported = isDTMFSupported();
		boolean adjustVolumeSupported = isDeviceControlSupported();
		boolean addParticipantSupported = provider.isCapabilitySupported("addParticipant");

		StringBuilder sb = new StringBuilder();

		sb.append(Messages.paricipant_call_controls).append("\n");
		if (muteCallSupported) {
			sb.append(Messages.capability_mute_call).append("\n");
		}
		if (pauseCallSupported) {
			sb.append(Messages.capability_pause_call).append("\n");
		}
		if (leaveCallSupported) {
			sb.append(Messages.capability_leave_leave_call).append("\n");
		}
		// adjustVolumeSupported gates both the adjust-volume line and the audio-device-control
		// line.
		if (adjustVolumeSupported) {
			sb.append(Messages.capability_adjust_volume).append("\n");
		}
		if (transferToDeviceSupported) {
			sb.append(Messages.capability_transfer_to_device).append("\n");
		}
		if (transferCallSupported) {
			sb.append(Messages.capability_transfer_call).append("\n");
		}
		if (mergeCallSupported) {
			sb.append(Messages.capability_merge_calls).append("\n");
		}
		if (dtmfSupported) {
			sb.append(Messages.capability_dtmf_digits).append("\n");
		}
		if (adjustVolumeSupported) {
			sb.append(Messages.capability_audio_device_control).append("\n");
		}
		// Add participant is left out when isSIPTrunking is true.
		if (addParticipantSupported && ! isSIPTrunking()) {
			sb.append(Messages.capability_add_participant).append("\n");
		}
		
		// add chat capability
		sb.append(Messages.capability_chat).append("\n");

		// no descriptions? (only the heading and its line break)
		if (sb.length() == Messages.paricipant_call_controls.length() + 1) {
			return null;
		}

		return sb.toString();
	}

	/**
	 * Builds the video block, or null when there is no service provider, no real call service
	 * provider, or no video line to show.
	 */
	private String computeParticipantVideoControls() {
		ServiceProvider sp = _call.getServiceProvider();
		if (sp == null) {
			return null;
		}

		// only applicable for certain providers
		if (! "com.ibm.collaboration.realtime.telephony.sti.service".equals(sp.getId()) && ! sp.isVideoSupported()) {
			return null;
		}
		
		CallServiceProvider provider = _call.getRealCallServiceProvider();
		if (provider == null) {
			return null;
		}

		boolean videoSupported = provider.isCapabilitySupported("video");
		// Muting participant video also needs the video capability, so it never appears without
		// video.
		boolean muteParticipantVideoSupported = videoSupported && isMuteParticipantVideoSupported();

		StringBuilder sb = new StringBuilder();

		sb.append(Messages.participant_video_controls).append("\n");

		if (videoSupported) {
			sb.append(Messages.capability_video).append("\n");
		}

		if (muteParticipantVideoSupported) {
			sb.append(Messages.capability_mute_participant_video).append("\n");
		}
		
		if (videoSupported) {
			sb.append(Messages.capability_hide_my_video).append("\n");
			sb.append(Messages.capability_full_screen_video).append("\n");
			sb.append(Messages.capability_video_stats).append("\n");			
			// The undock line appears only for meetings.
			if (isMeeting()) {
				sb.append(Messages.capability_undock_video).append("\n");			
			}
		}		

		// no descriptions? (only the heading and its line break)
		if (sb.length() == Messages.participant_video_controls.length() + 1) {
			return null;
		}

		return sb.toString();
	}

	/**
	 * Builds the moderator block; none is shown under SIP trunking or without a real call service
	 * provider.
	 */
	private String computeModeratorCallControls() {
		if (isSIPTrunking()) {
			return null;
		}

		CallServiceProvider provider = _call.getRealCallServiceProvider();
		if (provider == null) {
			return null;
		}

		// Mute all is derived from the same muteCall capability used for the participant mute
		// line.
		boolean muteAllSupported = provider.isCapabilitySupported("muteCall");
		boolean lockCallSupported = provider.isCapabilitySupported("lockCall");
		boolean addParticipantSupported = provider.isCapabilitySupported("addParticipant");
		boolean endCallSupported = isEndCallForEveryOneSupported();
		boolean silenceParticipantSupported = provider.isCapabilitySupported("silenceParticipant");
		boolean removeParticipantSupported = provider.isCapabilitySupported("removeParticipant");
		boolean setParticipantVolumeSupported = provider.isCapabilitySupported("setParticipantVolume");

		StringBuilder sb = new StringBuilder();

		sb.append(Messages.moderator_call_controls).append("\n");

		if (muteAllSupported) {
			sb.append(Messages.capability_mute_all).append("\n");
		}
		if (lockCallSupported) {
			sb.append(Messages.capability_lock_call).append("\n");
		}
		// Dial out needs both the addParticipant capability and a meeting call.
		if (addParticipantSupported && isMeeting()) {
			sb.append(Messages.capability_dial_out).append("\n");
		}
		if (endCallSupported) {
			sb.append(Messages.capability_end_call).append("\n");
		}
		if (silenceParticipantSupported) {
			sb.append(Messages.capability_silence_participant).append("\n");
		}
		if (removeParticipantSupported) {
			sb.append(Messages.capability_remove_participant).append("\n");
		}
		if (setParticipantVolumeSupported) {
			sb.append(Messages.capability_set_participant_volume).append("\n");
		}

		// no moderator controls? (only the heading and its line break)
		if (sb.length() == Messages.moderator_call_controls.length() + 1) {
			return null;
		}
		
		if (addParticipantSupported) {
			sb.append(Messages.capability_reinvite_participant).append("\n");
		}

		return sb.toString();
	}

	/**
	 * Start and length are character offsets into the StyledText's text.
	 */
	private StyleRange createBoldStyleRange(int start, int length) {
		StyleRange sr = new StyleRange();
		sr.start = start;
		sr.length = length;
		sr.fontStyle = SWT.BOLD;
		return sr;
	}

	private Point computeSize(StyledText styledText, Point size) {
		// With a line height of 15, the cap is 105: a preferred height of 200 becomes 105, and 80
		// stays 80.
		int linesdef = styledText.getLineHeight() * LINES_TO_DISPLAY;
		size.y = (size.y < linesdef ? size.y : linesdef);
		return size;
	}

	private boolean isMeeting() {
		return _meeting;
	}

	/**
	 * True only when the provider passes the audio-video provider test and isSutLiteEnabled holds
	 * for its community; no provider gives false.
	 */
	private boolean isSIPTrunking() {
		ServiceProvider sp = _call.getServiceProvider();
		if (sp == null) {
			return false;
		}
		// check if it is SUT lite.
		if (sp.isSametimeAudioVideoProvider() && CommunityAdapter.isSutLiteEnabled(sp.getCommunityId())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * An audio-video provider returns the isSutLiteEnabled value without reaching the capability
	 * check; the matching service id returns true; any other provider depends on its dtmfDigits
	 * capability.
	 */
	private boolean isDTMFSupported() {
		ServiceProvider sp = _call.getServiceProvider();
		if (sp == null) {
			return false;
		}

        if (sp.isSametimeAudioVideoProvider()) {
        	return CommunityAdapter.isSutLiteEnabled(sp.getCommunityId());
        } else if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(sp.getId())) {
        	return true;
        } else if (sp.isCapabilitySupported("dtmfDigits")) {
        	return true;
        }
        
        return false;
	}
	
	/**
	 * The audio-video provider and the matching service id are always true; any other provider
	 * depends on avDeviceControl.
	 */
	private boolean isDeviceControlSupported() {
		ServiceProvider sp = _call.getServiceProvider();
		if (sp == null) {
			return false;
		}

        if (sp.isSametimeAudioVideoProvider()) {
        	return true;
        } else if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(sp.getId())) {
        	return true;
        } else if (sp.isCapabilitySupported("avDeviceControl")) {
        	return true;
        }
        
        return false;
	}
	
	/**
	 * Same decision order as device control, ending with the muteParticipantVideo capability.
	 */
	private boolean isMuteParticipantVideoSupported() {
		ServiceProvider sp = _call.getServiceProvider();
		if (sp == null) {
			return false;
		}

        if (sp.isSametimeAudioVideoProvider()) {
        	return true;
        } else if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(sp.getId())) {
        	return true;
        } else if (sp.isCapabilitySupported("muteParticipantVideo")) {
        	return true;
        }
        
        return false;
	}
	
	/**
	 * The audio-video provider is true unless isSutLiteEnabled holds; the matching service id is
	 * true; any other provider is true when it does not report leaveCall.
	 */
	private boolean isEndCallForEveryOneSupported() {
		ServiceProvider sp = _call.getServiceProvider();
		if (sp == null) {
			return false;
		}

        if (sp.isSametimeAudioVideoProvider()) {
        	return !CommunityAdapter.isSutLiteEnabled(sp.getCommunityId());
        } else if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(sp.getId())) {
        	return true;
        } else if (!sp.isCapabilitySupported("leaveCall")) {
        	return true;
        }
        
        return false;
	}
}
