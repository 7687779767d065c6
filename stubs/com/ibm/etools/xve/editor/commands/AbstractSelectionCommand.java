/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor.commands;

import org.eclipse.core.runtime.IAdaptable;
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

	protected Document getDocument() {
		Range r = getRange();
		if (r == null) {
			return null;
		}
		Node n = r.getStartContainer();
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

	/** Deletes the content of the range and collapses it to its start. */
	protected void deleteNodes(Range r) {
		if (r != null && !r.getCollapsed()) {
			r.deleteContents();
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
