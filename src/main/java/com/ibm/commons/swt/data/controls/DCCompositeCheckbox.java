/*
 * Binds one check box to an attribute by giving the composite editor a property editor that maps
 * the check state to one of two strings and back.
 */
package com.ibm.commons.swt.data.controls;

import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.commons.swt.data.editors.api.PropertyEditor;
import com.ibm.commons.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A check box bound to an attribute of the data node: checked writes the checked value,
 * unchecked the unchecked value (null removes the attribute).
 */
public class DCCompositeCheckbox extends DCCompositeEditor {

	private final String checkedValue;
	private final String uncheckedValue;

	public DCCompositeCheckbox(Composite parent, int style, String checkedValue, String uncheckedValue, String label) {
		super(parent, style);
		this.checkedValue = checkedValue;
		this.uncheckedValue = uncheckedValue;
		setPropertyEditor(new PropertyEditor() {
			@Override
			public Control createControl(CompositeEditor parent) {
				Button check = new Button(parent, SWT.CHECK);
				// A null label shows as an empty check box text.
				check.setText(label != null ? label : ""); //$NON-NLS-1$
				// Each click passes on the value the box now stands for, checked or unchecked.
				check.addListener(SWT.Selection, e -> userChanged(getControlValue(parent)));
				return check;
			}

			// The box is checked only when the value equals checkedValue; any other value, null
			// included, shows unchecked, so with checked value "true" a stored "yes" shows
			// unchecked and the next click reports "true".
			@Override
			public void initControlValue(CompositeEditor parent, String value) {
				((Button) parent.getEditorControl()).setSelection(StringUtil.equals(value, checkedValue));
			}

			@Override
			public String getControlValue(CompositeEditor parent) {
				// Unchecked gives uncheckedValue as it stands, which may be null.
				return ((Button) parent.getEditorControl()).getSelection() ? checkedValue : uncheckedValue;
			}
		});
	}
}
