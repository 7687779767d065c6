/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

import com.ibm.etools.xve.internal.selection.EditPartRangeImpl;

/**
 * The selection of a visual editor, kept both as DOM (a range or a node list) and as edit parts.
 * Setting one form clears the other.
 */
public class XMLSelectionMediator implements XMLNodeSelectionMediator {

	private Range range;
	private NodeList nodeList;
	private EditPartRange editPartRange;
	private List editPartList;

	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
		this.nodeList = null;
	}

	public NodeList getNodeList() {
		return nodeList;
	}

	public void setNodeList(NodeList nodeList) {
		this.nodeList = nodeList;
		this.range = null;
	}

	/** The node the selection is in: the start container of the range, else the first node. */
	public Node getFocusedNode() {
		if (range != null) {
			return range.getStartContainer();
		}
		return nodeList != null && nodeList.getLength() > 0 ? nodeList.item(0) : null;
	}

	public EditPartRange getEditPartRange() {
		return editPartRange;
	}

	public void setEditPartRange(EditPartRange editPartRange) {
		this.editPartRange = editPartRange;
		this.editPartList = null;
	}

	public List getEditPartList() {
		return editPartList;
	}

	public void setEditPartList(List editPartList) {
		this.editPartList = editPartList;
		this.editPartRange = null;
	}

	public EditPart getFocusedEditPart() {
		if (editPartRange != null) {
			return editPartRange.getStartEditPart();
		}
		return editPartList != null && !editPartList.isEmpty() ? (EditPart) editPartList.get(0) : null;
	}

	public Range createRange(Node start, int startOffset, Node end, int endOffset) {
		Node doc = start.getNodeType() == Node.DOCUMENT_NODE ? start : start.getOwnerDocument();
		Range r = ((DocumentRange) doc).createRange();
		r.setStart(start, startOffset);
		r.setEnd(end, endOffset);
		return r;
	}

	public EditPartRange createEditPartRange(EditPartLocation start, EditPartLocation end) {
		return new EditPartRangeImpl(start, end);
	}
}
