/*
 * Binds a lookup combo to an attribute through a combo editor whose blank first line and
 * editability are fixed at construction, refilling the combo from the current lookup each time a
 * value is shown.
 */
package com.ibm.commons.swt.data.controls;

import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.commons.swt.data.editors.api.AbstractComboEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A combo bound to an attribute of the data node, filled from a lookup.
 */
public class DCCompositeCombo extends DCCompositeEditor {

	private final boolean editable;
	private final boolean firstBlankLine;
	private ILookup lookup;

	private final AbstractComboEditor editor = new AbstractComboEditor() {
		@Override
		public boolean isEditable() {
			return editable;
		}

		@Override
		public boolean isFirstBlankLine() {
			return firstBlankLine;
		}

		@Override
		public void initControlValue(com.ibm.commons.swt.data.editors.api.CompositeEditor parent, String value) {
			// The lookup goes into the combo before the value, so the value is matched against the
			// latest entries; setLookup below only stores the lookup and shows the value again.
			setLookup(parent.getEditorControl(), lookup);
			super.initControlValue(parent, value);
		}
	};

	public DCCompositeCombo(Composite parent, int style) {
		// Defaults to a blank first line, an editable combo and no id.
		this(parent, style, true, null);
	}

	/**
	 * @param firstBlankLine whether the first entry is empty (no value)
	 */
	public DCCompositeCombo(Composite parent, int style, boolean firstBlankLine, String id) {
		// Without the SWT.READ_ONLY bit in the style the combo is editable.
		this(parent, style, firstBlankLine, (style & SWT.READ_ONLY) == 0, id);
	}

	public DCCompositeCombo(Composite parent, int style, boolean firstBlankLine, boolean editable, String id) {
		// The given style decides only editability; the composite itself is always made with
		// SWT.NONE.
		super(parent, SWT.NONE);
		this.firstBlankLine = firstBlankLine;
		this.editable = editable;
		setId(id);
		setPropertyEditor(editor);
	}

	public void setLookup(ILookup lookup) {
		this.lookup = lookup;
		updateControls();
	}
}
