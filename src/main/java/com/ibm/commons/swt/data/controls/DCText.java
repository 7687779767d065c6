package com.ibm.commons.swt.data.controls;

import com.ibm.commons.iloader.node.validators.IValidator;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field bound to an attribute of the data node of its parents. Each change is checked
 * (validate) and written; a refused change puts the prior value back (resetTextToPriorValue).
 */
public class DCText extends Text {

	private final DataBinding binding;
	private IValidator validator;
	private boolean showing;

	public DCText(Composite parent, int style) {
		super(parent, style);
		binding = new DataBinding(this, value -> {
			showing = true;
			try {
				setText(value != null ? value : ""); //$NON-NLS-1$
			} finally {
				showing = false;
			}
		});
		addModifyListener(e -> {
			if (!showing && binding.getAttributeName() != null) {
				if (!validate() || !binding.write(getText(), null)) {
					resetTextToPriorValue(getText());
				}
			}
		});
	}

	@Override
	protected void checkSubclass() {
	}

	public void setAttributeName(String attributeName) {
		binding.setAttributeName(attributeName);
	}

	public IValidator getValidator() {
		return validator;
	}

	public void setValidator(IValidator validator) {
		this.validator = validator;
	}

	/** Whether the text is valid (by the validator). */
	protected boolean validate() {
		return validator == null || validator.isValid(getText(), new com.ibm.commons.iloader.node.validators.support.Messages());
	}

	/** A refused change: the attribute's value is shown again. */
	protected void resetTextToPriorValue(String update) {
		binding.update();
	}

	/** Makes the field that many characters wide. */
	public void setCols(int cols) {
		DCUtils.setWidthInChars(this, cols);
	}
}
