/*
 * Builds an SWT settings window that edits one ICTAlertSettingsData object. The constructor reads
 * the OS name, builds every widget and fills them from the settings through updateUIWithData, then
 * opens the shell. Apply and OK copy the widget state back through updateSettingsFromUI and hand
 * the object to the owning plug-in under its plugin key; Restore Defaults hands over null for that
 * key instead. Preview copies the same widget state into a fresh settings object, so previewing
 * leaves the edited settings as they were. With no owner, the window creates its own Display and
 * runs its own event loop until it is closed.
 */
package com.ibm.collaboration.realtime.alertmanager;

import java.net.URL;

import com.ibm.collaboration.realtime.alert.effects.FadeEffect;
import com.ibm.collaboration.realtime.alert.effects.NullEffect;
import com.ibm.collaboration.realtime.alert.effects.SlideEffect;
import com.ibm.collaboration.realtime.alert.effects.TransitionEffect;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MagicCarpet;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Each instance owns one shell. Every widget field is created in buildWindow, so the two update
 * methods and the button handlers depend on the constructor having finished.
 */
public class ICTAlertManager {
	private Display display;
	private Shell shell;
	private Button slideEffect;
	private Button fadeEffect;
	private Button nullEffect;
	private Button alertsDisabled;
	private Button lessIntrusiveWindow;
	private Button standardWindow;
    private Button closeAlerts;
    private Button playSound;
    private Button showHighlight;
    private Button browseHighlightColor;
    private Button browseSoundFile;
    private Button allowSnooze;
    private Text snoozeDuration;
    private Label scopeLabel;
    private Text soundFileText;
    /**
     * Holds the color last chosen in the color dialog, or the stored highlight color copied in by
     * updateUIWithData. It is null when neither exists, and then a checked highlight box falls
     * back to the system title background color.
     */
    private RGB highlightRectangleRGB;
	private ICTAlertManagerCornerPicker cornerPicker;
	private Text alertDelay;
	
	private ICTAlertSettingsData alertSettingsData;

	private ICTAlertManagerPlugIn owner;
	
	/**
	 * These three descriptions become the tooltips of the three window-type radio buttons.
	 */
	private String lessIntrusiveDescription = Messages.alertmanager_show_animated_window;
	private String standardWindowDescription = Messages.alertmanager_show_standard_window;
	private String alertsDisabledDescription = Messages.alertmanager_do_not_show_any_alerts;

	
	/**
	 * Holds the os.name system property, read in initialize. buildWindow compares it to decide
	 * whether the fade effect button is created at all.
	 */
	private String os;

	/**
	 * Display.getDefault is used only when there is an owner; without one, display stays null here
	 * and buildWindow creates a new Display. initialize must run before buildWindow because the
	 * fade button depends on os. Without an owner, this constructor returns only after the window
	 * closes, because buildWindow runs the event loop.
	 */
	public ICTAlertManager(ICTAlertManagerPlugIn owner, ICTAlertSettingsData alertSettingsData, String scope, Image alertImage) {
		this.owner = owner;
		if (owner != null)
			this.display = Display.getDefault();
		this.alertSettingsData = alertSettingsData;
		initialize();
		buildWindow(scope, alertImage);
	}


	/**
	 * Replaces the text of the wrapping label at the top of the window, which buildWindow sizes to
	 * two lines of text.
	 */
	public void setScopeText(String scope) {
		scopeLabel.setText(scope);
	}

	/**
	 * Without an owner this returns a fixed local path. With one, it returns the path of the root
	 * entry "/" of the AlertManagerPlugin bundle.
	 */
	protected String getPluginDirectory() {
		if (this.owner == null) {
			return "d:\\adtech\\shotgunconcept\\alertwindow\\";
		} else {
			URL basePlug = AlertManagerPlugin.getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
			String location = basePlug.getPath();
			return location;
		}
	}
	
