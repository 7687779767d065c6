package com.ibm.jse.util.xml;

import org.w3c.dom.Node;

/**
 * Stand-in for the XML utility library's searchable DOM node (a wrapper of a parsed document).
 * Called members only: the wrapper over a node.
 */
public class SearchableNode {

	private final Node node;

	public SearchableNode(Node node) {
		this.node = node;
	}
}
