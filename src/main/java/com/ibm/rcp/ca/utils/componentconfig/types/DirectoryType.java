/*
 * Edits a directory path in a bordered text field, with a Browse button that fills the field from
 * a directory picker. The button's listener reaches the field and the parent composite through
 * instance fields. getValue and setValue need createControl to have run first.
 */
package com.ibm.rcp.ca.utils.componentconfig.types;

import com.ibm.rcp.ca.utils.Messages;
import com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;

/**
 * Implementation of DirectoryType
 */
public class DirectoryType implements IComponentPreferenceType {
	private Text _txtValue;
	/**
	 * Kept from createButtonArea so the listener can find the shell on which to parent the dialog.
	 */
	private Composite _parent;
	
	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#createButtonArea(org.eclipse.swt.widgets.Composite)
     */
    public Control createButtonArea(Composite parent) {
		Button btnBrowse;
		_parent = parent;
		
		btnBrowse = new Button(_parent, SWT.PUSH);
		btnBrowse.setText(Messages.AdvancedComponentProperties_Browse);
		
		btnBrowse.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent arg0) {
				/*
				 * Open up directory dialog to select the location of the directory
				 */				
				DirectoryDialog dlg = new DirectoryDialog(_parent.getShell());
				
				// A null result means the dialog was cancelled. The null check on the field means
				// the button does nothing if createControl was never called.
				String str = dlg.open();
				if (str != null && _txtValue != null) _txtValue.setText(str);
			}

			public void widgetDefaultSelected(SelectionEvent arg0) {
				widgetSelected(arg0);
			}
		});
		
		return btnBrowse;
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#createControl(org.eclipse.swt.widgets.Composite, java.lang.String[])
     */
    public Control createControl(Composite parent, String[] params) {
		_txtValue = new Text(parent, SWT.BORDER);
		return _txtValue;
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#getValue()
     */
    public String getValue() {
		return _txtValue.getText();
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#setValue(java.lang.String)
     */
    public void setValue(String value) {	
		// Replaces whatever the user typed; the path is not checked to see whether it exists.
		_txtValue.setText(value);		
	}
}
