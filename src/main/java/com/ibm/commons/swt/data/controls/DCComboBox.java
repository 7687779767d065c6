/*
 * Shows the bound attribute's value in a lookup combo and writes the chosen code back through a
 * data binding whenever the combo is modified, once an attribute name is set.
 */
package com.ibm.commons.swt.data.controls;

import com.ibm.commons.swt.controls.LookupComboBox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A lookup combo bound to an attribute of the data node of its parents.
 */
public class DCComboBox extends LookupComboBox {

	private final DataBinding binding;
	/**
	 * True only while a value from the binding is being shown, so the Modify events raised by
	 * showing it are not written back as edits.
	 */
	private boolean showing;

	public DCComboBox(Composite parent, int style, String id) {
		super(parent, style, id);
		binding = new DataBinding(this, value -> {
			showing = true;
			try {
				setValue(value);
			} finally {
				showing = false;
			}
		});
		addListener(SWT.Modify, e -> {
			if (!showing && binding.getAttributeName() != null) {
				binding.write(getValue(), null);
			}
		});
	}

	public void setId(String id) {
		setData("id", id); //$NON-NLS-1$
	}

	public void setAttributeName(String attributeName) {
		binding.setAttributeName(attributeName);
	}
}
