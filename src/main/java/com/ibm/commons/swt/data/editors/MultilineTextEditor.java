package com.ibm.commons.swt.data.editors;

import com.ibm.commons.swt.data.editors.api.AbstractTextEditor;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A text editor of several lines, with a dialog button (the subclass's dialog).
 */
public class MultilineTextEditor extends AbstractTextEditor {

	@Override
	public Control createControl(CompositeEditor parent) {
		return new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
	}

	@Override
	public boolean hasDialogButton(CompositeEditor parent) {
		return true;
	}
}
