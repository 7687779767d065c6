/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.selection;

import org.eclipse.gef.EditPart;

import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.EditPartRange;

public class EditPartRangeImpl implements EditPartRange {

	private final EditPartLocation start;
	private final EditPartLocation end;

	public EditPartRangeImpl(EditPartLocation start, EditPartLocation end) {
		this.start = start;
		this.end = end;
	}

	public EditPartLocation getStart() {
		return start;
	}

	public EditPartLocation getEnd() {
		return end;
	}

	public EditPart getStartEditPart() {
		return start.editPart;
	}

	public EditPart getEndEditPart() {
		return end.editPart;
	}

	public int getStartOffset() {
		return start.offset;
	}

	public boolean isForward() {
		return EditPartSelectionUtil.isForward(start, end);
	}
}
