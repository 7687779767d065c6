/*
 * Edits a file path in a bordered text field, with a Browse button that fills the field from a
 * file picker filtered by the params given at creation. createControl stores the filter patterns
 * and the field, createButtonArea stores the parent, and the listener reads all three when
 * clicked. Both creation methods must therefore run before the button is used.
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * Implementation of FileType
 */
public class FileType implements IComponentPreferenceType {
	private Text _txtValue;
	private Composite _parent;
	/**
	 * Holds the params array from createControl, which is passed unchanged to the file dialog as
	 * its extension filters.
	 */
	private String[] _restrictions;
	
	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#getValue()
     */
    public String getValue() {
		return _txtValue.getText();
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#createControl(org.eclipse.swt.widgets.Composite, java.lang.String[])
     */
    public Control createControl(Composite parent, String[] params) {
		_restrictions = params;
		_txtValue = new Text(parent, SWT.BORDER);
		
		return _txtValue;
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#setValue(java.lang.String)
     */
    public void setValue(String value) {
		// Overwrites the field; getValue returns this text until the user edits it or browses.
		_txtValue.setText(value);
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#createButtonArea(org.eclipse.swt.widgets.Composite)
     */
    public Control createButtonArea(Composite parent) {
		Button btnBrowse;
		
		btnBrowse = new Button(parent, SWT.PUSH);
		btnBrowse.setText(Messages.AdvancedComponentProperties_Browse);
		_parent = parent;
		
		btnBrowse.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent arg0) {				
				FileDialog dlg = new FileDialog(_parent.getShell());				
				dlg.setFilterExtensions(_restrictions);				
				String str = dlg.open();
				
				// Cancelling the dialog returns null and keeps the current text.
				if (str != null) _txtValue.setText(str);
			}
 
			public void widgetDefaultSelected(SelectionEvent arg0) {
				widgetSelected(arg0);
			}
		});
		
		return btnBrowse;
	}
}
