/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

/** A selection of DOM nodes or a DOM range (the adapter key of an editor's selection mediator). */
public interface XMLNodeSelectionMediator {

	Range getRange();

	NodeList getNodeList();

	Node getFocusedNode();
}
