/*
 * Selection handler for a container that reports itself selectable and lets its children be
 * selected, but never takes node selection, whether asked directly or through a mouse query.
 */
package com.ibm.designer.domino.xsp.selection.handlers;

import com.ibm.etools.xve.selection.handlers.ElementSelectionHandler;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalEditPart;

public class NonSelectableContainerSelectionHandler extends ElementSelectionHandler {

	public NonSelectableContainerSelectionHandler(GraphicalEditPart part) {
		super(part);
	}

	protected boolean canSelect() {
		return true;
	}
	
	public boolean canSelectChild() {
		return true;
	}

	public boolean acceptNodeSelection() {
		return false;
	}
	
	public boolean queryNodeSelection(Point relativeMouse) {
		return false;
	}
}
