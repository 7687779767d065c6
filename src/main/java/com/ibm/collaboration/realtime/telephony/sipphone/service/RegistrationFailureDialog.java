/*
 * Shows a warning dialog with a given SIP registration failure message and two buttons, OK and
 * Preferences. FPCCServiceUtil opens it on the display thread, with the active workbench shell as
 * parent. Both buttons use OK_ID, so either one closes the dialog through the standard OK
 * handling. The Preferences button also queues the SIP preference page to open afterwards.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.service;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * A simple {@linkplain Dialog} that presents a SIP Registration Failure Message to the user.
 */
public class RegistrationFailureDialog extends Dialog {

	/**
	 * The button label comes from the core Messages class, while the title comes from the sipphone
	 * Messages class.
	 */
	private static final String PREF_BUTTON_TEXT = Messages.menu_preferences;
	/**
	 * Must match the id under which the preference page is registered, or PreferencesUtil cannot
	 * select it.
	 */
	private static final String PREF_PAGE_ID =
			"com.ibm.collaboration.realtime.telephony.sipphone.preferences.FirstPartySIPServicePreferencePage";
	private String _message;

	public RegistrationFailureDialog(Shell parentShell, String message) {
		super(parentShell);
		_message = message;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Fully qualified because the imported Messages is the core one, which has no SIP title.
		newShell.setText(com.ibm.collaboration.realtime.telephony.sipphone.strings.Messages.sipRegistrationFailureTitle);
		newShell.setImage(Display.getDefault().getSystemImage(SWT.ICON_WARNING));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite workArea = (Composite) super.createDialogArea(parent);
		// The 20-pixel margins keep the wrapping label off the dialog edges.
		FillLayout layout = new FillLayout(SWT.HORIZONTAL);
		layout.marginWidth = 20;
		layout.marginHeight = 20;
		workArea.setLayout(layout);
		
		Label label = new Label(workArea, SWT.WRAP);
		label.setText(_message);
		
		return workArea;
	}

	/**
	 * Giving Preferences OK_ID makes it close the dialog like OK; its extra listener only adds the
	 * page opening.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// OK button
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);

		// add preferences button
		Button preferences = createButton(parent, IDialogConstants.OK_ID, PREF_BUTTON_TEXT, false);
		SelectionAdapter adapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openPreferencePage();
			}	
		};
		preferences.addSelectionListener(adapter);
	}

	private void openPreferencePage() {
		Runnable openPage = new Runnable() {
			public void run() {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, PREF_PAGE_ID, null, null);
				dialog.open();				
			}
		};
		// asyncExec runs the page opening after the current button event finishes, once the dialog
		// has started closing, so the preference dialog is not opened from inside that event.
		DisplayLoop.getDisplay().asyncExec(openPage);
	}

}
