/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer;

import org.eclipse.gef.GraphicalEditPart;
import org.w3c.dom.Node;

/** An edit part of the design view that shows a DOM node. */
public interface XMLNodeEditPart extends GraphicalEditPart {

	Node getNode();
}
