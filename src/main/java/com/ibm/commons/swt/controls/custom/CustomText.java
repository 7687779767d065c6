package com.ibm.commons.swt.controls.custom;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import com.ibm.commons.iloader.node.validators.IValidator;

/**
 * A Text with an id kept in its data.
 */
public class CustomText extends Text implements ICustomControl {

	private IValidator validator;

	public CustomText(Composite parent, int style, String id) {
		super(parent, style);
		setData(ID, id);
	}

	public String getCustomId() {
		return (String) getData(ID);
	}

	/**
	 * Refuses typing that the validator says can never become valid (null: accepts all).
	 */
	public void setValidator(IValidator validator) {
		if (this.validator == null && validator != null) {
			addVerifyListener(e -> {
				if (this.validator != null) {
					String current = getText();
					e.doit = this.validator.isBeingValid(current.substring(0, e.start) + e.text + current.substring(e.end));
				}
			});
		}
		this.validator = validator;
	}

	/** Makes the control as high as the given number of lines of text. */
	public void setRows(int rows) {
		Object ld = getLayoutData();
		if (ld instanceof org.eclipse.swt.layout.GridData) {
			org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(this);
			try {
				((org.eclipse.swt.layout.GridData) ld).heightHint = gc.getFontMetrics().getHeight() * rows;
			} finally {
				gc.dispose();
			}
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
