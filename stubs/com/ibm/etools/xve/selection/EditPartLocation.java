/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection;

import org.eclipse.gef.EditPart;

/** A caret position in the design view: an edit part and an offset in it (-1: the part itself). */
public class EditPartLocation {

	public EditPart editPart;
	public int offset;

	public EditPartLocation(EditPart editPart, int offset) {
		this.editPart = editPart;
		this.offset = offset;
	}
}
