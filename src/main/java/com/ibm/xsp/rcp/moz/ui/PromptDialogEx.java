/*
 * Shows a prompt dialog with a message, a single-line text field filled from the caller's value,
 * an optional check box and OK and Cancel buttons. Results come back through one-element arrays:
 * result[0] is 1 for OK and 0 for Cancel, and the check box state is written straight into the
 * caller's checkValue array on each toggle. The edited text is copied out of the field only when
 * OK is pressed, so after Cancel getValue returns the starting value.
 */
package com.ibm.xsp.rcp.moz.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PromptDialogEx extends Dialog {
	/**
	 * Only value[0] is read, so value must be non-null with at least one element; a null entry
	 * becomes an empty string so the text field can always be filled.
	 */
	public PromptDialogEx(Shell parentShell, String dialogTitle, String text, String checkText, String[] value, int[] checkValue) {
		super(parentShell);
		
		this.dialogTitle = dialogTitle;
		this.text = text;
		this.check = checkText;
		this.checkValue = checkValue;
		result = new int[1];
		if(value[0]!=null) {
			this.value = value[0];
		} else {
			this.value = "";
			
		}
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		composite.getShell().setText(dialogTitle);
		
		Label label = new Label(parent, SWT.WRAP);
		label.setText(text);
		
		// valueText is kept in a field because buttonPressed reads it once the user confirms.
		valueText = new Text(parent, SWT.BORDER);
		valueText.setText(value);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.CENTER;
		gd.grabExcessHorizontalSpace = true;
		gd.minimumWidth = 155;
		valueText.setLayoutData(gd);
		// The label and text field each have their own GridData, so both are centred and at least
		// 155 pixels wide.
		GridData labelGD = new GridData();
		labelGD.horizontalAlignment = GridData.CENTER;
		labelGD.grabExcessHorizontalSpace = true;
		labelGD.minimumWidth = 155;
		label.setLayoutData(labelGD);

		// Only an empty check text is tested here, so a whitespace-only one still shows a check
		// box.
		if(check!=null && check.length()>0) {
			final Button checkButton = new Button(parent, SWT.CHECK);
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
					// Writes 1 or 0 into the caller's array, so the state is visible there before
					// the dialog closes.
					PromptDialogEx.this.checkValue[0] = checkButton.getSelection()?1:0;
				}
			});
		}
		
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, SWT.getMessage("SWT_OK"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, SWT.getMessage("SWT_Cancel"), false);
	}
	
	/**
	 * The field is read before close, which disposes the dialog's widgets. Any other id leaves
	 * result[0] at its initial 0, which reads the same as Cancel.
	 */
	protected void buttonPressed(int buttonId) {
		if(buttonId==IDialogConstants.OK_ID) {
			value = valueText.getText();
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
    
    public String getValue() { 
    	return value;
    }
    
    private String dialogTitle;
    private String text;
    private String check;
    private int[] checkValue;
    private int[] result;
    private Text valueText;
    private String value;
}
