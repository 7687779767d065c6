/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpart;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The edit part of a document: the root of what the design view shows. */
public class DocumentEditPart extends XVENodeEditPart {

	public Node getNode() {
		Object model = getModel();
		if (model instanceof ModelWrapper) {
			return ((ModelWrapper) model).getDocument();
		}
		return super.getNode();
	}

	public NodeList getChildNodes() {
		return getNode().getChildNodes();
	}
}
