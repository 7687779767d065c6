/*
 * Moves the selection up to a visible node. A caret inside an element selects that element. A
 * caret in text, or a single selected node, selects the closest ancestor the viewer shows,
 * skipping hidden ones. doCanExecute enables the command only when such a visible ancestor of the
 * range's end container, or of the single selected node, exists.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.selection.XMLNodeList;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.part.EditorPart;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

public class SelectParentCommand extends DefaultCommand {

	

	public SelectParentCommand(String label) {
		super(label);
	}

	protected void doExecute(Range range) {
		Node parent = null;
		// Only a caret is handled; a non-collapsed range leaves the selection unchanged.
		if (range.getCollapsed()) {
			if (range.getEndContainer().getNodeType() != Node.TEXT_NODE) {
				parent = range.getEndContainer();
			}
			else {
				parent = getParent(range.getEndContainer());
			}
			setSelection(parent);
		}
	}

	protected void doExecute(NodeList selectedNodes) {
		// Zero or several selected nodes leave the selection unchanged.
		if (selectedNodes.getLength() == 1) {
			setSelection(getParent(selectedNodes.item(0)));
		}
	}
	private void setSelection(Node newSelection) {
		// A null target, as when no visible ancestor exists, keeps the current selection.
		if (newSelection == null) {
			return;
		}
		XMLNodeList newSelectionNodeList = createNodeList();
		newSelectionNodeList.appendNode(newSelection);
		setNodeList(newSelectionNodeList);
	}
	private Node getParent(Node node) {
		Node parent = node.getParentNode();
		
		GraphicalViewer viewer = getGraphicalViewer();
		
		// skip ancestors that are not visible in the viewer
		while (parent != null && !FormModelUtil.isNodeVisible(parent, viewer)) {

			parent = parent.getParentNode();
		}
		// Null when every ancestor up to the document is hidden, since the document's parent is
		// null.
		return parent;
	}
	
	protected GraphicalViewer getGraphicalViewer() {
		EditorPart editorPart = (EditorPart) getCommandContext().getAdapter(
				EditorPart.class);
		// Null when no editor part is adapted; isNodeVisible then receives a null viewer.
		return (editorPart != null) ? (GraphicalViewer) editorPart
				.getAdapter(GraphicalViewer.class) : null;
	}
	

	protected void executeCommand() {
	}

	protected boolean doCanExecute() {
		Range range = getRange();
		// With no range, the node-list selection is checked; a non-collapsed range disables the
		// command.
		if (range != null) {
			if(range.getCollapsed()){
				return getParent(range.getEndContainer()) != null; 
			}
		}
		else {
			NodeList nodes = getNodeList();
			if (nodes != null && nodes.getLength() == 1) {
				return getParent(nodes.item(0)) != null; 
			}
		}
		return false;
	}
}
