/*
 * Shows a prompt for an unsupported endpoint that lets the user revise its number, then keeps,
 * replaces or removes that endpoint in EndpointManager. The constructor stores the descriptor, and
 * createDialogArea fills the text box from its address URI. buttonPressed decides the endpoint's
 * fate before calling close. close removes the endpoint unless a button was pressed first, so
 * dismissing the window discards it. Every change to the endpoint list ends in
 * updatePreferredNumbersPreferencePage, which refreshes an open preference page to show the new
 * list.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.preferences.PreferencesUtil;
import com.ibm.collaboration.realtime.telephony.ui.preferences.PreferredNumbersPreferencePage;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.telephony.ui.widgets.PhoneNumberHelperLink;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EndpointUnsupportedDialog extends Dialog
{
	/**
	 * Descriptor the dialog acts on. Its key is what deleteEndpoint removes, and its label, video
	 * flag and no-answer seconds are copied into any replacement.
	 */
	private EndpointDescriptor _endpoint;
	private Text _number;
	
	/**
	 * Set by buttonPressed before it calls close. This lets close tell a button choice from the
	 * window being closed directly, and close deletes only in the latter case.
	 */
	private boolean _buttonPressed;

	public EndpointUnsupportedDialog(Shell parent, EndpointDescriptor ep) 
	{
		super(parent);
		
		// On Linux the default shell style is kept; on other platforms ON_TOP is added so the
		// prompt stays above other windows.
		if(TelephonyCoreUtil.isLinux()) {
			setShellStyle(getShellStyle());
		}
		else {
			setShellStyle(getShellStyle() | SWT.ON_TOP);
		}
		
		_endpoint = ep;
	}

	@Override
	protected void configureShell(Shell newShell) {
		
		super.configureShell(newShell);
		
		newShell.setText(Messages.unsupported_device_title);
		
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
		
		Label info = new Label(area, SWT.WRAP);
		info.setText(Messages.unsupported_device_sut_only);
		
		GridData gTemp = new GridData();
		gTemp.horizontalSpan = 2;
		gTemp.widthHint = 450;
		info.setLayoutData(gTemp);
		
		Label reviseLabel = new Label(area, SWT.NONE);
		reviseLabel.setText(Messages.revise_number);
		gTemp = new GridData();
		gTemp.horizontalSpan = 2;
		reviseLabel.setLayoutData(gTemp);
		
		_number = new Text(area, SWT.BORDER | SWT.SINGLE);
		// SWT's setText does not accept null, so a missing address URI shows as an empty field.
		_number.setText(_endpoint.getAddressUri() != null ? _endpoint.getAddressUri() : "");//$NON-NLS-1$
		gTemp = new GridData();
		gTemp.widthHint = 180;
		_number.setLayoutData(gTemp);
		
		new PhoneNumberHelperLink(area, SWT.NONE); 
		
		return dialogArea;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) 
	{
		createButton(parent, IDialogConstants.YES_ID, Messages.save_number, true);
		createButton(parent, IDialogConstants.NO_ID, Messages.cancel, false);		
	}
	
	@Override
	public boolean close() 
	{
		//if the dialog is closed without pressing a button, remove the endpoint
		if(!_buttonPressed) deleteEndpoint();
		
		return super.close();
	}

	@Override
	protected void buttonPressed(int buttonId) 
	{
		_buttonPressed = true;
		
		if (buttonId == IDialogConstants.YES_ID) 
		{
			// The comparison uses the converted text, so two entries that convert to the same
			// address URI count as unchanged.
			String newAddressUri = TelephonyCoreUtil.convertPhoneNumberToAddressUri(_number.getText());
			
			//if the number is unchanged, keep the existing endpoint and mark it as non-SUT
			if(newAddressUri.equals(_endpoint.getAddressUri()))
			{
				// Only the internal descriptor type carries the non-SUT flag; any other
				// implementation cannot be marked and is removed instead.
				if(_endpoint instanceof EndpointDescriptorInternal)
				{
					((EndpointDescriptorInternal) _endpoint).setIsNonSutEndpoint(true);
					updatePreferredNumbersPreferencePage();
				}
				else
				{
					deleteEndpoint();
				}
			}
			else//delete old one, and create new one
			{
				// The old endpoint is removed first, then a new one is built from the edited
				// number. The label, video flag and no-answer timeout carry over, while the
				// telephone and user-defined flags are forced on.
				deleteEndpoint();
				
				EndpointDescriptor ep = CallFactory.getInstance().createEndpointDescriptor();
				
				ep.setAddressUri(newAddressUri);
				ep.setDisplayValue(_number.getText());
				ep.setLabel(_endpoint.getLabel());
				ep.setIsTelephone(true);
				ep.setIsUserDefined(true);
				ep.setIsVideoDevice(_endpoint.isVideoDevice());
				ep.setNoAnswerSeconds(_endpoint.getNoAnswerSeconds());
				
				EndpointManager.addEndpoint(ep);
				// Persists the list after adding the new descriptor; the unchanged-number branch
				// does not save here.
				EndpointManager.saveSettings(true, 0);	
				
				updatePreferredNumbersPreferencePage();
			}
		}
		else
		{
			// NO (Cancel) discards the endpoint in the same way as closing the window.
			deleteEndpoint();
		}
		
		close();
	}

	private void deleteEndpoint() 
	{
		EndpointManager.removeEndpoint(_endpoint.getKey());
		updatePreferredNumbersPreferencePage();			
	}

	private void updatePreferredNumbersPreferencePage() 
	{
		// getPreferredNumbersPreferencePage can return null, in which case there is nothing to
		// refresh.
		PreferredNumbersPreferencePage page = PreferencesUtil.getPreferredNumbersPreferencePage();
		if(page != null) {
			page.refreshEndpoints();
			page.updateTable();
		}
	}
}
