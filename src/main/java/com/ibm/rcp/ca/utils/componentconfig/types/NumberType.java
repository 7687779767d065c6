/*
 * Edits an integer preference with a bordered spinner whose range comes from two params, minimum
 * then maximum. The range defaults to 0 to 100 when the params are absent or cannot be parsed.
 * createControl must run before setValue or getValue.
 */
package com.ibm.rcp.ca.utils.componentconfig.types;

import com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

/**
 * Implementation of NumberType
 */
public class NumberType implements IComponentPreferenceType {
	private Spinner _spnValue;
	
	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#getValue()
     */
    public String getValue() {
		return _spnValue.getText();
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#createControl(org.eclipse.swt.widgets.Composite, java.lang.String[])
     */
    public Control createControl(Composite parent, String[] params) {
		_spnValue = new Spinner(parent, SWT.BORDER);
		
		if (params != null && params.length == 2) {
			try {
				// SWT ignores a minimum that is not below the current maximum, so the maximum is
				// raised first. With params "200" and "500", the minimum of 200 would otherwise be
				// rejected against the default maximum of 100.
				_spnValue.setMaximum(Integer.MAX_VALUE);
				_spnValue.setMinimum(Integer.parseInt(params[0]));
				_spnValue.setMaximum(Integer.parseInt(params[1]));
			} catch (NumberFormatException nfe) {
				// Something went wrong - just set to 0, 100
				_spnValue.setMinimum(0);
				_spnValue.setMaximum(100);
			}
		} else {
			_spnValue.setMinimum(0);
			_spnValue.setMaximum(100);
		}
		
		return _spnValue;
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#setValue(java.lang.String)
     */
    public void setValue(String value) {
		try {
			// The spinner clamps an out-of-range number into its range; a non-numeric value
			// selects the minimum.
			_spnValue.setSelection(Integer.parseInt(value));
		} catch (NumberFormatException nfe) {
			_spnValue.setSelection(_spnValue.getMinimum());
		}		
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#createButtonArea(org.eclipse.swt.widgets.Composite)
     */
    public Control createButtonArea(Composite parent) {
		return null;
	}

}
