/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.tools;

import org.eclipse.gef.EditPart;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewer;

/** Drag that starts on an element: selects the element, then extends a range as it moves. */
public class ElementDragTracker extends SelectionDragTracker {

	public ElementDragTracker(EditPart source) {
		super(source);
	}

	/** The element clicked is the design's DOM selection too, set before the viewer tells its listeners. */
	@Override
	protected void performSelection() {
		Node node = (Node) getSourceEditPart().getModel();
		if (getCurrentViewer() instanceof XVEGraphicalViewer && node.getOwnerDocument() instanceof DocumentRange) {
			Range range = ((DocumentRange) node.getOwnerDocument()).createRange();
			range.selectNode(node);
			((XVEGraphicalViewer) getCurrentViewer()).getSelectionMediator().setRange(range);
		}
		super.performSelection();
	}
}
