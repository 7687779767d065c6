/*
 * Creates a single-line, bordered Text control for a property editor. Each edit is filtered
 * through the validator's isBeingValid, so keystrokes that would produce text which can never
 * become valid are dropped. Values set through initControlValue bypass that filter.
 */
package com.ibm.commons.swt.data.editors.api;

import com.ibm.commons.iloader.node.validators.IValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A text field editor; typing that its validator says can never become valid is refused.
 */
public abstract class AbstractTextEditor extends PropertyEditor {

	private IValidator validator;
	private int cols;
	private boolean settingValue;

	protected AbstractTextEditor() {
	}

	protected AbstractTextEditor(IValidator validator) {
		this.validator = validator;
	}

	/** The width of the text field in characters (0: as wide as the layout makes it). */
	public void setCols(int cols) {
		this.cols = cols;
	}

	public IValidator getValidator() {
		return validator;
	}

	public void setValidator(IValidator validator) {
		this.validator = validator;
	}

	@Override
	public Control createControl(CompositeEditor parent) {
		final Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		if (cols > 0) {
			org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(text);
			// Example: an average character width of 7 pixels with cols 20 gives a width hint of
			// 140 pixels.
			int width = (int) (gc.getFontMetrics().getAverageCharacterWidth() * cols);
			gc.dispose();
			text.setLayoutData(new org.eclipse.swt.layout.GridData(width, SWT.DEFAULT));
		}
		text.addVerifyListener(e -> {
			if (validator != null && !settingValue) {
				String current = text.getText();
				// The validator sees the text as it would be after the edit: the current text with
				// the range start..end replaced by the typed text.
				String next = current.substring(0, e.start) + e.text + current.substring(e.end);
				e.doit = validator.isBeingValid(next);
			}
		});
		return text;
	}

	@Override
	public void initControlValue(CompositeEditor parent, String value) {
		// Turns the verify filter off during setText, so a stored value shows even when it would
		// fail as typing; finally turns it back on even if setText throws.
		settingValue = true;
		try {
			((Text) parent.getEditorControl()).setText(value != null ? value : ""); //$NON-NLS-1$
		} finally {
			settingValue = false;
		}
	}

	@Override
	public String getControlValue(CompositeEditor parent) {
		return ((Text) parent.getEditorControl()).getText();
	}
}
