/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpart;

import org.w3c.dom.Node;

/** An edit-part model that stands for a DOM node. */
public interface NodeWrapper {

	Node getNode();
}
