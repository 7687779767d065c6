/*
 * Shows a warning under a dark title strip and asks whether to end the call for everyone. open()
 * returns END_CALL_ID on confirmation and IDialogConstants.CANCEL_ID on Cancel, because
 * buttonPressed uses the pressed button's id directly as the return code instead of JFace's
 * OK/Cancel handling.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * End Call For Everyone  dialog
 */
public class EndCallForEveryoneDialog extends Dialog{
	
	/**
	 * Confirmation code; 11 differs from the standard JFace ids 0 and 1, so callers must test for
	 * it explicitly.
	 */
	public static final int END_CALL_ID=11;
	
	public EndCallForEveryoneDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);	
		shell.setText(Messages.ibm_sametime);
		shell.setImage(ImageUtils.getImage("images/oneUI/ST9_window_title_sametime.png"));
	}

	  
	@Override
	protected Control createDialogArea(Composite parent) {
		// The strip is created on parent before super.createDialogArea, so it sits above the
		// message area.
		TelephonyUtil.createTopBlackCompositeForPopUpDialogs(parent,Messages.end_call_title,40);
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		dialogArea.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		dialogArea.setLayout(layout);
		
		GridData gridDataText = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridDataText.horizontalSpan = 1;
		// Gives the wrapping warning label a fixed height of 50 pixels, centred horizontally.
		gridDataText.heightHint = 50;
		
		Label dialogLabel = new Label(dialogArea, SWT.WRAP);
		dialogLabel.setText(Messages.disconnect_all_warning);
		dialogLabel.setBackground(dialogArea.getBackground());
		dialogLabel.setLayoutData(gridDataText);
		
		return this.dialogArea;
	}
	
         
          @Override
         protected void createButtonsForButtonBar(Composite parent) {
        	 
        	  // End Call is the default button, so pressing Enter confirms.
        	  createButton(parent, END_CALL_ID,Messages.end_call, true);
        	  createButton(parent, IDialogConstants.CANCEL_ID, Messages.cancel, false);
        	 
          }
          
          @Override
          protected void buttonPressed(int buttonId)
          {
                 // Any button closes the dialog with its id as the return code
               setReturnCode(buttonId);
                      close();

                  
          }
          

          @Override
          public void setReturnCode (int   returnCode){
          
          super.setReturnCode(returnCode);
          }
          
          
          
}
