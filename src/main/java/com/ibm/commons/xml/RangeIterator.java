package com.ibm.commons.xml;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;

/**
 * Walks, in document order, the nodes that a DOM range touches: from the node at its start boundary
 * to the node at its end boundary. An element whose start lies inside the range is visited even
 * when its end lies outside (callers drop such partly covered containers).
 */
public class RangeIterator implements Iterator<Node> {

	private Node next;
	private final Node last;

	public RangeIterator(Range range) {
		Node first = startNode(range.getStartContainer(), range.getStartOffset());
		last = endNode(range.getEndContainer(), range.getEndOffset());
		// No node is visited when either boundary has no node (a start past the end of the
		// document, an end before its beginning) or when the end node comes before the start node.
		next = first != null && last != null && !before(last, first) ? first : null;
	}

	public boolean hasNext() {
		return next != null;
	}

	public Node next() {
		if (next == null) {
			throw new NoSuchElementException();
		}
		Node n = next;
		// Compared by identity: the walk ends right after last is returned.
		next = n == last ? null : following(n);
		return n;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	private static Node startNode(Node container, int offset) {
		if (container.getNodeType() == Node.TEXT_NODE || container.getNodeType() == Node.CDATA_SECTION_NODE
				|| container.getNodeType() == Node.COMMENT_NODE) {
			return container;
		}
		// The offset counts children, so offset 0 starts at the first child; item gives null when
		// the offset equals the child count.
		Node child = container.getChildNodes().item(offset);
		if (child != null) {
			return child;
		}
		// past the last child: the node after the container's content
		Node last = container.getLastChild();
		// An empty container gives the node after the container itself.
		return last != null ? followingSkipping(last) : followingSkipping(container);
	}

	private static Node endNode(Node container, int offset) {
		if (container.getNodeType() == Node.TEXT_NODE || container.getNodeType() == Node.CDATA_SECTION_NODE
				|| container.getNodeType() == Node.COMMENT_NODE) {
			return container;
		}
		// Offset 0 ends the range before any child, so the last node touched is the one before the
		// container: its previous sibling's deepest last descendant, or its parent.
		if (offset == 0) {
			return preceding(container);
		}
		Node child = container.getChildNodes().item(offset - 1);
		// The end falls after the child's whole subtree, so its deepest last descendant is the
		// last node visited.
		while (child != null && child.getLastChild() != null) {
			child = child.getLastChild();
		}
		return child;
	}

	// next node in document order (pre-order)
	private static Node following(Node n) {
		if (n.getFirstChild() != null) {
			return n.getFirstChild();
		}
		return followingSkipping(n);
	}

	// next node in document order that is not inside n
	private static Node followingSkipping(Node n) {
		while (n != null) {
			if (n.getNextSibling() != null) {
				return n.getNextSibling();
			}
			n = n.getParentNode();
		}
		return null;
	}

	private static Node preceding(Node n) {
		Node prev = n.getPreviousSibling();
		if (prev == null) {
			return n.getParentNode();
		}
		while (prev.getLastChild() != null) {
			prev = prev.getLastChild();
		}
		return prev;
	}

	private static boolean before(Node a, Node b) {
		// Walks forward from a, possibly to the end of the document; a == b gives false.
		for (Node n = a; n != null; n = following(n)) {
			if (n == b) {
				return a != b;
			}
		}
		return false;
	}
}
