/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection.handlers;

import org.eclipse.gef.GraphicalEditPart;
import org.w3c.dom.Node;

import com.ibm.etools.xve.viewer.ViewerUtil;

/** Document parts get a document handler, others an element handler. */
public class DefaultSelectionHandlerFactory implements SelectionHandlerFactory {

	public SelectionHandler createSelectionHandler(GraphicalEditPart part) {
		Node n = ViewerUtil.getNode(part);
		return n != null && n.getNodeType() == Node.DOCUMENT_NODE ? new DocumentSelectionHandler(part) : new ElementSelectionHandler(part);
	}

	public HighlightHandler createHighlightHandler(GraphicalEditPart part) {
		return new ElementHighlightHandler(part);
	}
}
