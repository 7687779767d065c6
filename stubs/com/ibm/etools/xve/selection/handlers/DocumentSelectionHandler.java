/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection.handlers;

import org.eclipse.gef.GraphicalEditPart;

/** Selection of the document: it holds the caret, it is not selected as a node. */
public class DocumentSelectionHandler extends ElementSelectionHandler {

	public DocumentSelectionHandler(GraphicalEditPart part) {
		super(part);
	}

	public boolean acceptNodeSelection() {
		return false;
	}
}
