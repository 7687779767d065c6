/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection;

import org.eclipse.gef.EditPart;

/** A range of the design view between two edit-part locations. */
public interface EditPartRange {

	EditPartLocation getStart();

	EditPartLocation getEnd();

	EditPart getStartEditPart();

	EditPart getEndEditPart();

	int getStartOffset();

	/** True when the end was set after the start (the selection was made forward). */
	boolean isForward();
}
