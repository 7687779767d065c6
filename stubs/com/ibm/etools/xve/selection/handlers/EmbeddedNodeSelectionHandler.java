/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection.handlers;

import org.eclipse.gef.GraphicalEditPart;

/** Selection of a node inside an embedded document: it can be selected, not edited. */
public class EmbeddedNodeSelectionHandler extends ElementSelectionHandler {

	public EmbeddedNodeSelectionHandler(GraphicalEditPart part) {
		super(part);
	}

	public boolean acceptCaret() {
		return false;
	}
}
