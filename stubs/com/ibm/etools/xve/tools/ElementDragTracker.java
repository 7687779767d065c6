/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.tools;

import org.eclipse.gef.EditPart;
import org.w3c.dom.Node;

import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewer;
import com.ibm.etools.xve.selection.XMLNodeList;

/** Drag that starts on an element: selects the element, then extends a range as it moves. */
public class ElementDragTracker extends SelectionDragTracker {

	public ElementDragTracker(EditPart source) {
		super(source);
	}

	/** The element clicked is the design's DOM selection too (its node list), set before the viewer tells its listeners. */
	@Override
	protected void performSelection() {
		if (getCurrentViewer() instanceof XVEGraphicalViewer) {
			XMLNodeList nodes = new XMLNodeList();
			nodes.appendNode((Node) getSourceEditPart().getModel());
			((XVEGraphicalViewer) getCurrentViewer()).getSelectionMediator().setNodeList(nodes);
		}
		super.performSelection();
	}
}
