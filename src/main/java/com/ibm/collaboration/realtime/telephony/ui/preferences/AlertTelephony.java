/*
 * Supplies the telephony entry in the notification-window alert preferences, keyed by ALERT_KEY.
 * It builds a wrapping link; selecting the link asks the enclosing preference dialog, through
 * reflection, to switch to the sound alerts page. The entry is hidden when neither telephony nor
 * voice chat is allowed. Saving and resetting delegate to the superclass, and reset also updates
 * the parent preference page remembered in initializeValues.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.lang.reflect.Method;

import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class AlertTelephony extends NotifyWindowPreference {
	// service name
	public static final String ALERT_KEY = "/app/telephony";

	/**
	 * Assigned in initializeValues; resetDefaults dereferences it, so initializeValues must run
	 * before any reset.
	 */
	PreferencePage prefPage = null;
	
	private static final String PREF_ID_SOUND_ALERTS = "com.ibm.collaboration.realtime.telephony.ui.preferences.SoundAlertsPreferencePage";
	
	/**
	 * Parameter types and arguments for the reflective setCurrentPageId call, built once and
	 * shared by every click.
	 */
	private static Class[] PARMS_1_STRING = { String.class };

	private static Object[] ARGS_PREF_SOUND_ALERTS = { PREF_ID_SOUND_ALERTS };
	
	@Override
	public void initializeValues() {
		super.initializeValues();

		// remember parent preference page
		prefPage = getParentPreferencePage();
	}

	protected void createNotificationControls(Composite parent) {
		GridLayout layout = new GridLayout();
		// Two columns, with the description link spanning both.
		layout.numColumns = 2;
		parent.setLayout(layout);
		
		// we want a link
		Link storedChatDescriptionLabel = new Link(parent, SWT.WRAP);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		storedChatDescriptionLabel.setLayoutData(data);
		storedChatDescriptionLabel.setText(Messages.AlertTelephony_set_sound_alerts);
		// Copies the parent's background so the link blends into the page.
		storedChatDescriptionLabel.setBackground(parent.getBackground());

		storedChatDescriptionLabel.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {

			public void getRole(AccessibleControlEvent e) {
				// Reports the link role to assistive technology.
				e.detail = ACC.ROLE_LINK;
			}
		});

		// do not speak text with link
		storedChatDescriptionLabel.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				// remove the link tags
				e.result = TelephonyUtil.removeAltTag(Messages.AlertTelephony_set_sound_alerts);
			}
		});


		storedChatDescriptionLabel.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.character == '\n' || e.character == '\r') {
					// allow this key to go through, so that we can get traversed
					// to
					e.doit = true;
				} else {
					// if it is not the keys we are interested in, consume it
					e.doit = false;
				}
			}
		});

		storedChatDescriptionLabel.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				switch (e.detail) {
				// Cancelling Return traversal delivers the key to the link as an ordinary key
				// event, rather than letting it move focus or trigger the dialog's default button.
				case SWT.TRAVERSE_RETURN:
					e.doit = false;
					break;
				default:
					break;
				}
			}
		});


		storedChatDescriptionLabel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The page switch is queued on the display thread and runs after this selection
				// event has returned.
				DisplayLoop.getDisplay().asyncExec(new Runnable() {

					public void run() {
						// switch the preference dialog to the sound alerts page
						IPreferencePageContainer prefDialog = getParentPreferencePage()
						.getContainer();
						Object dlgObj = (Object) prefDialog;
						// Only a PreferenceDialog container is handled; with any other container
						// the click does nothing.
						if (dlgObj instanceof PreferenceDialog) {
							Class clazz = dlgObj.getClass();
							try {
								// Looks up a public setCurrentPageId(String) method on the
								// dialog's runtime class. Any exception is swallowed, so a failed
								// lookup or call leaves the current page showing.
								Method setCurrentPageId = clazz.getMethod("setCurrentPageId", PARMS_1_STRING);
								if (setCurrentPageId != null) {
									setCurrentPageId.invoke(prefDialog, ARGS_PREF_SOUND_ALERTS);
								}
							} catch (Throwable t) {
								
							}
						}
					}
				});
			}
		});
	}

	public String getLabel() {
		return Messages.AlertTelephony_title;
	}

	/**
	 * Returns false only when both telephony and voice chat are disallowed; if either one is
	 * allowed, the entry stays visible.
	 */
	public boolean isVisible() {
		// The voice and telephony preferences should not be shown in the
		// current window if audio chats are not allowed and if telephony
		// features are not allowed

		if (!CommunityAdapter.isAllowTelephony() && !CommunityAdapter.isAllowVoiceChat()) {
			return false;
		}

		return true;
	}

	@Override
	public void saveValues() {
		// super write properties of this alert
		super.saveValues();
	}

	@Override
	public boolean resetDefaults() {
		// Re-reads the stored values, marks the page valid or invalid from the superclass reset
		// result and clears its error message. The value returned comes from a second call to
		// super.resetDefaults.
		super.initializeValues();

		// reset message and error flags on the page
		prefPage.setValid(super.resetDefaults());
		prefPage.setErrorMessage(null);

		return super.resetDefaults();
	}

	/**
	 * The key under which the superclass stores this alert's settings.
	 */
	protected String getAlertSettingsKey() {
		return ALERT_KEY;
	}

	/**
	 * Returns null, whatever page initializeValues remembered; setPrefPage below stores nothing.
	 */
	public PreferencePage getPrefPage() {
		return null;
	}

	public void setPrefPage(PreferencePage page) {
	}
}
