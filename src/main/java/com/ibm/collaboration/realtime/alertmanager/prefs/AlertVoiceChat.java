/*
 * Voice-chat notification entry that keeps no settings of its own. The constructor turns off all
 * four standard controls of the base class, createNotificationControls adds only a link, and
 * initializeValues and saveValues do nothing. Clicking the link gets the workbench preferences
 * dialog and, when that dialog is a FilteredPreferenceDialog, switches it to the telephony
 * preferences page.
 */
package com.ibm.collaboration.realtime.alertmanager.prefs;

import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public class AlertVoiceChat extends NotifyWindowPreference {

	private Link voiceChatPreflabel;

	public AlertVoiceChat() {
		setShowBringWindowFront(false);
		setShowFlashWindow(false);
		setShowPlaySound(false);
		setShowShowAlert(false);
	}
	
	@Override
	protected void createNotificationControls(Composite parent) {
		voiceChatPreflabel = new Link(parent,SWT.NONE);
		// Wrapping the whole message in one anchor makes all of its text the clickable part of the
		// Link.
		voiceChatPreflabel.setText("<a>"+ Messages.notifications_preferences_voicechats_alert_sound +"</a>"); //$NON-NLS-1$
		voiceChatPreflabel.addSelectionListener(new SelectionAdapter() {
		@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog lookup runs later on the UI thread, after the selection event has
				// been handled.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						PreferenceDialog dialog = WorkbenchAdapter.getPreferencesDialog();
						// A dialog of another type, or null, gets no page change.
						if (dialog instanceof FilteredPreferenceDialog) {
							((FilteredPreferenceDialog)dialog).setCurrentPageId("com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyPreferences"); //$NON-NLS-1$
						}
		   		  	}
				});
			}
		});
		
	}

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
		return Messages.notifications_preferences_voicechats_title;
	}

	/**
	 * Empty, so this entry loads no values, and the empty saveValues below stores none.
	 */
	@Override
	public void initializeValues() {
	}

	@Override
	public void saveValues() {
	}

	
}
