/*
 * Selection handler that refuses the caret and node selection on its own part but lets selection
 * pass to its children, and reports itself as inline, not block, and entered into.
 */
package com.ibm.designer.domino.xsp.selection.handlers;

import com.ibm.etools.xve.selection.handlers.ElementSelectionHandler;

import org.eclipse.gef.GraphicalEditPart;

public class CcEmbeddedNodeSelectionHandler extends ElementSelectionHandler {

	public CcEmbeddedNodeSelectionHandler(GraphicalEditPart part) {
		super(part);
	}

	public boolean acceptCaret() {
		return false;
	}

	public boolean canSelectChild() {
		return true;
	}

	public boolean acceptNodeSelection() {
		return false;
	}

	public boolean isInto() {
		return true;
	}

	public boolean isInline() {
		return true;
	}
	
	public boolean isBlock() {
		return false;
	}
}
