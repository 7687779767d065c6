/*
 * Lets the user type a number for a person who has none, then calls that person on it. The Call
 * button starts disabled, and key and modify listeners on the text box enable it only while the
 * trimmed text is non-empty. On Call, buttonPressed validates the number, saves it to the contact
 * store when the plugin setting allows, starts the audio call and closes. Any other button closes
 * with CANCEL. close detaches the key listener before the usual close.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.telephony.ui.widgets.PhoneNumberHelperLink;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EnterPhoneNumberDialog extends Dialog 
{
	private static final Logger _logger = Logger.getLogger(EnterPhoneNumberDialog.class.getPackage().getName());
	private Button _callButton;

	private Person _person;
	private Text _number;
	private KeyListener _keyListener;

	public EnterPhoneNumberDialog(Shell parentShell, Person person) 
	{
		super(parentShell);
		
		_person = person;
		
		if(_logger.isLoggable(Level.FINE)) {
			_logger.fine("Person has no number, opening EnterPhoneNumberDialog"); //$NON-NLS-1$
		}
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(Messages.click_enter_num_dialog);
		
		newShell.setImage(ImageUtils.getImage("images/oneUI/ST9_window_title_sametime.png")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) 
	{
		Composite area = (Composite) super.createDialogArea(parent);
		
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		area.setLayout(layout);
		
		//prompt label
		Label label = new Label(area, SWT.WRAP);
		// The person's display name is bound into the first message, and the second prompt follows
		// on its own line.
		label.setText(NLS.bind(Messages.cannot_be_reached_no_phone_number, _person.getDisplayName())+"\n"+Messages.enter_number_to_use);  //$NON-NLS-1$
		GridData gTemp = GridDataFactory.fillDefaults().create();
		gTemp.horizontalSpan = 2;
		label.setLayoutData(gTemp);
		
		//the phone number we should be reaching:
		_number = new Text(area, SWT.BORDER | SWT.SINGLE);
		gTemp = new GridData();
		gTemp.widthHint = 180;
		_number.setLayoutData(gTemp);
		
		// Enables Call only while the trimmed text is non-empty. Text pasted with the mouse is
		// handled by the modify listener below.
		_keyListener = new KeyListener() {

			public void keyReleased(KeyEvent e) {
				if (_number.getText().trim().length() > 0)
				{
					_callButton.setEnabled(true);
				} else {
					_callButton.setEnabled(false);
				}
			}

			public void keyPressed(KeyEvent e) {
			}
			
		};

		_number.addKeyListener(_keyListener);
		_number.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				_callButton.setEnabled(_number.getText().trim().length() > 0);
			}
		});
		
		new PhoneNumberHelperLink(area, SWT.NONE); 
		
		return area;		
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
				
		// Created disabled because the text box starts empty; the listeners in createDialogArea
		// are what enable it.
		_callButton = createButton(parent, OK, Messages.call_num, true);
		_callButton.setEnabled(false);
		
		createButton(parent, CANCEL, Messages.cancel, false);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		
		switch(buttonId)
		{
			case OK:
				// An invalid number leaves the dialog open with its return code unchanged; the
				// warning from isValidNumber is the only feedback.
				if(isValidNumber())
				{
					saveNumber();			
					startCall();
					// Saving and starting the call both run before the return code is set to OK
					// and the dialog closes, even if startCall returned early.
					setReturnCode(Window.OK);
					close();
				}
				//if fail validation don't nothing. force to enter a valid number
				break;
				
			// Cancel, and any other button id, closes with CANCEL without saving or calling.
			default:
				setReturnCode(Window.CANCEL);
				close();
				break;
		}
	}

	private boolean isValidNumber()
	{
		//if not a valid dn or uri
		if (!TelephonyUtil.isPhoneNumber(_number.getText().trim()))
		{					
			// Each & is doubled because SWT labels treat a single & as a mnemonic marker, so
			// doubling makes it appear as typed in the warning.
			String phoneNumberStr = _number.getText().trim().replaceAll("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$
			
			String title, message;
			title = Messages.invalid_number;
			message = NLS.bind(Messages.invalid_number_msg, phoneNumberStr);
			
			MessageDialog.openWarning(null, title, message);		
			return false;			
		}
		
		return true;
	}

	private void saveNumber()
	{
		// When the plugin's save-to-phone-book setting is off nothing is stored, and the call
		// still goes ahead.
		if(!TelephonyUIPlugin.isSaveToPhoneBook())
			return;
		
		//save the number in the contacts database
		ContactStorage contactStorage = new ContactStorage();
		
		// The stored entry is the trimmed text under the generic phone number label.
		PhoneNumber num = new PhoneNumber();
		num.setLabel(Messages.phone_number);
		num.setValue(_number.getText().trim());
		
		contactStorage.addPhoneNumber(_person, num);
	}
	
	private void startCall() 
	{
		// If the telephony preference check fails the call is not started, though buttonPressed
		// still closes the dialog with OK.
		if(!TelephonyUtil.checkTelephonyPrefsValues())
			return;
		
		//a preferred number must be set before a call can be started
		String num = TelephonyUtil.getTelephonyNumToUse();
		// A null or blank preferred number stops the call after an information message asking the
		// user to set one.
		if ( (num == null) || (num.trim().length() == 0) )
		{
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
				Messages.set_preferred_num,
				Messages.set_phone_number_short);
			
			return;
		}
		
		((PersonInternal) _person).setData("addressUri", _number.getText().trim());
		
		TelephonyUtil.startAudioCall(new Person[] { _person });
	}

	@Override
	public boolean close() 
	{
		// The text box may already be disposed when close runs, so the listener is removed only
		// while the widget is still alive.
		if(_number != null && !_number.isDisposed())
			_number.removeKeyListener(_keyListener);
		
		return super.close();
	}
}
