/*
 * Replaces the editor selection with whatever one of the three constructors supplied: a node list,
 * a range, or a single node.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.etools.xve.selection.XMLNodeList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

public class SetSelectionCommand extends DefaultCommand {

	private Node _nodeToSelect = null;
	private NodeList _nodesToSelect = null;
	private Range _range = null;

	public SetSelectionCommand(String label, Node nodeToSelect) {
		super(label);
		_nodeToSelect = nodeToSelect;
	}

	public SetSelectionCommand(String label, Range range) {
		super(label);
		_range = range;
	}

	public SetSelectionCommand(String label, NodeList nodesToSelect) {
		super(label);
		_nodesToSelect = nodesToSelect;
	}

	protected void executeCommand() {
		// Each constructor sets exactly one field, so these checks pick it; the final branch wraps
		// _nodeToSelect in a new one-item list.
		if(_nodesToSelect != null) {
			setNodeList(_nodesToSelect);
		} else if(_range != null) {
			setRange(_range);
		}
		else {
			XMLNodeList list = createNodeList();
			list.appendNode(_nodeToSelect);
			setNodeList(list);
		}
	}
}
