/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** A list of selected DOM nodes. */
public class XMLNodeList implements NodeList {

	private final List<Node> nodes = new ArrayList<Node>();

	public void appendNode(Node node) {
		nodes.add(node);
	}

	public int getLength() {
		return nodes.size();
	}

	public Node item(int index) {
		return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
	}
}
