/*
 * Binds a text field to an attribute; its text editor makes a single-line field, or a wrapping
 * multi-line one when rows exceeds 1. Rows are read only when the control is made, and the
 * validator goes both to the binding and to the text editor.
 */
package com.ibm.commons.swt.data.controls;

import com.ibm.commons.iloader.node.validators.IValidator;
import com.ibm.commons.swt.data.editors.api.AbstractTextEditor;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A text field bound to an attribute of the data node (several lines when rows are set).
 */
public class DCCompositeText extends DCCompositeEditor {

	private int rows = 1;
	private final int textStyle;

	private class TextEditor extends AbstractTextEditor {
		@Override
		public Control createControl(CompositeEditor parent) {
			// One row or fewer uses the superclass field, made read-only by setEditable when the
			// style has SWT.READ_ONLY.
			if (rows <= 1) {
				Text text = (Text) super.createControl(parent);
				text.setEditable((textStyle & SWT.READ_ONLY) == 0);
				return text;
			}
			// Only the SWT.READ_ONLY bit of the given style is kept for the multi-line field.
			Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | (textStyle & SWT.READ_ONLY));
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			// The height is the line height times rows: 15-pixel lines with rows 4 give 60 pixels.
			gd.heightHint = text.getLineHeight() * rows;
			text.setLayoutData(gd);
			return text;
		}
	}

	private final TextEditor editor = new TextEditor();

	public DCCompositeText(Composite parent, int style) {
		super(parent, SWT.NONE);
		this.textStyle = style;
		setPropertyEditor(editor);
	}

	public DCCompositeText(Composite parent, int style, String id) {
		this(parent, style);
		setId(id);
	}

	/**
	 * The editor's copy of the validator sits beside the one the superclass uses to refuse writing
	 * a value.
	 */
	@Override
	public void setValidator(IValidator validator) {
		super.setValidator(validator);
		editor.setValidator(validator);
	}

	/** Makes the text field that many characters wide. */
	public void setCols(int cols) {
		DCUtils.setWidthInChars(getEditorControl(), cols);
	}

	/** Shows that many lines. */
	public void setRows(int rows) {
		this.rows = rows;
		// Rows is read only in createControl, so after a change the editor is set again and the
		// value shown anew.
		setPropertyEditor(editor);
		updateControls();
	}
}
