/*
 * Presents a yes/no preference as a read-only drop-down that holds the localized true and false
 * labels, and reads or writes the value as that label's text. createControl must run before
 * getValue or setValue, because both use the combo it creates. No button area is provided.
 */
package com.ibm.rcp.ca.utils.componentconfig.types;

import com.ibm.rcp.ca.utils.Messages;
import com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Implementation of BooleanType
 */
public class BooleanType implements IComponentPreferenceType {
	Combo _cboBool;
	
	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#getValue()
     */
    public String getValue() {
		return _cboBool.getText();		
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#createControl(org.eclipse.swt.widgets.Composite, java.lang.String[])
     */
    public Control createControl(Composite parent, String[] params) {
		// The combo is read-only, so getValue returns one of the two added labels, or an empty
		// string while nothing is selected.
		_cboBool = new Combo(parent, SWT.READ_ONLY);
		_cboBool.add(Messages.True);
		_cboBool.add(Messages.False);
		return _cboBool;
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#setValue(java.lang.String)
     */
    public void setValue(String value) {
		if (value == null) return;
		
		// Any value other than the exact true label, including one in a different case, selects
		// index 1, which is the false entry because it was added second.
		if (value.equals(Messages.True)) {
			_cboBool.select(0);
		} else {
			_cboBool.select(1);
		}
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#createButtonArea(org.eclipse.swt.widgets.Composite)
     */
    public Control createButtonArea(Composite parent) {
		return null;
	}

}
