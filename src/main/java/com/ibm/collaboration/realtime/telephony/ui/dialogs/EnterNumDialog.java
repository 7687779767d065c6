/*
 * Asks for a phone number at which to take an incoming call, then either accepts the call on a new
 * endpoint built from that number or rejects it. The constructor reads the incoming call's
 * community to decide whether the save-to-preferred-numbers checkbox is offered, and the checkbox
 * listener records the choice in _selected. okPressed validates the text and builds a descriptor
 * with a label no existing endpoint uses. It optionally adds that descriptor to EndpointManager
 * and hands it to the call window. cancelPressed rejects the call through TelephonyCallHandler and
 * closes the call window. The dialog is placed relative to the call window's shell.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EnterNumDialog extends Dialog {
	
	private final static Logger _logger = Logger.getLogger(EnterNumDialog.class.getPackage().getName()); 
	private final ICallWindow _callWindow;
	/**
	 * Mirrors the checkbox. It stays false when the checkbox is not shown, so the number is then
	 * not saved to the endpoint list.
	 */
	private boolean _selected = false;
	private Text _num;
	
	/**
	 * Defaults to true. It is replaced only when there is a call window with an incoming call
	 * event: the community-specific setting is used when the event has a community id, and the
	 * general one otherwise.
	 */
	private boolean _allowPreferredNumberChanges = true;
	
	public EnterNumDialog(Shell parentShell, ICallWindow callWindow) {
		super(parentShell);
		_callWindow = callWindow;
		
		if(_callWindow != null && _callWindow.getIncomingCallEvent() != null)
		{
			String communityId = _callWindow.getIncomingCallEvent().getCommunityId();
			if(communityId != null) {
				_allowPreferredNumberChanges = CommunityAdapter.isAllowPreferredNumberChanges(communityId);
			} else {
				_allowPreferredNumberChanges = CommunityAdapter.isAllowPreferredNumberChanges();
			}
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setBackground(parent.getBackground());
		
		GridLayout layout = new GridLayout();		
		container.setLayout(layout);

		GridData gData = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gData);
		
		//start deploying all components on the dialog here
		gData = new GridData(GridData.FILL_BOTH);
		gData.verticalIndent = 15;
		gData.horizontalIndent = 10;
		
		Label l1 = new Label(container, SWT.NONE);
		l1.setText(Messages.specify_num_to_receive_call);
		l1.setLayoutData(gData);
		
		_num = new Text(container, SWT.BORDER);

		gData = new GridData(GridData.FILL_BOTH);
		gData.verticalIndent = 0;
		gData.horizontalIndent = 5;
		gData.heightHint = 15;
		_num.setLayoutData(gData);
		
		//dont show if they cant change it		
		if(_allowPreferredNumberChanges) 
		{
			gData = new GridData(GridData.FILL_HORIZONTAL);
			final Button displayCK = new Button(container, SWT.CHECK);
			displayCK.setText(Messages.save_to_pref_numbers);
			
			gData = new GridData(GridData.FILL_HORIZONTAL);
			gData.horizontalIndent = 10;
			displayCK.setLayoutData(gData);
			
			displayCK.addSelectionListener(new SelectionListener() { 
				public void widgetDefaultSelected(SelectionEvent e) {}
				public void widgetSelected(SelectionEvent e) {
					_selected = displayCK.getSelection();
				}
			});
		}
		
		return container;		
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setImage(ImageUtils.getImage("images/oneUI/ST9_window_title_sametime.png"));  //$NON-NLS-1$
		
		newShell.setText(Messages.specify_num_title); 
		// Fixed size of 300 by 180 pixels, set before the location below.
		newShell.setSize(300, 180);
		
		//set the dialog's position incident with the IncomingCallWindow. 
		Point cwPosPoint = _callWindow.getShell().getLocation();
		int cwSizeWidth = _callWindow.getShell().getBounds().width / 2;
		int cwSizeHeight = _callWindow.getShell().getBounds().height / 2; 
		
		// Puts the dialog's top-left corner at the centre of the call window. A call window at
		// (100, 200) sized 400 by 300 places the dialog at (300, 350).
		newShell.setLocation(cwPosPoint.x + cwSizeWidth, cwPosPoint.y + cwSizeHeight );
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite container) {
		
		createButton(container, IDialogConstants.OK_ID, Messages.accept, true);
		createButton(container, IDialogConstants.CANCEL_ID, Messages.decline, false);
	}

	@Override
	protected void okPressed() {
		
		// Blank or whitespace-only input shows an error and returns without calling
		// super.okPressed, so the dialog stays open for another try. Non-blank text that is not a
		// phone number opens NumberFormatIncorrectDialog and likewise keeps the dialog open.
		if(_num.getText().trim().equals("")) { //$NON-NLS-1$
			MessageDialog.openError(getShell(), Messages.error, Messages.err_missing_phone_num);
			return; 
		}
		else if(!TelephonyCoreUtil.isPhoneNumber(_num.getText().trim())) {
			NumberFormatIncorrectDialog asd = new NumberFormatIncorrectDialog(getShell());
			asd.open();
			return;
		}
			
		EndpointDescriptor ep = CallFactory.getInstance().createEndpointDescriptor();
		
		// The untrimmed text becomes the display value and is also what gets converted to the
		// address URI, while validation above checked the trimmed text.
		String displayValue = _num.getText();
		
		ep.setLabel(createUniqueLabel());
		ep.setDisplayValue(displayValue);
		ep.setAddressUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(displayValue));
		ep.setIsTelephone(true);
		ep.setIsUserDefined(true);
		ep.setIsVideoDevice(false);
		
		// The endpoint is used for this call either way; it is added to the saved list only when
		// the checkbox was ticked.
		if(_selected)
			EndpointManager.addEndpoint(ep);
		
		_callWindow.acceptCall(ep);
		
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		// Declining rejects the incoming call by its id and closes the call window. If rejection
		// throws, the exception is logged at WARNING and the call window is not closed here, but
		// this dialog still closes.
		IncomingCallEvent icEvent = _callWindow.getIncomingCallEvent();
		
		try {
			TelephonyCallHandler.rejectCall(icEvent.getCallId());		
			_callWindow.close();
		} catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		
		super.cancelPressed();
	}
	
	/**
	 * Tries labels from the my_device message with 1, 2, 3 and so on, stopping at the first label
	 * no endpoint uses. With n endpoints at most n labels are taken, so one of the n + 1
	 * candidates must be free. For example, with two endpoints labelled for 1 and 2, the loop
	 * returns the label for 3.
	 */
	private String createUniqueLabel() {
		List<EndpointDescriptor> eps = EndpointManager.getEndpoints();
		
		String s = null;
		int max = eps.size() + 1;
		
		for(int i = 1; i <= max; i++) {
			s = NLS.bind(Messages.my_device, Integer.valueOf(i));
			if(isUniqueLabel(eps, s))
				break;			
		}
		
		return s;
	}
	
	/**
	 * Compares with equals against each endpoint's label; an endpoint with a null label never
	 * matches.
	 */
	private boolean isUniqueLabel(List<EndpointDescriptor> eps, String label) {
		for(EndpointDescriptor ep : eps) {
			if(label.equals(ep.getLabel()))
				return false;			
		}
		
		return true;
	}
}
