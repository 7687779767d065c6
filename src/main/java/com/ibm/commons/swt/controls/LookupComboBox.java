package com.ibm.commons.swt.controls;

import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.commons.util.StringUtil;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A combo showing the labels of a lookup, whose value is the code of the entry chosen.
 */
public class LookupComboBox extends Combo {

	private ILookup lookup;
	/**
	 * When true, item 0 is a blank entry standing for no value.
	 */
	private boolean firstBlankLine = true;
	private boolean editableLabels = true;

	public LookupComboBox(Composite parent, int style, String id) {
		super(parent, style);
		setData("id", id); //$NON-NLS-1$
	}

	@Override
	protected void checkSubclass() {
	}

	public void setFirstBlankLine(boolean firstBlankLine) {
		this.firstBlankLine = firstBlankLine;
		fill();
	}

	/** Whether a typed text that is no label is kept as the value. */
	public void setEditableLabels(boolean editableLabels) {
		this.editableLabels = editableLabels;
	}

	public void setLookup(ILookup lookup) {
		this.lookup = lookup;
		fill();
	}

	private void fill() {
		// The value is read before clearing and chosen again after, so refilling keeps the
		// selection by code.
		String value = getValue();
		removeAll();
		if (firstBlankLine) {
			add(""); //$NON-NLS-1$
		}
		if (lookup != null) {
			for (int i = 0; i < lookup.size(); i++) {
				// Null labels are shown as empty entries.
				add(StringUtil.getNonNullString(lookup.getLabel(i)));
			}
		}
		setValue(value);
	}

	/** Selects the entry of that code. */
	public void setValue(String code) {
		// Item index = lookup index + offset, e.g. entry 2 is item 3 when the blank line is there.
		int offset = firstBlankLine ? 1 : 0;
		if (lookup != null) {
			for (int i = 0; i < lookup.size(); i++) {
				if (StringUtil.equals(lookup.getCode(i), code)) {
					select(i + offset);
					return;
				}
			}
		}
		// An unknown or null code is kept as text when labels are editable; otherwise the blank
		// line is chosen, or nothing.
		if (editableLabels && code != null) {
			setText(code);
		} else if (offset == 1) {
			select(0);
		} else {
			deselectAll();
		}
	}

	/** The code of the selected entry (the typed text when labels are editable, else null). */
	public String getValue() {
		// No selection (-1) or the blank line gives a negative index.
		int index = getSelectionIndex() - (firstBlankLine ? 1 : 0);
		if (lookup != null && index >= 0 && index < lookup.size()) {
			return lookup.getCode(index);
		}
		String text = getText();
		// Empty text gives null, so the value then means none.
		return editableLabels && text.length() > 0 ? text : null;
	}
}
