/*
 * Builds a confirmation dialog with a message, up to three labelled buttons and an optional check
 * box, and reports the outcome through one-element int arrays. The caller's check state array is
 * read for the initial selection and written on every toggle, so the caller's own array holds the
 * final value. The index of the pressed button is stored in result[0], and the dialog then closes
 * asynchronously.
 */
package com.ibm.xsp.rcp.moz.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ComfirmExDialog  extends Dialog {
	/**
	 * These are custom button ids, which buttonPressed maps to result values 0, 1 and 2.
	 */
	private static final int BUTTON1_ID = 22;
	private static final int BUTTON2_ID = 23;
	private static final int BUTTON3_ID = 24;
	
	/**
	 * checkValue needs at least one element whenever checkText is non-blank, and a null label
	 * leaves that button out.
	 */
	public ComfirmExDialog(Shell parentShell, String dialogTitle, String text, String checkText, String label1, String label2, String label3, int[] checkValue) {
		super(parentShell);
		this.dialogTitle = dialogTitle;
		this.text = text;
		this.check = checkText;
		this.checkValue = checkValue;
		this.result = new int[1];
		this.buttonLabel = new String[]{label1, label2, label3};
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		composite.getShell().setText(dialogTitle);
		
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		
		// A null or whitespace-only check text shows no check box.
		if(check!=null && check.trim().length()!=0) {
			final Button checkButton = new Button(parent, SWT.CHECK);
			checkButton.setText(check);
			// A nonzero value means checked, and each toggle writes 1 or 0 back into the caller's
			// array.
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
					checkValue[0] = checkButton.getSelection()?1:0;
				}
			});
		}
		
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		if(buttonLabel[0]!=null) {
			createButton(parent, BUTTON1_ID, buttonLabel[0], true);
		}
		if(buttonLabel[1]!=null) {
			createButton(parent, BUTTON2_ID, buttonLabel[1], false);
		}
		if(buttonLabel[2]!=null) {
			createButton(parent, BUTTON3_ID, buttonLabel[2], false);
		}
	}
	
	protected void buttonPressed(int buttonId) {
		if(buttonId==BUTTON1_ID) {
			result[0] = 0;
		}
		if(buttonId==BUTTON2_ID) {
			result[0] = 1;
		}
		if(buttonId==BUTTON3_ID) {
			result[0] = 2;
		}
		// Closing is posted through asyncExec, so it runs in a later event loop pass after this
		// handler returns. result[0] starts at 0, so any other id reads the same as the first
		// button.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				close();
			}
		});
	}
	
    public int[] getResult() { 
    	return result;
    }
    
    public int[] getCheckValue() { 
    	return checkValue;
    }
    
    private String dialogTitle;
    private String text;
    private String check;
    private String[] buttonLabel;
    private int[] checkValue;
    private int[] result;
}
