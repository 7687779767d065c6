/*
 * First-run dialog that asks whether to use the default mail program or one of the mail clients
 * listed by WindowUtils. showDialog is the entry point: it reads the preference store, skips the
 * dialog when a mail application name is already stored, and records success in a flag so the
 * dialog is not shown again. createDialogArea fills the combo from a ';'-separated list and
 * preselects an entry; okPressed writes the chosen client to the preferences before the dialog
 * closes.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MailInitDialog extends Dialog {
    /**
     * Once this flag is true, showDialog returns true at once without showing anything.
     */
    private static final String PREF_INIT_MAIL = "external.init.mail";
    private Button itsBtnMail;
    private Combo itsMailAppCombo;

    public static boolean showDialog() {
	IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
	// Returns false only when the dialog is closed without OK; the flag then stays false and the
	// next call asks again.
	boolean isMailInit = true;
	if (!store.getBoolean(PREF_INIT_MAIL)) {
	    String appName = store.getString("external.application.mail");
	    if (appName != null && appName.length() > 0) {
		store.setValue(PREF_INIT_MAIL, true);
	    } else {
		MailInitDialog dialog = new MailInitDialog(Display.getDefault().getActiveShell());
		// JFace dialogs block in open by default, so this waits until the user closes the dialog.
		isMailInit = dialog.open() == Dialog.OK;
		if (isMailInit)
		    store.setValue(PREF_INIT_MAIL, true);
	    }
	}
	return isMailInit;
    }

    public MailInitDialog(Shell parentShell) {
	super(parentShell);
    }

    protected Control createDialogArea(Composite parent) {
	Composite composite = (Composite) super.createDialogArea(parent);
	Label lbl = new Label(composite, SWT.LEFT);
	lbl.setText(Messages.maildlg_prompt);
	Button btnDefault = new Button(composite, SWT.RADIO);
	btnDefault.setText(Messages.app_use_default_mail);
	itsBtnMail = new Button(composite, SWT.RADIO);
	itsBtnMail.setText(Messages.app_use_mail);
	itsMailAppCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
	Label note = new Label(composite, SWT.LEFT);
	note.setText(Messages.maildlg_note);

	WindowUtils utils = new WindowUtils(null);
	if (utils != null) {
	    String mailAppNames = utils.getMailClientNames();
	    if (mailAppNames != null) {
		// Names are separated by ';'; only terminated entries are added.
		int startIndex = 0;
		int index;
		// For "a;b;" the combo gets a and b; for "a;b" it gets only a, because text after the last
		// ';' is ignored.
		while ((index = mailAppNames.indexOf(';', startIndex)) != -1) {
		    itsMailAppCombo.add(mailAppNames.substring(startIndex, index));
		    startIndex = index + 1;
		}
	    }
	}
	// The default radio starts selected and the combo disabled, but selectMailInit still picks an
	// item so an index exists if the user switches radios.
	btnDefault.setSelection(true);
	itsBtnMail.setSelection(false);
	itsMailAppCombo.setEnabled(false);
	selectMailInit();

	btnDefault.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		itsMailAppCombo.setEnabled(false);
	    }
	});
	itsBtnMail.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		itsMailAppCombo.setEnabled(true);
	    }
	});

	FormLayout layout = new FormLayout();
	layout.marginHeight = 10;
	layout.marginWidth = 10;
	composite.setLayout(layout);
	FormData data = new FormData();
	lbl.setLayoutData(data);
	data = new FormData();
	data.top = new FormAttachment(lbl, 10);
	btnDefault.setLayoutData(data);
	data = new FormData();
	data.top = new FormAttachment(btnDefault, 10);
	itsBtnMail.setLayoutData(data);
	data = new FormData();
	// Offset 8 below btnDefault puts the combo on the same row as itsBtnMail, to its right,
	// stretched to the right edge of the dialog.
	data.top = new FormAttachment(btnDefault, 8);
	data.left = new FormAttachment(itsBtnMail, 0);
	data.right = new FormAttachment(100, 0);
	itsMailAppCombo.setLayoutData(data);
	data = new FormData();
	data.top = new FormAttachment(itsBtnMail, 10);
	note.setLayoutData(data);
	btnDefault.setFocus();
	return composite;
    }

    protected void configureShell(Shell shell) {
	super.configureShell(shell);
	shell.setText(Messages.maildlg_title);
    }

    private void selectMailInit() {
	String[] appNames = itsMailAppCombo.getItems();
	if (appNames == null)
	    return;
	int index = -1;
	for (int i = 0; i < appNames.length; i++) {
	    String item = appNames[i];
	    // The first item that starts with either prefix is chosen, otherwise the first item; an
	    // empty combo gets no selection.
	    if (item.indexOf("Lotus Notes") == 0 || item.indexOf("IBM Notes") == 0) {
		index = i;
		break;
	    }
	}
	if (appNames.length > 0) {
	    if (index == -1)
		index = 0;
	    itsMailAppCombo.select(index);
	}
    }

    protected void okPressed() {
	// If the default radio is chosen, or the combo is empty (index -1), nothing is written here,
	// yet OK is still returned and showDialog sets the flag.
	if (itsBtnMail.getSelection()) {
	    int index = itsMailAppCombo.getSelectionIndex();
	    if (index >= 0) {
		IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
		if (store != null) {
		    store.setValue("external.application.use.default.mail", false);
		    store.setValue("external.application.mail", itsMailAppCombo.getItems()[index]);
		}
	    }
	}
	super.okPressed();
    }
}
