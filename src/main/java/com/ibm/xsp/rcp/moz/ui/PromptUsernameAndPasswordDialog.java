/*
 * Asks for a user name and password in a dialog with a message, a masked password field, an
 * optional check box and OK and Cancel buttons. Both fields start from the first element of the
 * caller's arrays, and a null entry is shown as empty. result[0] becomes 1 for OK and 0 for
 * Cancel, and the check box writes 1 or 0 into the caller's checkValue array whenever it is
 * toggled. The typed credentials are copied into fields only on OK, so after Cancel getUsername
 * and getPassword return the starting values.
 */
package com.ibm.xsp.rcp.moz.ui;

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
import org.eclipse.swt.widgets.Text;

public class PromptUsernameAndPasswordDialog extends Dialog {
	/**
	 * username and password must each hold at least one element, and only index 0 is read. The
	 * caller's arrays are not updated with the typed text; the getters return it instead.
	 */
	public PromptUsernameAndPasswordDialog(Shell parentShell, String dialogTitle, String text, String checkText, String[] username, String[] password, int[] checkValue) {
		super(parentShell);
		
		this.dialogTitle = dialogTitle;
		this.text = text;
		this.check = checkText;
		this.checkValue = checkValue;
		result = new int[1];
		if(username[0]!=null) {
			this.user = username[0];
		} else {
			this.user = "";
		}
		if(password[0]!=null) {
			this.password = password[0];
		} else {
			this.password = "";
		}
	}
	
	/**
	 * Builds directly on the given composite with a new GridLayout, whose default single column
	 * stacks the message, labels, fields and check box vertically in creation order.
	 */
	protected Control createDialogArea(Composite composite) {
		composite.getShell().setText(dialogTitle);
		
		GridLayout gl = new GridLayout();
		composite.setLayout(gl);

		Label label = new Label(composite, SWT.WRAP);
		label.setText(text);
		GridData gdl = new GridData();
		gdl.horizontalAlignment = SWT.FILL;
		gdl.grabExcessHorizontalSpace = true;
		label.setLayoutData(gdl);
		
		Label labelUsername = new Label(composite, SWT.NONE);
		labelUsername.setText(SWT.getMessage("SWT_Username"));
		userText = new Text(composite, SWT.BORDER);
		if(userText!=null) {
		    userText.setText(user);
		}
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		userText.setLayoutData(gd);
		
		Label labelPassword = new Label(composite, SWT.NONE);
		labelPassword.setText(SWT.getMessage("SWT_Password"));
		// SWT.PASSWORD masks the typed characters.
		passwordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		if(userText!=null) {
			passwordText.setText(password);
		}
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		passwordText.setLayoutData(gd);
		
		// A nonzero checkValue[0] starts the box checked.
		if(check!=null && check.length()!=0) {
			final Button checkButton = new Button(composite, SWT.CHECK);
			checkButton.setText(check);
			checkButton.setSelection(checkValue[0]==0?false:true);
			// create the layout data of the check box control 
			GridData checkGD = new GridData();
			checkGD.horizontalAlignment = GridData.END;
			checkButton.setLayoutData(checkGD);
			// listen to the select event 
			checkButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent ev) {
				}
				public void widgetSelected(SelectionEvent ev) {
					PromptUsernameAndPasswordDialog.this.checkValue[0] = checkButton.getSelection()?1:0;
				}
			});
		}
		
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, SWT.getMessage("SWT_OK"), true);
		createButton(parent, IDialogConstants.CANCEL_ID,SWT.getMessage("SWT_Cancel"), false);
	}
	
	/**
	 * Both text widgets are read before close, which disposes them. Any other id leaves result[0]
	 * at its initial 0.
	 */
	protected void buttonPressed(int buttonId) {
		if(buttonId==IDialogConstants.OK_ID) {
			this.user = userText.getText();
			this.password = passwordText.getText();
			result[0] = 1;
		}
		if(buttonId==IDialogConstants.CANCEL_ID) {
			result[0] = 0;
		}
		close();
	}
	
    public int[] getResult() { 
    	return result;
    }
    
    public int[] getCheckValue() { 
    	return checkValue;
    }
    
    /**
     * Returns the starting user name until OK copies in the field's text.
     */
    public String getUsername() {
    	return user;
    }
    
    public String getPassword() {
    	return password;
    }
    
    private String dialogTitle;
    private String text;
    private String check;
    private int[] checkValue;
    private int[] result;
    private Text userText;
    private Text passwordText;
    private String user;
    private String password;
}
