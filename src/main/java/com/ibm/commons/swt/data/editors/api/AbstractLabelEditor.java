package com.ibm.commons.swt.data.editors.api;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Control;

/**
 * A read-only label editor: the value changes only through the editor's dialog.
 */
public abstract class AbstractLabelEditor extends PropertyEditor {

	@Override
	public Control createControl(CompositeEditor parent) {
		return new CLabel(parent, SWT.LEFT);
	}

	@Override
	public void initControlValue(CompositeEditor parent, String value) {
		CLabel label = (CLabel) parent.getEditorControl();
		label.setText(value != null ? value : ""); //$NON-NLS-1$
	}

	@Override
	public String getControlValue(CompositeEditor parent) {
		// the label may show a display form: the value is the one the editor holds
		return parent.getValue();
	}

	@Override
	public boolean hasDialogButton(CompositeEditor parent) {
		return true;
	}
}
