/*
 * Offers email as a fallback when a call cannot be completed. The instance dialog shows a
 * read-only wrapped message with Email and Cancel buttons, where Email only closes the window. The
 * static sendEmail works apart from that dialog: if the sendEmailWhenClickOffline preference is
 * on, it either warns that the partner has no mail address or asks whether to write one, choosing
 * the wording from the partner's status.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.actions.SendEmailAction;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SendEmailDialog extends Dialog {

	/**
	 * Text shown in the dialog; empty unless set through the constructor or setMsg before the
	 * dialog area is built.
	 */
	String msg = "";

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public SendEmailDialog(Shell parent, String msg, PersonInternal person) {
		super(parent);
		setMsg(msg);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		composite.setBackground(parent.getBackground());
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 15;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Spans both grid columns so the message takes the full width.
		Text content = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		content.setText(getMsg());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		content.setLayoutData(data);

		composite.pack();
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
		  Messages.email, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
		  IDialogConstants.CANCEL_LABEL, false);

	}

	/**
	 * No mail is sent here; the Email button just closes the dialog.
	 */
	@Override
	protected void okPressed() {
		close();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.cannot_complete_call);
	}

	/**
	 * Fixed size of 365 by 160 pixels, growing to 190 pixels high on Linux.
	 */
	protected Point getInitialSize() {

		int extrasize = 0;
		if (OSUtils.isLinux())
			extrasize = 30;

		return new Point(365, 160 + extrasize);
	}

	public static void sendEmail(PersonInternal partner) {
		// With the preference off, the method returns without showing anything.
		if (ImHub.getDefault().getPrefAsBoolean("sendEmailWhenClickOffline")) {
			// For a partner with no mail address, the status picks the wording (do not disturb, in
			// a meeting, or the offline text by default); a warning is shown and the method
			// returns without offering email.
			if (!TelephonyUtil.isMailAddressAvailable(partner)) {
				String noMailAddressMsg = com.ibm.collaboration.realtime.people.strings.Messages.cannot_chat_offline;

				// status 3: do not disturb, status 5: in a meeting
				if (partner.getStatus() == PeopleUtil.STATUS_DND) {
					noMailAddressMsg = com.ibm.collaboration.realtime.people.strings.Messages.cannot_chat_dnd;
				} else if(partner.getStatus() == PeopleUtil.STATUS_IN_MEETING) {
					noMailAddressMsg = Messages.in_a_meeting_msg;
				}

				// The offline and do-not-disturb messages name the partner in {0}.
				String msg = NLS.bind(noMailAddressMsg, partner.getDisplayName());
				MessageDialog.openWarning(
				  PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				  Messages.cannot_complete_call, msg);
				// after open warning be sure to clear the no mail persons
				SendEmailAction.noMailPersons.clear();
				return;
			}

			String messageString = com.ibm.collaboration.realtime.imhub.strings.Messages.partnerOfflineSendEmail;

			// Same status choice for the question; the display name is bound to both {0} and {1}.
			// Mail goes to the partner only if the user answers Yes.
			if (partner.getStatus() == PeopleUtil.STATUS_DND) {
				messageString = Messages.partner_dnd_sendEmail;
			} else if(partner.getStatus() == PeopleUtil.STATUS_IN_MEETING) {
				messageString = Messages.in_a_meeting_msg;
			}

			String msg = NLS
			  .bind(
			    messageString,
			    partner.getDisplayName(), partner.getDisplayName());
			if (MessageDialog.openQuestion(null,
			  Messages.cannot_complete_call, msg))
				TelephonyUtil.sendEmailTo(new Person[] { partner });
		}
	}
}
