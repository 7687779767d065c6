/*
 * Hosts the sound-alert settings on a preference page, with the settings and controls kept in a
 * SoundAlerts instance built in createContents. performDefaults, performCancel and performOk
 * forward to that instance only when it exists, so a failed construction still leaves a page that
 * opens and closes. createContents may add two things above those settings: the call manager's
 * service-unavailable cause, and, when SoundAlerts.isNonSutLiteTelephony() is true, a link that
 * asks the enclosing dialog, by reflection, to switch to the preferred-numbers page.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SoundAlertsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	private static final Logger logger = Logger.getLogger(SoundAlertsPreferencePage.class.getPackage().getName());

	/**
	 * Null until createContents runs, and stays null if the SoundAlerts constructor throws
	 * TelephonyServiceException; every lifecycle method checks for null before using it.
	 */
	SoundAlerts soundAlerts;
	/**
	 * Passed to the SoundAlerts constructor as the owning page.
	 */
	SoundAlertsPreferencePage page = this;

	public SoundAlertsPreferencePage() {
		super(Messages.telephony_prefs);
		setPreferenceStore(TelephonyUIPlugin.getDefault().getPreferenceStore());
	}

	/**
	 * Before createContents, or after SoundAlerts failed to build, this does nothing.
	 */
	protected void performDefaults() {
		if (soundAlerts != null) {
			soundAlerts.setDefaultPrefs();
		}
	}

	protected Control createContents(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);

		control.setLayout(new GridLayout());
		control.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The manager may be null; the cause label is then skipped and null is still handed to
		// SoundAlerts.
		CallManager cm = TelephonyCallHandler.getCallManager();
		// The label appears only when a manager exists, reports the service unavailable and has a
		// cause; widthHint 400 lets the wrapping text wrap at 400 pixels instead of widening the
		// dialog.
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
		if (SoundAlerts.isNonSutLiteTelephony()) {
			final Link lnk = new Link(control, SWT.WRAP);
			lnk.setLayoutData(new GridData());
			lnk.setText(Messages.link_preferred_numbers);
			
			// Gives screen readers the link role and a spoken name built from the link text passed
			// through TelephonyUtil.removeAltTag.
			lnk.getAccessible()
				.addAccessibleControlListener(new AccessibleControlAdapter() {
					public void getRole(AccessibleControlEvent e) {
						e.detail = ACC.ROLE_LINK;
					}
				});
			lnk.getAccessible()
				.addAccessibleListener(new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						e.result = TelephonyUtil.removeAltTag(Messages.link_preferred_numbers);
					}
				});
			lnk.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// asyncExec defers the page switch until the selection event has finished,
					// rather than changing pages inside the link's own handler.
					DisplayLoop.getDisplay().asyncExec(new Runnable() {
						public void run() {
							IPreferencePageContainer container = getContainer();
						
							if (container instanceof PreferenceDialog) {
								PreferenceDialog dialog = (PreferenceDialog) container;
								Class dialogClass = dialog.getClass();
								Method setPage;
								try {
									// switch to the preferred numbers page, if the dialog supports it
									setPage = dialogClass.getMethod("setCurrentPageId", PARMS_1_STRING);
									if (setPage != null) {
										setPage.invoke(dialog, new Object[] {PREF_ID_PREF_NUMBERS});
									}
								} catch (Throwable e1) {
									// Ok, we can't set the current page
								}
							}
						}
					});
				};
			});
		}
		// A construction failure is logged at SEVERE and the page is still returned, holding only
		// the label and link.
		try {
			soundAlerts = new SoundAlerts(control, cm, page);
		} catch (TelephonyServiceException tse) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, LogMessages.failed_create_sound_alert, tse);
		}
		// Packing after all children exist sizes the composite to the label, the link and the
		// alert controls.
		control.pack();
		control.redraw();
		return control;
	}

	// used for Eclipse preference
	public void init(IWorkbench workbench) {

	}

	/**
	 * Lets SoundAlerts discard pending edits before the default cancel handling.
	 */
	public boolean performCancel() {
		if (soundAlerts != null) {
			soundAlerts.cancel();
		}
		return super.performCancel();
	}
	
	/**
	 * A false result from applySettings keeps the dialog open; a TelephonyServiceException is only
	 * logged, and the page then closes through super.performOk.
	 */
	public boolean performOk() {
		try {
			if (soundAlerts != null) {
				boolean b = soundAlerts.applySettings();
				if (!b) return false;
			}
			 if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.applying_setting_sound_alert_passed);
		} catch (TelephonyServiceException tse) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, LogMessages.failed_apply_setting, tse);
		}
		
		return super.performOk();
	}
	
	/**
	 * Parameter types for the reflective lookup: a single String.
	 */
	private static Class[] PARMS_1_STRING = new Class[] {String.class};
	/**
	 * Page id passed to setCurrentPageId; it has to match the id under which the preferred-numbers
	 * page is registered.
	 */
	private static final String PREF_ID_PREF_NUMBERS = "com.ibm.collaboration.realtime.telephony.ui.preferences.PreferredNumbersPreferencePage"; //$NON-NLS-1$

}
