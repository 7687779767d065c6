/*
 * Asks the user how to leave the call in the place identified by placeID and reports the choice
 * through open()'s return value. The content depends on the call's endpoint, taken from the
 * place's call window or, when there is none, from the preferred telephone endpoint. A computer
 * endpoint gets one message plus OK and Cancel. Any other endpoint gets push buttons in the dialog
 * area that act on the call themselves and record DONOTCLOSECALLWINDOW or DOCLOSECALLWINDOW in
 * _localret. open() then returns that code in place of the JFace result.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.InactiveCallException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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

public class EndCallDialog extends Dialog {

	private final String placeID;
	private final boolean isModerator;
	/**
	 * 0 means no dialog-area button was used; the two codes it can hold, 2 and 3, never collide
	 * with it.
	 */
	private int _localret=0;
	
	/**
	 * These are returned by open() and lie outside IDialogConstants.OK_ID (0) and CANCEL_ID (1),
	 * so callers can tell them apart from the button-bar result.
	 */
	public static final int DONOTCLOSECALLWINDOW = 2;
	public static final int DOCLOSECALLWINDOW = 3;
	public EndCallDialog (Shell parentShell,String placeID,boolean isModerator,boolean isVideo) {
		super(parentShell);
		this.placeID = placeID;
		this.isModerator = isModerator;
	}

	/**
	 * Builds one of three layouts. A computer endpoint gets a single label whose text depends on
	 * isModerator. Any other endpoint gets a header and a column of buttons: don't hang up, hang
	 * up only when the call supports "leaveCall", and end call only for a moderator. Example: a
	 * non-moderator on a desk phone whose call lacks "leaveCall" sees just the don't-hang-up
	 * button.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		composite.setBackground(parent.getBackground());
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 15;
		composite.setLayout(layout);
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gd2);
		
		// The dialog content depends on the type of calling device
        EndpointDescriptor endpoint;
        // getEndpoint() makes the same choice for the button bar and OK handling, so the two must
        // stay in step.
        if(CallWindowHandler.getCallWindow(placeID)!=null){
        	endpoint = CallWindowHandler.getCallWindow(placeID).getCall().getEndpoint();
        } else {
        	// Fall back to the preferred telephone endpoint when there is no call window
        	endpoint = EndpointManager.getPreferredTelephoneEndpoint();
        }
        // The two computer branches differ only in message text; each replaces the layout set
        // above and returns before pack().
        if(endpoint.isComputer() && !isModerator) {
        	GridLayout layoutompute = new GridLayout(2, false);
			layoutompute.numColumns = 1;
			layoutompute.verticalSpacing = 15;
			composite.setLayout(layoutompute);
			GridData gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
			Label label = new Label(composite, SWT.NONE);
			label.setText("\n"+Messages.close_msg_softphone+"\n\n");
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 1;
			label.setLayoutData(gridData);
			return composite;
        		
        }else if (endpoint.isComputer() && isModerator) {
        	GridLayout layoutompute = new GridLayout(2, false);
			layoutompute.numColumns = 1;
			layoutompute.verticalSpacing = 15;
			composite.setLayout(layoutompute);
			GridData gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
			Label label = new Label(composite, SWT.NONE);
			label.setText("\n"+Messages.close_msg_softphone_moderator+"\n\n");
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 1;
			label.setLayoutData(gridData);
			return composite;
		}else{
		        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
				Label label = new Label(composite, SWT.NONE);
				label.setText(Messages.tele_close_window_header);
				gridData = new GridData(GridData.FILL_HORIZONTAL);
				gridData.horizontalSpan = 1;
				label.setLayoutData(gridData);
		        Composite composite4 = new Composite(composite, SWT.NONE);
				composite4.setBackground(parent.getBackground());
				
				GridLayout layoutDesk = new GridLayout();
				layoutDesk.numColumns = 1;
				layoutDesk.verticalSpacing = 2;
				composite4.setLayout(layoutDesk);
				GridData gd4 = new GridData(GridData.FILL_HORIZONTAL);
				composite4.setLayoutData(gd4);
		        
			
			if (!endpoint.isComputer()) {
			    Button dontHangupBtn = new Button(composite4, SWT.PUSH);
			    dontHangupBtn.setText(Messages.close_win_dont_hangup);
			    GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			    dontHangupBtn.setLayoutData(gd);
			    dontHangupBtn.addSelectionListener(new SelectionListener() {
			        public void widgetDefaultSelected(SelectionEvent e) {}
			        
			        // Records the code and closes without calling TelephonyCallHandler, so the
			        // call is not touched here.
			        public void widgetSelected(SelectionEvent e) {
			        	_localret = DONOTCLOSECALLWINDOW;
			            close();
			        }
			    });
			    // The HORIZONTAL_ALIGN_FILL buttons stretch to the column width that this blank
			    // text widens.
			    Label dummyLabel = new Label(composite4, SWT.NONE);
			    String dummyText = "                                                     ";
			    dummyLabel.setText(dummyText);
			} else {
			    Label msglabel = new Label(composite4, SWT.NONE);
			    msglabel.setText(Messages.tele_close_window_note);
			}
			
			if (CallHandler.getCall(placeID).isCapabilitySupported("leaveCall")){
			    Button leaveCallBtn = new Button(composite4, SWT.PUSH);
			    leaveCallBtn.setText(Messages.close_win_hangup);
			    GridData gd2C = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			    leaveCallBtn.setLayoutData(gd2C);
			    leaveCallBtn.addSelectionListener(new SelectionListener() {
			        public void widgetDefaultSelected(SelectionEvent e) {
			        }
			        
			        // An InactiveCallException still records the close-window code, since there is
			        // no active call left. A TelephonyServiceException leaves _localret at 0 and
			        // the dialog open.
			        public void widgetSelected(SelectionEvent e) {
			            try {
			            	TelephonyCallHandler.endCall(placeID, true);
			            	_localret = DOCLOSECALLWINDOW;
				            close();
						} catch (InactiveCallException e1) {
							_localret = DOCLOSECALLWINDOW;
							close();
						} catch (TelephonyServiceException e1) {
						}
			        }
			    });
			}
			
			// Spacer
			Label dummyLabel = new Label(composite4, SWT.NONE);
			
			if (isModerator) {
			    Button endcallBtn = new Button(composite4, SWT.PUSH);
			    endcallBtn.setText(Messages.close_win_endcall);
			    GridData gd2M = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			    endcallBtn.setLayoutData(gd2M);
			    endcallBtn.addSelectionListener(new SelectionListener() {
			        public void widgetDefaultSelected(SelectionEvent e) {
			        }
			        
			        // Same as hang up but passes false; on a TelephonyServiceException the dialog
			        // stays open.
			        public void widgetSelected(SelectionEvent e) {
			            try {
			            	TelephonyCallHandler.endCall(placeID, false);
			            	_localret = DOCLOSECALLWINDOW;
			            	close();
			            } catch (TelephonyServiceException ex) {
			            }
			        }
			    });
			}
		}    
		composite.pack();
		return composite;
    }

    /**
     * Cancel is always added; OK only for a computer endpoint, whose dialog area has no action
     * buttons.
     */
    @Override
	protected void createButtonsForButtonBar(Composite parent) {
    	// Like createDialogArea, this falls back to the preferred telephone endpoint when there is
    	// no call window for placeID.
    	if(getEndpoint().isComputer()) {
    		createButton(parent, IDialogConstants.OK_ID, Messages.ok, true);
    	}
    	createButton(parent, IDialogConstants.CANCEL_ID, Messages.cancel, false);
    }
    
    /**
     * For a computer endpoint, OK ends the call itself, passing false for a moderator and true
     * otherwise, the same flags as the dialog-area buttons. The result comes from
     * super.okPressed(), so open() reports OK_ID, not a class code.
     */
    @Override
	protected void okPressed() {
    	if(getEndpoint().isComputer()) {
    	try {
    		if(isModerator) {
    			TelephonyCallHandler.endCall(placeID, false);
    		} else {
    			TelephonyCallHandler.endCall(placeID, true);
    		}
    	
    		// On a TelephonyServiceException this is skipped and the dialog stays open; a call that
    		// is no longer active has ended, so the dialog closes with OK.
    		close();	
		} catch (InactiveCallException e) {
		} catch (TelephonyServiceException e) {
			return;
		}
    	}
    	super.okPressed();
    }
    
    private EndpointDescriptor getEndpoint() {
    	if (CallWindowHandler.getCallWindow(placeID) != null) {
    		return CallWindowHandler.getCallWindow(placeID).getCall().getEndpoint();
    	}
    	return EndpointManager.getPreferredTelephoneEndpoint();
    }
    
    @Override
    protected void configureShell(Shell shell) {
    	super.configureShell(shell);
    	// Title distinguishes between leaving and ending the call
    	String title = CallHandler.getCall(placeID).isCapabilitySupported("leaveCall") ? Messages.leave_call_title : Messages.end_call_title;
        shell.setText(title);
        shell.setImage(ImageUtils.getImage("images/oneUI/ST9_window_title_sametime.png"));
    }
    
    
	/**
	 * With JFace's default blocking open, super.open() returns after the dialog closes. The
	 * dialog-area buttons close without setting a return code, so a recorded _localret replaces
	 * it. Example: hang up makes open() return 3.
	 */
	@Override
	public int open() {
		int _ret = super.open();
		if (_localret != 0)
			_ret = _localret;
		return _ret;
	}

}
