/*
 * Collects a name, company, phone number and passcode and, when OK is pressed, posts them as a
 * PhonebookAddEntry message through the MessageProcessor singleton. The number field is prefilled
 * from the first remote participant of the call, and the passcode from the constructor argument. A
 * modify listener on the name, number and passcode fields keeps OK enabled only while all three
 * are non-empty, so company is optional. That listener relies on _okBtn, which Dialog creates in
 * createButtonsForButtonBar after createDialogArea has run.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog request user to provide details to save telephony conference passcode
 * into the phone book.
 * 
 * Closing this dialog with the OK button sends a SPI message to the phone book
 * to add the passcode information; otherwise this dialog simply closes.
 */
public class SavePasscodeDialog extends Dialog {

	/**
	 * Source of the prefilled phone number and, in okPressed, of the community id.
	 */
	private Call _call;
	private String _passcode;

	private Text _nameText;
	private Text _companyText;
	private Text _numberText;
	private Text _passcodeText;

	/**
	 * Null until createButtonsForButtonBar runs, which is after createDialogArea; the modify
	 * listener reads it on every edit.
	 */
	private Button _okBtn;

	/**
	 * Maximum number of characters each of the four text fields accepts.
	 */
	static final int TEXT_LIMIT = 64;

	public SavePasscodeDialog(Shell parentShell, Call call, String passcode) {
		super(parentShell);
		_call = call;
		_passcode = passcode;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		Image iconImage = ImageUtils
		  .getImage("images/oneUI/ST9_window_title_sametime.png");
		shell.setImage(iconImage);
		shell.setText(Messages.title_save_passcode);
		int style = getShellStyle();
		style |= SWT.RESIZE;
		setShellStyle(style);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Color defaultBg = parent.getBackground();

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(defaultBg);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 8;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// One GridData instance serves all four text fields, each filling its cell with a
		// 200-pixel width hint.
		GridData textGD = new GridData(GridData.FILL_BOTH);
		textGD.widthHint = 200;

		Label nameLabel = new Label(composite, SWT.LEAD);
		nameLabel.setText(Messages.label_name);
		nameLabel.setBackground(defaultBg);

		_nameText = new Text(composite, SWT.BORDER);
		_nameText.setLayoutData(textGD);
		_nameText.setTextLimit(TEXT_LIMIT);

		Label companyLabel = new Label(composite, SWT.LEAD);
		companyLabel.setText(Messages.label_company);
		companyLabel.setBackground(defaultBg);

		_companyText = new Text(composite, SWT.BORDER);
		_companyText.setLayoutData(textGD);
		_companyText.setTextLimit(TEXT_LIMIT);

		Label phoneNumberLabel = new Label(composite, SWT.LEAD);
		phoneNumberLabel.setText(Messages.label_phonenumber);
		phoneNumberLabel.setBackground(defaultBg);

		_numberText = new Text(composite, SWT.BORDER);
		_numberText.setLayoutData(textGD);
		_numberText.setTextLimit(TEXT_LIMIT);

		Label passcodeLabel = new Label(composite, SWT.LEAD);
		passcodeLabel.setText(Messages.label_passcode);
		passcodeLabel.setBackground(defaultBg);

		_passcodeText = new Text(composite, SWT.BORDER);
		_passcodeText.setLayoutData(textGD);
		_passcodeText.setTextLimit(TEXT_LIMIT);

		// Both fields are filled before the modify listeners are attached, so these calls do not
		// reach _okBtn, which does not exist yet.
		_numberText.setText(getPhoneNumber());
		_passcodeText.setText(_passcode);

		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				boolean hasText1 = _nameText.getText().length() != 0;
				boolean hasText2 = _numberText.getText().length() != 0;
				boolean hasText3 = _passcodeText.getText().length() != 0;
				// For example, a prefilled number and passcode with an empty name keep OK
				// disabled; typing one character into the name enables it.
				_okBtn.setEnabled(hasText1 && hasText2 && hasText3);
			}
		};
		_nameText.addModifyListener(listener);
		_numberText.addModifyListener(listener);
		_passcodeText.addModifyListener(listener);

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		_okBtn = createButton(parent, IDialogConstants.OK_ID, Messages.ok, true);
		// OK starts disabled even when number and passcode are prefilled, because the name field
		// is always empty at this point.
		_okBtn.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.cancel, false);
	}

	@Override
	protected void okPressed() {

		// Get all the data from the UI
		String name = _nameText.getText();
		String company = _companyText.getText();
		String passcode = _passcodeText.getText();
		// The community id is derived from the call id, not entered by the user.
		String cid = _call.getId();
		cid = TelephonyCoreUtil.getCallCommunityId(cid);

		// Create a SPI message to be sent to the phone book
		String number = _numberText.getText();
		MessageEvent cmd = new MessageEvent(
		  MessageEventConstants.PhonebookAddEntry);
		cmd.setProperty("name", name);
		cmd.setProperty("company", company);
		cmd.setProperty("number", number);
		cmd.setProperty("passcode", passcode);
		cmd.setProperty("communityId", cid);
		// The remaining properties are fixed: the entry is marked external, its number type is the
		// conference label, and showPhoneBook is false.
		cmd.setProperty("isExternal", true);
		cmd.setProperty("numType", Messages.numtype_conf);
		cmd.setProperty("showPhoneBook", false);

		// Send the message to the MC in order to get it to Phone Book plugin
		MessageProcessor processor = MessageProcessor.getInstance();
		// Posting does not wait for a reply, so the dialog closes right after, whatever becomes of
		// the entry.
		processor.postMessageEvent(cmd);

		// Close the dialog
		close();
	}

	/**
	 * @return A phone number associated with this call; or an empty string if
	 *         no phone number was found
	 */
	private String getPhoneNumber() {
		// Returns the address of the first participant that is not the local one, with its first
		// four characters removed when TelephonyCoreUtil recognises it as a tel URI; other
		// addresses come back unchanged. With no remote participant, or when the call throws
		// TelephonyServiceException, the result is an empty string and the number field stays
		// blank.
		String number;

		try {
			List<Participant> participants = _call.getParticipants();
			Participant local = _call.getLocalParticipant();
			for (Participant participant : participants) {
				if (!participant.equals(local)) {
					number = participant.getAddressUri();
					if (TelephonyCoreUtil.isTelUri(number)) {
						// strip the URI scheme prefix
						number = number.substring(4);
					}
					return number;
				}
			}
		} catch (TelephonyServiceException e) {
		}

		return ""; //$NON-NLS-1$
	}
}
