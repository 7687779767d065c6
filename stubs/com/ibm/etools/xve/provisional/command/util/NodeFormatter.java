/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.provisional.command.util;

import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;

/**
 * Formats inserted nodes: a new block element on its own line gets a line break before it. The
 * range (the selection after the insertion) stays valid.
 */
public class NodeFormatter {

	public void formatNode(Node node, Range range) {
		Node parent = node.getParentNode();
		if (parent == null || node.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		Node prev = node.getPreviousSibling();
		if (prev == null || prev.getNodeType() != Node.TEXT_NODE || !prev.getNodeValue().endsWith("\n")) { //$NON-NLS-1$
			parent.insertBefore(node.getOwnerDocument().createTextNode("\n"), node); //$NON-NLS-1$
		}
	}

	public void formatNodes(Node[] nodes, Range range) {
		for (Node n : nodes) {
			formatNode(n, range);
		}
	}
}
