/*
 * Adds to the selectable container, whose node selection is limited to a thin band inside its
 * border, acceptance of the caret and selection of its children.
 */
package com.ibm.designer.domino.xsp.selection.handlers;

import org.eclipse.gef.GraphicalEditPart;

public class SelectableCaretContainerSelectionHandler extends SelectableContainerSelectionHandler {

	public SelectableCaretContainerSelectionHandler(GraphicalEditPart part) {
		super(part);
	}

	public boolean acceptCaret() {
		return true;
	}

	public boolean canSelectChild() {
		return true;
	}
}
