package com.ibm.commons.swt.controls;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.commons.util.StringUtil;

/**
 * A list showing the labels of a lookup, whose value is the code of the entry selected.
 */
public class LookupList extends List {

	private ILookup lookup;
	private boolean firstBlankLine = true;

	public LookupList(Composite parent, int style, String id) {
		super(parent, style);
		setData("id", id); //$NON-NLS-1$
	}

	@Override
	protected void checkSubclass() {
	}

	/** Makes the list as high as the given number of entries (in a grid layout). */
	public void setRows(int rows) {
		// Existing GridData is reused; otherwise a new fill-horizontal GridData replaces any other
		// layout data.
		GridData gd = getLayoutData() instanceof GridData ? (GridData) getLayoutData() : new GridData(GridData.FILL_HORIZONTAL);
		// E.g. 5 rows of 18-pixel items give a height hint of 90.
		gd.heightHint = getItemHeight() * rows;
		setLayoutData(gd);
	}

	/** Whether a blank entry (no value) comes first. */
	public void setFirstBlankLine(boolean firstBlankLine) {
		this.firstBlankLine = firstBlankLine;
		fill();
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

	/** Selects the entry of that code (none when no entry has it). */
	public void setValue(String code) {
		// Item index = lookup index + offset, e.g. entry 0 is item 1 when the blank line is there.
		int offset = firstBlankLine ? 1 : 0;
		if (lookup != null) {
			for (int i = 0; i < lookup.size(); i++) {
				if (StringUtil.equals(lookup.getCode(i), code)) {
					setSelection(i + offset);
					return;
				}
			}
		}
		// An unknown or null code selects the blank line, or nothing when there is none.
		if (offset == 1) {
			setSelection(0);
		} else {
			deselectAll();
		}
	}

	/** The code of the selected entry, or null. */
	public String getValue() {
		// No selection (-1) or the blank line gives a negative index and so null.
		int index = getSelectionIndex() - (firstBlankLine ? 1 : 0);
		return lookup != null && index >= 0 && index < lookup.size() ? lookup.getCode(index) : null;
	}
}
