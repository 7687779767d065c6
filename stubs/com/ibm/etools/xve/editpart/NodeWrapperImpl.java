/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpart;

import org.w3c.dom.Node;

public class NodeWrapperImpl implements NodeWrapper {

	private final Node node;

	public NodeWrapperImpl(Node node) {
		this.node = node;
	}

	public Node getNode() {
		return node;
	}
}
