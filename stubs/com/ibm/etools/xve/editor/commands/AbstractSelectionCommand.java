/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor.commands;

import org.eclipse.core.runtime.IAdaptable;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

import com.ibm.etools.xve.command.XVECommand;
import com.ibm.etools.xve.selection.XMLNodeList;
import com.ibm.etools.xve.selection.XMLSelectionMediator;

/**
 * A command on the editor's selected range: it reads the range from the selection mediator of its
 * context and writes the range that results back to it.
 */
public abstract class AbstractSelectionCommand extends XVECommand {

	private Range range;
	private NodeList nodeList;

	public AbstractSelectionCommand(String label) {
		super(label);
	}

	protected XMLSelectionMediator getSelectionMediator() {
		IAdaptable c = getCommandContext();
		return c != null ? (XMLSelectionMediator) c.getAdapter(XMLSelectionMediator.class) : null;
	}

	public Range getRange() {
		if (range == null) {
			XMLSelectionMediator m = getSelectionMediator();
			range = m != null ? m.getRange() : null;
		}
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	@Override
	protected void postExecute() {
		XMLSelectionMediator m = getSelectionMediator();
		if (m != null && range != null) {
			m.setRange(range);
		}
	}

	/** The document of the selected range, else of the first selected node. */
	protected Document getDocument() {
		Range r = getRange();
		NodeList nodes = r == null ? getNodeList() : null;
		if (r == null && (nodes == null || nodes.getLength() == 0)) {
			return null;
		}
		Node n = r != null ? r.getStartContainer() : nodes.item(0);
		return n.getNodeType() == Node.DOCUMENT_NODE ? (Document) n : n.getOwnerDocument();
	}

	protected XMLNodeList createNodeList() {
		return new XMLNodeList();
	}

	protected Range createRange() {
		Document d = getDocument();
		return d instanceof DocumentRange ? ((DocumentRange) d).createRange() : null;
	}

	/** A range that selects the node. */
	protected Range createRange(Node node) {
		Document d = node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
		if (!(d instanceof DocumentRange)) {
			return null;
		}
		Range r = ((DocumentRange) d).createRange();
		r.selectNode(node);
		return r;
	}

	/**
	 * Deletes the content of the range (the structured model's ranges do not) and collapses it to
	 * its start: the text and nodes after the start and before the end, up to their common ancestor.
	 */
	protected void deleteNodes(Range r) {
		if (r == null || r.getCollapsed()) {
			return;
		}
		Node sc = r.getStartContainer(), ec = r.getEndContainer(), top = r.getCommonAncestorContainer();
		int so = r.getStartOffset(), eo = r.getEndOffset();
		if (sc == ec) {
			cut(sc, so, eo);
		} else {
			Node from = sc == top ? sc.getChildNodes().item(so) : null;
			Node to = ec == top ? ec.getChildNodes().item(eo) : null;
			if (sc != top) {
				cut(sc, so, Integer.MAX_VALUE);
				for (from = sc; from.getParentNode() != top; from = from.getParentNode()) {
					while (from.getNextSibling() != null) {
						from.getParentNode().removeChild(from.getNextSibling());
					}
				}
				from = from.getNextSibling();
			}
			if (ec != top) {
				cut(ec, 0, eo);
				for (to = ec; to.getParentNode() != top; to = to.getParentNode()) {
					while (to.getPreviousSibling() != null) {
						to.getParentNode().removeChild(to.getPreviousSibling());
					}
				}
			}
			while (from != null && from != to) {
				Node next = from.getNextSibling();
				top.removeChild(from);
				from = next;
			}
		}
		r.collapse(true);
	}

	/** Removes the characters (of a text) or children from start up to end. */
	private static void cut(Node n, int start, int end) {
		if (n instanceof CharacterData) {
			CharacterData t = (CharacterData) n;
			t.deleteData(start, Math.min(end, t.getLength()) - start);
		} else {
			for (int i = Math.min(end, n.getChildNodes().getLength()) - 1; i >= start; i--) {
				n.removeChild(n.getChildNodes().item(i));
			}
		}
	}

	public NodeList getNodeList() {
		if (nodeList == null && range == null) {
			XMLSelectionMediator m = getSelectionMediator();
			nodeList = m != null ? m.getNodeList() : null;
		}
		return nodeList;
	}

	public void setNodeList(NodeList nodeList) {
		this.nodeList = nodeList;
	}

	/** Removes the nodes from their parents. */
	protected void deleteNodes(NodeList nodes) {
		if (nodes == null) {
			return;
		}
		for (int i = nodes.getLength() - 1; i >= 0; i--) {
			Node n = nodes.item(i);
			if (n.getParentNode() != null) {
				n.getParentNode().removeChild(n);
			}
		}
	}

	/** Runs on the selected range, else on the selected nodes. */
	@Override
	protected void doExecute() {
		Range r = getRange();
		if (r != null) {
			doExecute(r);
		} else if (getNodeList() != null) {
			doExecute(getNodeList());
		}
	}

	protected void doExecute(Range r) {
	}

	protected void doExecute(NodeList nodes) {
	}
}