	/**
	 * Reads the stored settings, not the corner picker, so the picker's current choice is not
	 * visible here until Apply or OK copies it back.
	 */
	public String getAlertCorner() {
		return alertSettingsData.getAlertCorner();
	}
	
	/**
	 * Like getAlertCorner, this reflects the stored settings rather than the selected radio
	 * button.
	 */
	protected TransitionEffect getTransitionEffect() {
		return alertSettingsData.getAlertTransitionEffect();
	}

	/**
	 * Builds the widgets top to bottom with form attachments: the scope label, then the corner
	 * group on the left and the options group on the right, with the button row anchored to the
	 * bottom right. It finishes by filling the widgets, wiring their dependencies and opening the
	 * shell.
	 */
	private void buildWindow(String scope, Image alertImage) {
		FormData formData;
		FormLayout layout = new FormLayout();
		
		layout.marginWidth =5;
		layout.marginHeight =5;
		
		if (display == null) {
			display = new Display();
		}
		shell = new Shell(display, SWT.CLOSE | SWT.TITLE| SWT.MIN | SWT.MAX | SWT.RESIZE);
		shell.setLayout(layout);

		shell.setImage(alertImage);
		shell.setText(scope);
		
		scopeLabel = new Label(shell, SWT.WRAP);
		formData = new FormData();
		formData.top = new FormAttachment(0,0);
		formData.left = new FormAttachment(0,5);
		formData.right = new FormAttachment(100,-5);
		// The label height is two lines of the shell font; a font height of 15 pixels gives 30.
		// The GC is disposed right away because it holds a native resource.
		GC gc = new GC(shell);
		formData.height = gc.getFontMetrics().getHeight()*2;
		gc.dispose();
		scopeLabel.setLayoutData(formData);
		
		Composite okComposite = new Composite(shell,SWT.NONE);
		// Two equal-width columns, so the four buttons fall into two rows: Apply and Restore
		// Defaults, then OK and Cancel.
		GridLayout okLayout = new GridLayout(2,true);
		okComposite.setLayout(okLayout);
		formData = new FormData();
		formData.bottom = new FormAttachment(100,0);
		formData.right = new FormAttachment(100,0);
		okComposite.setLayoutData(formData);
		
		Button applyButton = new Button(okComposite, SWT.PUSH | SWT.FLAT);
		applyButton.setText(Messages.alertmanager_apply);
		applyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Apply writes straight into the edited object and stores it, but leaves the
				// window open, so a later Cancel does not undo it.
				updateSettingsFromUI(alertSettingsData);
				
				alertSettingsData.dumpData();
				if (owner != null)
					owner.storeAlertSettingsData(alertSettingsData.getPluginKey(), alertSettingsData);
			}
		});
		applyButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button okDefaults = new Button(okComposite, SWT.PUSH | SWT.FLAT);
		okDefaults.setText(Messages.alertmanager_restore_defaults);
		okDefaults.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Restore Defaults copies nothing from the widgets; it passes null in place of the
				// settings for this key and closes the window.
				if (owner != null)
					owner.storeAlertSettingsData(alertSettingsData.getPluginKey(), null);
				shell.dispose();
			}
		});
		okDefaults.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button okButton = new Button(okComposite, SWT.PUSH | SWT.FLAT);
		okButton.setText(Messages.alertmanager_ok);
		okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// OK does the same as Apply, then closes the window.
				updateSettingsFromUI(alertSettingsData);
				alertSettingsData.dumpData();
				MagicCarpet.debugTrace("Storing: " + alertSettingsData.getPluginKey());
				if (owner != null)
					owner.storeAlertSettingsData(
							alertSettingsData.getPluginKey(), alertSettingsData);
				shell.dispose();
			}
		});
		
		Button cancelButton = new Button(okComposite, SWT.PUSH | SWT.FLAT);
		cancelButton.setText(Messages.alertmanager_cancel);
		cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel only closes the window; changes made since the last Apply are never
				// copied into the settings.
				shell.dispose();
			}
		});

		Group cornerGroup = new Group(shell, SWT.NONE);
		cornerGroup.setText(Messages.alertmanager_alert_location);
		cornerGroup.setLayout(new FillLayout());
		formData = new FormData();
		// The corner group spans from below the scope label to just above the button row. The
		// options group attaches to its right edge.
		formData.bottom = new FormAttachment(okComposite,-10);
		formData.left = new FormAttachment(0,0);
		formData.top = new FormAttachment(scopeLabel,10);
		cornerGroup.setLayoutData(formData);

		cornerPicker = new ICTAlertManagerCornerPicker(this, cornerGroup, SWT.None);
		
		Group alertOptionsGroup = new Group(shell, SWT.NONE);
		alertOptionsGroup.setText(Messages.alertmanager_alert_options);
		alertOptionsGroup.setLayout(new FormLayout());
		formData = new FormData();
		formData.bottom = new FormAttachment(okComposite, -10);
		formData.left = new FormAttachment(cornerGroup, 5);
		formData.right = new FormAttachment(100,0);
		formData.top = new FormAttachment(scopeLabel, 10);
		alertOptionsGroup.setLayoutData(formData);

		// Hidden button; only serves as a layout anchor for the sound file field.
		Button OIMNotifyButton = new Button(alertOptionsGroup, SWT.CHECK | SWT.FLAT);
		formData = new FormData();
		formData.top = new FormAttachment(0,10);
		formData.left = new FormAttachment(0,5);
		OIMNotifyButton.setLayoutData(formData);
		OIMNotifyButton.setVisible(false);
		
		// The three window-type radios share the options group as their parent, so SWT makes them
		// mutually exclusive. They sit in one row, each attached to the right of the one before.
		alertsDisabled = new Button(alertOptionsGroup, SWT.RADIO | SWT.FLAT);
		alertsDisabled.setText(Messages.alertmanager_disabled);
		alertsDisabled.setToolTipText(alertsDisabledDescription);
		formData = new FormData();
		formData.top = new FormAttachment(0,10);
		formData.left = new FormAttachment(0,5);
		alertsDisabled.setLayoutData(formData);

		standardWindow = new Button(alertOptionsGroup, SWT.RADIO | SWT.FLAT);
		standardWindow.setText(Messages.alertmanager_standard);
		standardWindow.setToolTipText(standardWindowDescription);
		formData = new FormData();
		formData.top = new FormAttachment(0,10);
		formData.left = new FormAttachment(alertsDisabled,5);
		standardWindow.setLayoutData(formData);
		
		lessIntrusiveWindow = new Button(alertOptionsGroup, SWT.RADIO | SWT.FLAT);
		lessIntrusiveWindow.setText(Messages.alertmanager_less_intrusive);
		lessIntrusiveWindow.setToolTipText(lessIntrusiveDescription);
		formData = new FormData();
		formData.top = new FormAttachment(0,10);
		formData.left = new FormAttachment(standardWindow,5);
		lessIntrusiveWindow.setLayoutData(formData);

		Composite alertDelayComposite = new Composite(alertOptionsGroup, SWT.NULL);
		// There are three columns, holding the auto-close checkbox, the delay field and the
		// seconds label.
		GridLayout delayLayout = new GridLayout(3,false);
		delayLayout.marginWidth = 0;
		delayLayout.marginHeight = 0;
		alertDelayComposite.setLayout(delayLayout);
		formData = new FormData();
		formData.top = new FormAttachment(alertsDisabled, 15);
		formData.left = new FormAttachment(0,5);
		formData.right = new FormAttachment(100,-5);
		alertDelayComposite.setLayoutData(formData);
		
		closeAlerts = new Button(alertDelayComposite, SWT.CHECK | SWT.FLAT);
		closeAlerts.setText(Messages.alertmanager_close_alerts_automatically_after);
		alertDelay = new Text(alertDelayComposite, SWT.BORDER);
		final int MaxDelayDigits=3;
		// Three digits limit the delay to at most 999 seconds.
		alertDelay.setTextLimit(MaxDelayDigits); // TODO: Handle greater than this value more gracefully.
		alertDelay.addVerifyListener(new VerifyListener() { 
			// e.text is the text being inserted, and it is empty for a deletion, so deletions
			// always pass. Any insertion containing a non-digit is rejected whole; pasting "12a"
			// inserts nothing.
			public void verifyText(VerifyEvent e) {
				String the_text = e.text;
				char[] chars = new char[the_text.length()];
				the_text.getChars(0, chars.length, chars, 0);
				for (int i=0; i<chars.length;i++) {
					if (!('0'<=chars[i] && chars[i]<= '9')) {
						e.doit = false;
						return;
					}
				}
			}
		});
		GC gc2 = new GC(alertDelay);
		// The width is room for three digits plus one extra character. With an average character
		// width of 7 pixels this gives 7 × 4 = 28 pixels.
		int delayWidth = gc2.getFontMetrics().getAverageCharWidth() * (MaxDelayDigits+1);
		gc2.dispose();
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = delayWidth;
		alertDelay.setLayoutData(gd);
		
		Label secondsLabel = new Label(alertDelayComposite, SWT.NONE);
		secondsLabel.setText(Messages.alertmanager_seconds);
		

		playSound = new Button(alertOptionsGroup, SWT.CHECK | SWT.FLAT);
		playSound.setText(Messages.alertmanager_play_sound_when_alerts_displayed);
		formData = new FormData();
		formData.top = new FormAttachment(alertDelayComposite,10);
		formData.left = new FormAttachment(0,5);
		playSound.setLayoutData(formData);

		browseSoundFile = new Button(alertOptionsGroup, SWT.PUSH | SWT.FLAT);
		browseSoundFile.setText(Messages.alertmanager_browse);
		formData = new FormData();
		formData.top = new FormAttachment(playSound,5);
		formData.right = new FormAttachment(100,-5);
		browseSoundFile.setLayoutData(formData);
		browseSoundFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog lists only .wav files. open returns null when the user cancels, and
				// the current path is then left unchanged.
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
			    fd.setFilterExtensions(new String [] {"*.wav"});
			    String fileName = fd.open();
			    if (fileName != null) {
			    	soundFileText.setText(fileName);
			    }
			}
		});
		
		soundFileText = new Text(alertOptionsGroup, SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(playSound,5);
		formData.left = new FormAttachment(OIMNotifyButton, 5);
		formData.right = new FormAttachment(browseSoundFile,-5);
		soundFileText.setLayoutData(formData);
		
		showHighlight = new Button(alertOptionsGroup, SWT.CHECK | SWT.FLAT);
		showHighlight.setText(Messages.alertmanager_show_highlight_color);
		formData = new FormData();
		formData.top = new FormAttachment(soundFileText,10);
		formData.left = new FormAttachment(0,5);
		showHighlight.setLayoutData(formData);
		
		browseHighlightColor = new Button(alertOptionsGroup, SWT.PUSH | SWT.FLAT);
		browseHighlightColor.setText(Messages.alertmanager_select_color);
		formData = new FormData();
		formData.top = new FormAttachment(soundFileText, 10);
		formData.left = new FormAttachment(showHighlight,5);
		browseHighlightColor.setLayoutData(formData);
		
		browseHighlightColor.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// open returns null when the dialog is cancelled, which replaces any earlier
				// choice. A checked highlight box then falls back to the system color.
				ColorDialog cd = new ColorDialog(shell);
				highlightRectangleRGB = cd.open(); 
			}
		});

		// The transition radios live in their own composite, so they form a set that is exclusive
		// of the window-type radios rather than part of it.
		Composite transitionGroupComposite = new Composite(alertOptionsGroup, SWT.None);
		formData = new FormData();
		formData.top = new FormAttachment(showHighlight,0);
		formData.left = new FormAttachment(0,0);
		transitionGroupComposite.setLayoutData(formData);
		FormLayout transitionEffectLayout = new FormLayout();
		transitionEffectLayout.marginWidth = 0;
		transitionEffectLayout.marginHeight = 0;
		transitionGroupComposite.setLayout(transitionEffectLayout);
		
		
		nullEffect = new Button(transitionGroupComposite, SWT.RADIO | SWT.FLAT);
		nullEffect.setText(Messages.alertmanager_no_window_animation);
		formData = new FormData();
		formData.top = new FormAttachment(0,10);
		formData.left = new FormAttachment(0,5);
		nullEffect.setLayoutData(formData);
		
		slideEffect = new Button(transitionGroupComposite, SWT.RADIO | SWT.FLAT);
		slideEffect.setText(Messages.alertmanager_animate_using_slide_effect);
		formData = new FormData();
		formData.top = new FormAttachment(nullEffect,10);
		formData.left = new FormAttachment(0,5);
		slideEffect.setLayoutData(formData);
		
		// Without this button fadeEffect stays null, so the later uses of it check for null first.
		if ("Windows XP".equals(os) || "Windows 2000".equals(os)) {
			fadeEffect = new Button(transitionGroupComposite, SWT.RADIO | SWT.FLAT);
			fadeEffect.setText(Messages.alertmanager_animate_using_fade_effect);
			formData = new FormData();
			formData.top = new FormAttachment(slideEffect, 10);
			formData.left = new FormAttachment(0,5);
			fadeEffect.setLayoutData(formData);
		}
		
		allowSnooze = new Button(alertOptionsGroup, SWT.CHECK|SWT.FLAT);
		allowSnooze.setText(Messages.alertmanager_enable_snooze_for);
		formData = new FormData();
		formData.top = new FormAttachment(transitionGroupComposite, 10);
		formData.left = new FormAttachment(0,5);
		allowSnooze.setLayoutData(formData);
		
		snoozeDuration = new Text(alertOptionsGroup, SWT.BORDER);
		// TODO: Check this out for input number restrictions like the other "Delay" field.
		snoozeDuration.setText("10");
		formData = new FormData();
		formData.top = new FormAttachment(transitionGroupComposite, 10);
		formData.left = new FormAttachment(allowSnooze, 5);
		snoozeDuration.setLayoutData(formData);
		
		Label minutesLabel = new Label(alertOptionsGroup, SWT.NONE);
		minutesLabel.setText(Messages.alertmanager_minutes);
		formData = new FormData();
		formData.top = new FormAttachment(transitionGroupComposite, 10);
		formData.left = new FormAttachment(snoozeDuration, 5);
		minutesLabel.setLayoutData(formData);

		Button previewButton = new Button(alertOptionsGroup, SWT.PUSH | SWT.FLAT);
		previewButton.setText(Messages.alertmanager_show_preview);
		previewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The Thread object is only used as a Runnable and is never started. asyncExec
				// runs its run method later on the UI thread, after this handler returns.
				Thread runPreviewThread = new Thread("alert thread") { 
					@Override
					public void run() {
						previewAlert();
					}
				};
				shell.getDisplay().asyncExec(runPreviewThread);
			}
		});
		formData = new FormData();
		// Both the bottom edge and the right edge use the same attachment, 5 pixels in from the
		// bottom and right sides of the options group.
		formData.bottom = formData.right = new FormAttachment(100,-5);
		previewButton.setLayoutData(formData);

		// This runs only after every widget exists, because it writes to all of them.
		updateUIWithData();
		
		// These controls are handed to UIDependencies together with the disabled radio. The second
		// list below is a smaller set tied to the standard radio.
		Control[] controls = {	
				closeAlerts, 
				playSound, 
				nullEffect, 
				slideEffect, 
				fadeEffect, 
				alertDelay, 
				secondsLabel,
				cornerPicker, 
				cornerPicker.getWidthText(), 
				cornerPicker.getHeightText(), 
				cornerPicker.getPaddingText(), 
				previewButton, 
				showHighlight, 
				browseHighlightColor,
				browseSoundFile,
				soundFileText};
		new UIDependencies(alertsDisabled, controls );
		
		// If standard window option is selected, then gray out some stuff like animations...
		Control[] animationOptions = { nullEffect, slideEffect, fadeEffect, alertDelay, secondsLabel, closeAlerts, cornerPicker, cornerPicker.getPaddingText(), showHighlight, browseHighlightColor };
		new UIDependencies(standardWindow, animationOptions);
		
		// pack sizes the shell to its preferred size before it is shown.
		shell.pack();
		shell.open();

		// Only a window without an owner drives its own Display. With an owner, the constructor
		// returns as soon as the shell is open.
		if (this.owner == null) {
			while (!shell.isDisposed()) {
				if (!shell.getDisplay().readAndDispatch()) {
					shell.getDisplay().sleep();
				}
			}
		}

	}

	/**
	 * Maps the stored window-type string to one radio button. An unknown value leaves all three
	 * unselected. A stored fade effect selects nothing when the fade button was not created.
	 */
	private void updateUIWithData() {
		// The radio buttons...
		if (alertSettingsData.getAlertWindowType().equals("lessObtrusive")) { //$NON-NLS-1$
			lessIntrusiveWindow.setSelection(true);
		} else if (alertSettingsData.getAlertWindowType().equals("standard")) { //$NON-NLS-1$
			standardWindow.setSelection(true);
		} else if (alertSettingsData.getAlertWindowType().equals("disabled")) { //$NON-NLS-1$
			alertsDisabled.setSelection(true);
		}
		
		// The duration is shown as its plain decimal text; for example, 5 becomes "5".
		alertDelay.setText(alertSettingsData.getAlertDuration()+"");
		closeAlerts.setSelection(alertSettingsData.getAlertAutoClose());
		playSound.setSelection(alertSettingsData.getAlertPlaySound());
		
		TransitionEffect alertTransitionEffect = alertSettingsData.getAlertTransitionEffect();
		if (alertTransitionEffect instanceof SlideEffect) {
			slideEffect.setSelection(true);
		} else if (alertTransitionEffect instanceof NullEffect) {
			nullEffect.setSelection(true);
		} else if (alertTransitionEffect instanceof FadeEffect && fadeEffect != null) {
			fadeEffect.setSelection(true);
		}
		
		cornerPicker.setCorner(alertSettingsData.getAlertCorner());
		cornerPicker.setWidth(alertSettingsData.getAlertWidth());
		cornerPicker.setHeight(alertSettingsData.getAlertHeight());
		cornerPicker.setEdgePadding(alertSettingsData.getAlertEdgePadding());
		
		// A null color leaves the box unchecked and keeps any color already picked. A non-null
		// color checks the box and seeds the picked color.
		if (alertSettingsData.getAlertHighlightColor() != null) {
			showHighlight.setSelection(true);
			highlightRectangleRGB = alertSettingsData.getAlertHighlightColor();
		}
		if (alertSettingsData.getSoundFile() != null) {
			soundFileText.setText(alertSettingsData.getSoundFile());
		}
		
		allowSnooze.setSelection(alertSettingsData.getAlertSnoozeEnabled());
		snoozeDuration.setText(Integer.toString(alertSettingsData.getAlertSnoozeDuration()));
	}


	/**
	 * The target is a parameter so previewAlert can fill a throwaway object instead of the edited
	 * one. When no radio in a set is selected, the target keeps its previous value for that
	 * setting.
	 */
	private void updateSettingsFromUI(ICTAlertSettingsData alertSettingsData) {
		if (lessIntrusiveWindow.getSelection()) {
			alertSettingsData.setAlertWindowType("lessObtrusive");
		} else if (standardWindow.getSelection()) {
			alertSettingsData.setAlertWindowType("standard");
		} else if (alertsDisabled.getSelection()) {
			alertSettingsData.setAlertWindowType("disabled");
		}
		// The raw field text is passed on. Its characters are digits only, because of the verify
		// listener, but the text may be empty.
		alertSettingsData.setAlertDuration(alertDelay.getText());
		alertSettingsData.setAlertAutoClose(closeAlerts.getSelection());
		alertSettingsData.setAlertPlaySound(playSound.getSelection());
		
		if (nullEffect.getSelection()) {
			// The effect is written as the string "none", "slide" or "fade", while
			// updateUIWithData reads it back as an effect object and checks its type.
			alertSettingsData.setAlertTransitionEffect("none");
		} else if (slideEffect.getSelection()) {
			alertSettingsData.setAlertTransitionEffect("slide");
		} else if (fadeEffect != null && fadeEffect.getSelection()) {
			alertSettingsData.setAlertTransitionEffect("fade");
		}
		
		alertSettingsData.setAlertCorner(cornerPicker.getCorner());
		alertSettingsData.setAlertWidth(cornerPicker.getWidth());
		alertSettingsData.setAlertHeight(cornerPicker.getHeight());
		alertSettingsData.setAlertEdgePadding(cornerPicker.getEdgePadding());
		// The sound path is always written, even when the field is empty.
		alertSettingsData.setSoundFile(soundFileText.getText());
		
		// With the box unchecked the stored highlight color is cleared, so no highlight is shown.
		if (showHighlight.getSelection()) {
			if (highlightRectangleRGB != null) {
				alertSettingsData.setAlertHighlightColor(highlightRectangleRGB);
			} else {
				// This fallback color is used when the box is checked but no color was picked and
				// none was stored.
				alertSettingsData.setAlertHighlightColor(shell.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND).getRGB());
			}
		} else {
			alertSettingsData.getProperties().remove("highlight");
		}
		
		alertSettingsData.setAlertSnoozeEnabled(allowSnooze.getSelection());
		// That Text has no digit filter like alertDelay: an empty or non-numeric snooze field
		// keeps the stored duration.
		try {
			alertSettingsData.setAlertSnoozeDuration(Integer.parseInt(snoozeDuration.getText()));
		} catch (NumberFormatException e) {
		}
	}

	private void initialize() {
		// The property is read once, before any widget is built.
		os = System.getProperty("os.name");
	}

	public void setActive() {
		// This brings an existing window to the front instead of building another one.
		this.shell.setActive();
	}
	
	/**
	 * This runs on the UI thread through asyncExec from the preview button. It builds settings
	 * with a null key from the current widget state, wraps them in sample alert data and shows
	 * that alert in a new alert window.
	 */
	private void previewAlert() {
		ICTAlertSettingsData previewSettings = new ICTAlertSettingsData(null);
		// Filling a fresh object means the preview never changes the edited settings, even when
		// the window is then cancelled.
		updateSettingsFromUI(previewSettings);
		previewSettings.dumpData();
		ICTAlertData alertData = new ICTAlertData(Messages.alertmanager_alert_title_bar, Messages.alertmanager_message_area, previewSettings);
		alertData.setSubjectBarLabel(Messages.alertmanager_sample_alert);
		alertData.setSubjectBarText("sample.sender@mail.example");
		alertData.setMessage(Messages.alertmanager_this_is_where_message_body_goes);
		MessageEventMenuMap menuMap = new MessageEventMenuMap(
				/* menu title */Messages.alertmanager_view_url,
				/* menu tooltip */Messages.alertmanager_tooltip,
				null);
		menuMap.putMenuEntry(Messages.alertmanager_first_menu_option, null,	null);
		menuMap.putMenuEntry(Messages.alertmanager_second_menu_option, Messages.alertmanager_another_tooltip,null);
		ICTAlertWindow alertWindow = new ICTAlertWindow(
				alertData, null);
		alertWindow.alert();
	}
}
