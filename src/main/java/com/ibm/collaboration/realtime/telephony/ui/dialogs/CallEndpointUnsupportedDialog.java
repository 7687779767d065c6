package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog box that is displayed when the user tries to set up a call with an unsupported endpoint.
 */
public class CallEndpointUnsupportedDialog extends Dialog {
  private EndpointDescriptor 				_endpoint = null;
	private List<EndpointDescriptor>				_supportedList = null;
	private String							_selectedEndpointKey = null;
	private Button							_callButton = null;
	
	/**
	 * Constructs the dialog box.
	 * 
	 * @param parentShell	The shell that is the parent of the dialog box.
	 * @param endpoint 		The endpoint descriptor of the unsupported endpoint for which the dialog box is displayed.
	 */
  public CallEndpointUnsupportedDialog(Shell parentShell, final EndpointDescriptor endpoint) {
      super(parentShell);
      
      // Keep the dialog box on top.
      this.setShellStyle(getShellStyle() | SWT.ON_TOP);
  		
  		this._endpoint = endpoint;
  		// The list is filled in createDialogArea; its indexes match the rows of the on-screen list
  		// one for one, which the selection listener relies on.
  		this._supportedList = new ArrayList<EndpointDescriptor>();
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
   */
  protected void configureShell(Shell newShell) {
      super.configureShell(newShell);
      newShell.setText(Messages.call_set_up);
      newShell.setImage(ImageUtils.getImage("images/oneUI/ST9_window_title_sametime.png"));
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  protected Control createDialogArea(Composite parent) {
      Composite area = (Composite) super.createDialogArea(parent);
    
      GridLayout gridLayout = new GridLayout(1, false);
      gridLayout.marginHeight = 10;
      gridLayout.marginWidth = 10;
      area.setLayout(gridLayout);
		
      Label notSupportedLabel = new Label(area, SWT.WRAP);
      notSupportedLabel.setText(NLS.bind(Messages.call_cannot_be_completed, this._endpoint.getLabel()));
    	
      // Display a list of phone endpoints and users can choose one to set up a call.
      final org.eclipse.swt.widgets.List supportedEndpointList = new org.eclipse.swt.widgets.List(area, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
      GridData supportedListData = new GridData(300, 70);
      supportedEndpointList.setLayoutData(supportedListData);
    	
      // Only telephone endpoints that are EndpointDescriptorInternal, not non-SUT and not
      // voicemail devices are offered; anything else is skipped, so the list may end up empty.
      for(EndpointDescriptor endpoint : (List<EndpointDescriptor>) EndpointManager.getEndpoints()) {
        if (endpoint instanceof EndpointDescriptorInternal && !((EndpointDescriptorInternal)endpoint).isNonSutEndpoint() 
        		&& endpoint.isTelephone() && !endpoint.isVoicemailDevice()) {
          this._supportedList.add(endpoint);
          supportedEndpointList.add(endpoint.getLabel() + ": " + endpoint.getDisplayValue());
        }
      }
      
      // Initially select the first item.
      if (this._supportedList.size() > 0) {
        // With an empty list nothing is selected and the key stays null, so OK then falls through
        // to a cancel return code.
        supportedEndpointList.setSelection(0);
        this._selectedEndpointKey = this._supportedList.get(0).getKey();
        supportedEndpointList.setFocus();
      }
  		
      supportedEndpointList.addSelectionListener(new SelectionListener() {
        public void widgetDefaultSelected(SelectionEvent e) {
          // no actions
        }
  		
        public void widgetSelected(SelectionEvent e) {
          int selectedIndex = supportedEndpointList.getSelectionIndex();
      		
          // The widget row index is used directly on _supportedList, which is safe only while both
          // lists are added to in the same order.
          _selectedEndpointKey = _supportedList.get(selectedIndex).getKey();
        }
      });
      
      Label instructionsLabel = new Label(area, SWT.WRAP);
      instructionsLabel.setText(Messages.choose_provider_in_preferences);
    	
      // Returns the dialogArea field set by the superclass call, the same composite as area.
      return dialogArea;
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
   */
  protected void createButtonsForButtonBar(Composite parent) {
      // create Call button, and make this the default button
      this._callButton = createButton(parent, IDialogConstants.OK_ID, Messages.call_num, true);
      // there is nothing to call when no supported endpoint is listed
      this._callButton.setEnabled(this._supportedList.size() > 0);
    	
      // create Cancel button
      createButton(parent, IDialogConstants.CANCEL_ID, Messages.cancel, false);
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
   */
  protected void buttonPressed(int buttonId) {
      if (buttonId == IDialogConstants.OK_ID) {
      	// A null key means no endpoint was ever chosen; the dialog then reports CANCEL_ID instead
      	// of OK so callers do not act on a missing preference.
      	if (this._selectedEndpointKey != null) {
      		EndpointManager.setPreferredEndpoint(this._selectedEndpointKey, null);
      	} else {
        	// Overrides the return code so the caller sees the same result as pressing Cancel.
        	setReturnCode(IDialogConstants.CANCEL_ID);
      	}
      } else {
      	setReturnCode(IDialogConstants.CANCEL_ID);
      }
      
      // Closes for every button, so the return code must be set before this call.
      this.close();
  }
}
