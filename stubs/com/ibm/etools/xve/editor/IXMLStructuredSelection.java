/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

/** The selection of a visual editor as DOM: a range or a list of nodes. */
public interface IXMLStructuredSelection extends IStructuredSelection {

	Range getRange();

	NodeList getNodeList();

	Node getFocusedNode();
}
