/*
 * Builds the audio and video device preference page. From top to bottom it shows a row with the
 * local user's phone number plus help and copy controls, an optional service-unavailable message,
 * and groups that host AudioDeviceSettings and VideoDeviceSettings. The constructor decides once
 * which groups can appear: audio needs voice chat allowed or SUT audio, and video needs audio as
 * well as video chat allowed or SUT video. The lifecycle callbacks forward to whichever settings
 * objects were created. A failure in one apply step is logged and does not skip the other step or
 * stop the dialog closing.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.OneUITelephonyCommonDialog;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.swt.swidgets.SButton;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TelephonyAudioVideoPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * Named after the package, so it shares logging configuration with the rest of the package.
     */
    private static final Logger logger = Logger
            .getLogger(TelephonyAudioVideoPreferencePage.class.getPackage().getName());

    /**
     * audioDevice is set only when voice is available; videoDevice only when video is also
     * available and its constructor did not throw.
     */
    AudioDeviceSettings audioDevice = null;
    VideoDeviceSettings videoDevice = null;
    
    /**
     * The fully qualified class name serves as this page's id.
     */
    public static final String PREF_PAGE_ID = TelephonyAudioVideoPreferencePage.class.getName();
    
	/**
	 * Computed once in the constructor, so the page does not follow later changes in community
	 * settings.
	 */
	private final boolean voiceAvailable;
	/**
	 * Evaluated only when voice is available, so it stays false without voice even if video chat
	 * is allowed.
	 */
	private boolean videoAvailable = false; // default video is not available
	private Image IMAGE_ARROW = ImageUtils.getImage("images/arrow.png"); //$NON-NLS-1$
	private static final String THEMES_CSS = "themes/callWindowToolbar.css"; //$NON-NLS-1$

	public TelephonyAudioVideoPreferencePage() {
		super();
		this.setPreferenceStore(TelephonyUIPlugin.getDefault().getPreferenceStore());
		// Example: voice chat disallowed but SUT audio available gives voiceAvailable true, and
		// video is then checked the same way.
		this.voiceAvailable = CommunityAdapter.isAllowVoiceChat()  || CommunityAdapter.isSUTAudioAvailable() ;
		if (this.voiceAvailable) {
			this.videoAvailable = CommunityAdapter.isAllowVideoChat()  || CommunityAdapter.isSUTVideoAvailable();
		}
		// Loads the toolbar stylesheet from this plugin's bundle when the page is constructed.
		TelephonyUtil.initializeThemesCSS(THEMES_CSS, TelephonyUIPlugin.getDefault().getBundle());
	}

    protected Control createContents(Composite parent) {
    	// Build some info that is shown at the top of the preference
    	createNumberInfoControls(parent);
		
		Composite control = new Composite(parent, SWT.NONE);
		// In high contrast the system widget background is used instead of the parent's colour.
		if (SwtUtils.usingHighContrast()) {
			control.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
		else {
			control.setBackground(parent.getBackground());
		}

        control.setLayout(new GridLayout());
        control.setLayoutData(new GridData(GridData.FILL_BOTH));

        CallManager cm = TelephonyCallHandler.getCallManager();
        // Same rule as the sound-alert page: a wrapping label capped at 400 pixels, shown only
        // when there is a manager, it is unavailable and it has a cause.
        if (cm != null && !cm.isServiceAvailable()) {
            Exception cause = cm.getServiceUnavailableCause();
            if (cause != null) {
                Label lbl = new Label(control, SWT.WRAP);
                lbl.setText(cause.getLocalizedMessage());
                GridData lblData = new GridData(GridData.FILL_HORIZONTAL);
                lblData.widthHint = 400;
                lbl.setLayoutData(lblData);
            }
        }
        
        if (this.voiceAvailable) {
            Group audioGroup = new Group(control, SWT.NONE);
            audioGroup.setText(Messages.label_computer_sound_devices);
            audioGroup.setLayout(new GridLayout());
            audioGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            audioDevice = new AudioDeviceSettings(audioGroup, cm, false);
            if (videoAvailable) {
                Group videoGroup = new Group(control, SWT.NONE);
                videoGroup.setText(Messages.label_video_camera);
                videoGroup.setLayout(new GridLayout());
                videoGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                // If VideoDeviceSettings throws, videoDevice stays null, so defaults, cancel and
                // OK skip video while the empty group stays on screen.
                try {
                    videoDevice = new VideoDeviceSettings(videoGroup, cm);
                } catch (TelephonyServiceException tse) {
                    if (logger.isLoggable(Level.SEVERE))
                        logger.log(Level.SEVERE, LogMessages.failed_create_sound_alert, tse);
                }
			}
		} else {
			// There are no controls in the dialog so remove the default and Apply
			// buttons.
			noDefaultAndApplyButton();
		}
        control.pack();
        control.redraw();
        return control;
    }
    
    
	/**
	 * A SUT user takes precedence over a SUT-lite user; when neither exists, no number row is
	 * built.
	 */
	private void createNumberInfoControls(Composite parent) {
		PersonInternal aLocalSUTUser = TelephonyUtil.getLocalSUTUser();
		PersonInternal aLocalSUTLiteUser = TelephonyUtil.getLocalSUTLiteUser();
		
		// Create the controls
		if (aLocalSUTUser != null) {
			createNumberInfoControls(parent, aLocalSUTUser, true);
		}
		else if (aLocalSUTLiteUser != null) {
			createNumberInfoControls(parent, aLocalSUTLiteUser, false);
		}
	}  
	
	/**
	 * Lays out a three-column row. The SUT path reads the unified number with no error handling
	 * and always counts as found. The SUT-lite path derives the number from an address built for
	 * the user. If that throws, a warning is logged and the row keeps only an empty text field,
	 * without arrow or copy button.
	 */
	private void createNumberInfoControls(Composite parent, Person user, boolean sutUser) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout aGridLayout = new GridLayout();
		aGridLayout.marginHeight = 0;
		aGridLayout.marginWidth = 10;
		aGridLayout.numColumns = 3; // a text, a help arrow and a copy button
		container.setLayout(aGridLayout);
		GridData aGridData = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(aGridData);

		// The SUT or SUTLite number of the user
		String phoneNumber = null;

		Text text = new Text(container, SWT.READ_ONLY | 65536);
		// Same background rule as the main composite, so the read-only text blends with the page.
		if (SwtUtils.usingHighContrast()) {
			text.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
		else {
			text.setBackground(parent.getBackground());
		}
		boolean aNumberFound = false;
		if (sutUser) {
			phoneNumber = TelephonyUtil.getMyUnifiedNumber();
			text.setText(NLS.bind(Messages.my_sut_number, phoneNumber));
			aNumberFound = true;
		}
		else {
			try {
				phoneNumber = TelephonyCoreUtil.getTelephoneNumber(TelephonyCoreUtil.createAddress(user, false));
				text.setText(NLS.bind(Messages.my_ip_number, phoneNumber));
				aNumberFound = true;
			} catch (TelephonyServiceException tse) {
				if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, tse.getMessage(), tse);
				phoneNumber = Messages.sut_number_unavailable;
			}
		}

		if (aNumberFound) {
			// Add a help arrow
			createArrow(container, phoneNumber, sutUser);

			// Add a "Copy" Button
			createCopyButton(container, phoneNumber);
		}

		container.pack();
	}

	/**
	 * The button copies the number captured when the row was built; it is not read again at click
	 * time.
	 */
	private void createCopyButton(Composite parent, final String telNumber) {
		Button aCopyButton = new Button(parent, SWT.PUSH);
		aCopyButton.setText(Messages.label_copy);
		GridData aGridData = new GridData();
		aGridData.horizontalAlignment = GridData.HORIZONTAL_ALIGN_END;
		aCopyButton.setLayoutData(aGridData);

		aCopyButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				copyToClipBoard(telNumber);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * isSUT picks the help text; both variants use the same dialog title.
	 */
	private void createArrow(Composite parent, String telNumber, boolean sutUser) {
		final boolean isSUT = sutUser;
		final SButton aHelpArrow = new SButton(parent, SWT.NONE);
		aHelpArrow.setImage(ImageUtils.getImage("images/oneUI/Help12.png"));
		aHelpArrow.setBackground(parent.getBackground());
		// Screen readers announce the icon-only arrow by the more_actions message.
		aHelpArrow.getAccessible()
				.addAccessibleListener(new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						e.result = Messages.more_actions;
					}
				});
		aHelpArrow.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (isSUT) {
					// Deferred with asyncExec so the dialog opens after the click is handled,
					// parented to whichever shell is active at that moment.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							OneUITelephonyCommonDialog oneUIDlg = new OneUITelephonyCommonDialog(Display.getDefault()
									.getActiveShell(), Messages.sut_help_title, new String[] {Messages.sut_help_text});
							oneUIDlg.open();
						}
					});
				}
				else {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							OneUITelephonyCommonDialog oneUIDlg = new OneUITelephonyCommonDialog(Display.getDefault()
									.getActiveShell(), Messages.sut_help_title, new String[] {Messages.sut_lite_help_text});
							oneUIDlg.open();
						}
					});
				}

			};
		});
	} 
	
	/**
	 * Puts the number on the system clipboard as plain text through TextTransfer.
	 */
	private void copyToClipBoard(final String number) {
		Clipboard aClipboard = new Clipboard(Display.getDefault());
		aClipboard.setContents(new Object[] { number }, new Transfer[] { TextTransfer.getInstance() });
	}


    // used for Eclipse preference
    public void init(IWorkbench workbench) {

    }

    /**
     * Resets each device group that exists; a missing group is skipped.
     */
    protected void performDefaults() {
        if (audioDevice != null) {
            audioDevice.setDefaultPrefs();
        }
        if (videoDevice != null) {
            videoDevice.setDefaultPrefs();
        }
    }
    
    /**
     * Only the video settings get a cancel call; an exception from it is logged and the default
     * cancel still runs.
     */
    public boolean performCancel() {
        try {
            if (videoDevice != null) {
                videoDevice.cancel();
            }
        } catch (TelephonyServiceException e) {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "exception: " + e);
        }
        
        return super.performCancel();
    }
    
	/**
	 * Separate try blocks mean an audio failure still lets video settings apply, and the method
	 * always ends in super.performOk, so the dialog closes either way.
	 */
	public boolean performOk() {
		try {
			if (audioDevice != null) {
				audioDevice.applySettings();;
			}

			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.applying_setting_sound_devices_passed);
		} catch (TelephonyServiceException tse) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, LogMessages.failed_apply_setting, tse);
		}
		try {
			if (videoDevice != null) {
			    videoDevice.applySettings();
			}

			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.applying_setting_video_devices_passed);
		} catch (TelephonyServiceException tse) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, LogMessages.failed_apply_setting, tse);
		}
		return super.performOk();
	}

}
