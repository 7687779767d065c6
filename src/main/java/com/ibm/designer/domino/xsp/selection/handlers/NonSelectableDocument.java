/*
 * Makes a document part inert for selection and caret movement: it cannot be selected, accepts no
 * caret and reports itself invisible. Every caret search hook returns null and both offset steps
 * return -1 for any offset, so searches find no location within this part.
 */
package com.ibm.designer.domino.xsp.selection.handlers;

import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.handlers.CaretSearch;
import com.ibm.etools.xve.selection.handlers.DocumentSelectionHandler;

import org.eclipse.gef.GraphicalEditPart;

public class NonSelectableDocument extends DocumentSelectionHandler {

	public NonSelectableDocument(GraphicalEditPart part) {
		super(part);
	}
	
	public boolean canSelect() {
		return false;
	}

	protected int getNextOffset(CaretSearch search, int offset) {
		return -1;
	}

	protected int getPrevOffset(CaretSearch search, int offset) {
		return -1;
	}

	protected EditPartLocation searchForward(CaretSearch search) {
		return null;
	}

	protected EditPartLocation searchLineAbove(CaretSearch search) {
		return null;
	}

	protected EditPartLocation searchLineBelow(CaretSearch search) {
		return null;
	}
	
	public boolean acceptCaret() {
		return false;
	}

	protected EditPartLocation searchBackward(CaretSearch search) {
		return null;
	}

	public boolean isVisible() {
		return false;
	}
}
