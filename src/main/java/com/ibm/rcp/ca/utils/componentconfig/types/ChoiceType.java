/*
 * Offers a fixed set of preference values, passed as params when the control is built, in a
 * read-only drop-down whose selected text is the value. createControl must come first, and no
 * button area is provided.
 */
package com.ibm.rcp.ca.utils.componentconfig.types;

import com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Implementation of ChoiceType
 */
public class ChoiceType implements IComponentPreferenceType {
	private Combo _cboChoice;
	
	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#getValue()
     */
    public String getValue() {
		return _cboChoice.getText();		
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#createControl(org.eclipse.swt.widgets.Composite, java.lang.String[])
     */
    public Control createControl(Composite parent, String[] params) {
		_cboChoice =  new Combo(parent, SWT.READ_ONLY);
		
		// A null params array leaves the combo with no items, so getValue then returns an empty
		// string.
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				_cboChoice.add(params[i]);
			}	
		}
		
		return _cboChoice;
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#setValue(java.lang.String)
     */
    public void setValue(String value) {
		// indexOf returns -1 for a value that is not one of the choices, and SWT ignores an
		// out-of-range index, so such a value keeps the current selection.
		_cboChoice.select(_cboChoice.indexOf(value));
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#createButtonArea(org.eclipse.swt.widgets.Composite)
     */
    public Control createButtonArea(Composite parent) {
		return null;
	}
}
