/*
 * Element handler that takes node selection but never the caret. getNextLocation checks
 * acceptCaret first, so a caret search through this part returns null; a subclass that overrides
 * acceptCaret to return true gets the inherited search back.
 */
package com.ibm.designer.domino.xsp.selection.handlers;

import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.handlers.CaretSearch;
import com.ibm.etools.xve.selection.handlers.ElementSelectionHandler;

import org.eclipse.gef.GraphicalEditPart;

public class SelectableNoCaretContainerSelectionHandler extends ElementSelectionHandler {

	public SelectableNoCaretContainerSelectionHandler(GraphicalEditPart part) {
		super(part);
	}

	public boolean acceptNodeSelection() {
		return true;
	}

	public boolean acceptCaret() {
		return false;
	}

	public EditPartLocation getNextLocation(CaretSearch search) {
		if(!acceptCaret())
			return null;

		return super.getNextLocation(search);
	}

}
