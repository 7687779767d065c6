/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpart;

import org.eclipse.gef.GraphicalEditPart;
import org.w3c.dom.Node;

/** An edit part that shows a DOM node. */
public interface NodeEditPart extends GraphicalEditPart {

	Node getNode();
}
