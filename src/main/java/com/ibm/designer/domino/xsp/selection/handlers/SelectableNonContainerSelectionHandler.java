/*
 * Element handler for a part treated as a single unit: the caret never stops in it and its
 * children cannot be selected, while it reports itself as entered into.
 */
package com.ibm.designer.domino.xsp.selection.handlers;

import com.ibm.etools.xve.selection.handlers.ElementSelectionHandler;

import org.eclipse.gef.GraphicalEditPart;

public class SelectableNonContainerSelectionHandler extends ElementSelectionHandler {
	public SelectableNonContainerSelectionHandler(GraphicalEditPart part) {
		super(part);
	}

	public boolean acceptCaret() {
		return false;
	}
	
	public boolean canSelectChild() {
		return false;
	}

	public boolean isInto() {
		return true;
	}
}
