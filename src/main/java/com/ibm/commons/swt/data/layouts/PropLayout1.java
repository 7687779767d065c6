package com.ibm.commons.swt.data.layouts;

import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.commons.swt.data.controls.DCComboBox;
import com.ibm.commons.swt.data.controls.DCCompositeCheckbox;
import com.ibm.commons.swt.data.controls.DCCompositeCombo;
import com.ibm.commons.swt.data.controls.DCCompositeEditor;
import com.ibm.commons.swt.data.controls.DCCompositeText;
import com.ibm.commons.swt.data.controls.DCText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * A property panel of label / control rows whose controls edit attributes of the data node;
 * the "Computed" variants also offer the script dialog for a computed value.
 */
public class PropLayout1 extends PropLayout {

	public PropLayout1(Composite parent, int style) {
		super(parent, style);
	}

	/** No controls by default: subclasses add theirs. */
	@Override
	protected void createContents(Composite parent) {
	}

	/**
	 * Common setup of composite editors: layout data, then whether the value may be computed, then
	 * the attribute name last.
	 */
	private <T extends DCCompositeEditor> T bind(T editor, String attrName, GridData gd, boolean computable) {
		// Without gd, the control fills getNumChildColumns columns and grabs extra width.
		editor.setLayoutData(gd != null ? gd : createControlGDFill(getNumChildColumns()));
		editor.setIsComputable(computable);
		editor.setAttributeName(attrName);
		return editor;
	}

	private DCText bindText(DCText text, String attrName, GridData gd) {
		text.setLayoutData(gd != null ? gd : createControlGDFill(getNumChildColumns()));
		text.setAttributeName(attrName);
		return text;
	}

	/** A text field bound to the attribute (no computed value). */
	public DCText createDCText(String attrName, GridData gd) {
		return bindText(new DCText(getCurrentParent(), SWT.BORDER | SWT.SINGLE), attrName, gd);
	}

	public DCText createMultiLineText(String attrName, GridData gd, int rows) {
		DCText text = bindText(new DCText(getCurrentParent(), SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL), attrName, gd);
		// The height comes from the font's line height, so 4 rows of 15-pixel lines ask for 60
		// pixels. This replaces any heightHint of the given gd and changes that gd object itself.
		if (text.getLayoutData() instanceof GridData) {
			((GridData) text.getLayoutData()).heightHint = text.getLineHeight() * rows;
		}
		return text;
	}

	public DCComboBox createCombo(String attrName, ILookup lookup, GridData gd, boolean editable) {
		return createCombo(attrName, lookup, gd, editable, SWT.NONE);
	}

	/** A combo bound to the attribute, filled from the lookup. */
	public DCComboBox createCombo(String attrName, ILookup lookup, GridData gd, boolean editable, int style) {
		// Read-only unless editable. SWT.NONE adds no bit, so the given style is kept as is.
		DCComboBox combo = new DCComboBox(getCurrentParent(), style | SWT.DROP_DOWN | (editable ? SWT.NONE : SWT.READ_ONLY), null);
		combo.setEditableLabels(editable);
		combo.setLookup(lookup);
		combo.setLayoutData(gd != null ? gd : createControlGDFill(getNumChildColumns()));
		combo.setAttributeName(attrName);
		return combo;
	}

	/** The description of the attribute, for the tool tip of its label. */
	public String getLabelToolTipText(String attrName) {
		// Needs the panel's data node. Returns null for a name the node has no member for.
		IMember member = getDataNode().getMember(attrName);
		return member != null ? member.getDescription() : null;
	}

	public DCCompositeText createDCTextComputed(String attrName, GridData gd) {
		return createDCTextComputed(attrName, gd, SWT.BORDER);
	}

	public DCCompositeText createDCTextComputed(String attrName, GridData gd, int style) {
		return bind(new DCCompositeText(getCurrentParent(), style), attrName, gd, true);
	}

	public DCCompositeText createDCTextComputed(String attrName, GridData gd, int style, String id) {
		return bind(new DCCompositeText(getCurrentParent(), style, id), attrName, gd, true);
	}

	public DCCompositeText createMultiLineTextComputed(String attrName, GridData gd, int rows) {
		// Always bordered. The height comes from the rows set on the composite text, not from a
		// height hint.
		DCCompositeText text = createDCTextComputed(attrName, gd, SWT.BORDER);
		text.setRows(rows);
		return text;
	}

	/**
	 * @param isLabel whether the combo starts with an empty entry
	 * @param isEdit whether other values than the lookup's may be typed
	 */
	public DCCompositeCombo createComboComputed(String attrName, ILookup lookup, GridData gd, boolean isLabel, boolean isEdit) {
		DCCompositeCombo combo = new DCCompositeCombo(getCurrentParent(), SWT.NONE, isLabel, isEdit, null);
		combo.setLookup(lookup);
		return bind(combo, attrName, gd, true);
	}

	public DCCompositeCheckbox createDCCheckboxComputed(String attrName, String checkedValue, String label, GridData gd) {
		// Only a checked value is given; the unchecked value is null.
		return bind(new DCCompositeCheckbox(getCurrentParent(), SWT.NONE, checkedValue, null, label), attrName, gd, true);
	}

	public DCCompositeCheckbox createDCCheckBox(String attrName, String checkedValue, String uncheckedValue, String label, GridData gd) {
		// Not computable, and both the checked and unchecked values are given explicitly.
		return bind(new DCCompositeCheckbox(getCurrentParent(), SWT.NONE, checkedValue, uncheckedValue, label), attrName, gd, false);
	}
}
