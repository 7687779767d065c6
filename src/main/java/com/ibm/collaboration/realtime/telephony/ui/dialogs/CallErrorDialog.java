package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.widgets.PhoneNumberHelperLink;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog box where users can enter a valid phone number to start a call with.
 * This is called when there's an error in starting a call from the contact list.
 */
public class CallErrorDialog extends Dialog {
	/**
	 * Custom button id kept apart from the standard IDialogConstants ids, so the default
	 * buttonPressed handling does not treat Call as OK or Cancel.
	 */
	private static final int CALL_ID = 300;
	/**
	 * The phone number entered by the user to call.
	 */
    private String _numberToCall = ""; 
    private Button 	_callButton;	
    private String _lastNumberCalled;
 
    private static final String CNAME = CallErrorDialog.class.getName();
    private static final Logger logger = Logger.getLogger(CNAME);
    
    /**
     * Constructs the dialog box.
     * @param parentShell The shell of the dialog's parent.
     * @param lastNumberCalled The phone number a user attempted to call at the time of an error.
     */
	public CallErrorDialog(Shell parentShell, String lastNumberCalled) {
        super(parentShell);
        this._lastNumberCalled = lastNumberCalled;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // lay out the area with standard margins in three columns
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        gridLayout.numColumns = 3;
        area.setLayout(gridLayout);
        
        Label message = new Label(area, SWT.WRAP);
        message.setText(Messages.call_error_description);
        GridData data = new GridData();
        data.horizontalSpan = 3;
        // 32 is the value of SWT.FILL, so the label stretches across all three columns.
        data.horizontalAlignment = 32;
        message.setLayoutData(data);
        
        final Text phoneNumber = new Text(area, SWT.BORDER);
        GridData numberData = new GridData();
        numberData.widthHint = 240;
        numberData.horizontalSpan = 1;
        numberData.horizontalAlignment = 32;
        phoneNumber.setLayoutData(numberData);
        // fill it with the phone number that was last called
        phoneNumber.setText(_lastNumberCalled);
        // Place the cursor at the end of the text
        int textLength = _lastNumberCalled.length();
        // An empty selection at index length places the caret after the last character, for
        // example at 11 for an 11-character number.
        phoneNumber.setSelection(new Point(textLength, textLength));
        
        phoneNumber.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Trimmed so that leading or trailing spaces do not make a number fail the
                // phone-number check.
                _numberToCall = phoneNumber.getText().trim();
                
                // Enable the "call" button only when the text field holds a phone number.
                boolean valid = TelephonyCoreUtil.isPhoneNumber(_numberToCall);
                // _callButton is created in createButtonsForButtonBar, which the dialog runs after
                // the dialog area, so it exists by the time the user types.
                _callButton.setEnabled(valid);
            }
        });
        
        Label helpMessage = new Label(area, SWT.WRAP);
        helpMessage.setText(Messages.call_error_helpinfo);
        GridData helpData = new GridData();
        helpData.horizontalSpan = 3;
        helpData.horizontalAlignment = 32;
        helpMessage.setLayoutData(helpData);
 
        PhoneNumberHelperLink phoneLink = new PhoneNumberHelperLink(area, SWT.NONE);
        GridData phoneLinkData = new GridData();
        phoneLinkData.horizontalSpan = 1;
        phoneLink.setLayoutData(phoneLinkData);
               
        phoneNumber.setFocus();
        return area;
    }
    
    protected void createButtonsForButtonBar(Composite parent) {
        // create Call button, and make this the default button
        _callButton = createButton(parent, CALL_ID, Messages.call, true);
        _callButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {							
				CallManager callManager = CallFactory.getInstance().createCallManager();

				try {
					// The number used is the one last seen by the modify listener; if the
					// prefilled text was never edited it is still the empty string.
					callManager.startUiCall(_numberToCall);
				}  catch (InvalidParameterException ipe) {
				} catch (TelephonyServiceException tse) {
					if(logger.isLoggable(Level.WARNING)){
						logger.log(Level.WARNING, tse.getMessage(), tse);
					}
				}
			    // The dialog closes whether or not the call started; service failures are only
			    // logged at WARNING.
			    close();
			}});
        // Starts disabled even when prefilled, because setText ran before the modify listener was
        // added and so never checked the number.
        _callButton.setEnabled(false);
        
        // create Cancel button
        Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, Messages.cancel, false);
        cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closes directly; the default cancel handling also runs through buttonPressed for
				// CANCEL_ID.
				close();
			}
		});
    }
    
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.cannot_complete_call);
    }
}
