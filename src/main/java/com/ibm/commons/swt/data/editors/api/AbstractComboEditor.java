package com.ibm.commons.swt.data.editors.api;

import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.commons.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;

/**
 * A combo editor filled from a lookup (codes stored, labels shown).
 */
public abstract class AbstractComboEditor extends PropertyEditor {

	private static final String LOOKUP = "com.ibm.commons.swt.data.editors.lookup"; //$NON-NLS-1$

	/** Whether a value not in the lookup may be typed. */
	public boolean isEditable() {
		return false;
	}

	/** Whether the combo starts with an empty entry (no value). */
	public boolean isFirstBlankLine() {
		return false;
	}

	@Override
	public Control createControl(CompositeEditor parent) {
		return new Combo(parent, isEditable() ? SWT.DROP_DOWN | SWT.BORDER : SWT.DROP_DOWN | SWT.READ_ONLY);
	}

	public void setLookup(Control combo, ILookup lookup) {
		if (combo != null) {
			combo.setData(LOOKUP, lookup);
		}
	}

	/** Fills the combo with the labels of its lookup. */
	public void fillCombo(Control control) {
		Combo combo = (Combo) control;
		ILookup lookup = (ILookup) combo.getData(LOOKUP);
		combo.removeAll();
		if (isFirstBlankLine()) {
			combo.add(""); //$NON-NLS-1$
		}
		if (lookup != null) {
			for (int i = 0; i < lookup.size(); i++) {
				combo.add(StringUtil.getNonNullString(lookup.getLabel(i)));
			}
		}
	}

	/** Selects the entry whose code is value; an editable combo shows other values as typed. */
	public void setComboValue(Control control, String value) {
		Combo combo = (Combo) control;
		ILookup lookup = (ILookup) combo.getData(LOOKUP);
		int offset = isFirstBlankLine() ? 1 : 0;
		if (lookup != null) {
			for (int i = 0; i < lookup.size(); i++) {
				if (StringUtil.equals(lookup.getCode(i), value)) {
					combo.select(i + offset);
					return;
				}
			}
		}
		if (StringUtil.isEmpty(value) && offset == 1) {
			combo.select(0);
		} else {
			combo.setText(StringUtil.getNonNullString(value));
		}
	}

	@Override
	public void initControlValue(CompositeEditor parent, String value) {
		Control combo = parent.getEditorControl();
		fillCombo(combo);
		setComboValue(combo, value);
	}

	/** The code of the selected entry, or the typed text. */
	@Override
	public String getControlValue(CompositeEditor parent) {
		Combo combo = (Combo) parent.getEditorControl();
		ILookup lookup = (ILookup) combo.getData(LOOKUP);
		int index = combo.getSelectionIndex() - (isFirstBlankLine() ? 1 : 0);
		if (lookup != null && index >= 0 && index < lookup.size() && StringUtil.equals(combo.getText(), lookup.getLabel(index))) {
			return lookup.getCode(index);
		}
		if (lookup != null) {
			for (int i = 0; i < lookup.size(); i++) {
				if (StringUtil.equals(combo.getText(), lookup.getLabel(i))) {
					return lookup.getCode(i);
				}
			}
		}
		return combo.getText();
	}
}
