/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.selection;

import org.w3c.dom.Node;

/** A position in the DOM: a node and an offset in it. */
public class NodeLocation {

	public Node node;
	public int offset;

	public NodeLocation() {
	}

	public NodeLocation(Node node, int offset) {
		this.node = node;
		this.offset = offset;
	}

	public NodeLocation(NodeLocation other) {
		this(other.node, other.offset);
	}
}
