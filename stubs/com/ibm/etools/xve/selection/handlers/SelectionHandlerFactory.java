/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection.handlers;

import org.eclipse.gef.GraphicalEditPart;

public interface SelectionHandlerFactory {

	SelectionHandler createSelectionHandler(GraphicalEditPart part);

	HighlightHandler createHighlightHandler(GraphicalEditPart part);
}
