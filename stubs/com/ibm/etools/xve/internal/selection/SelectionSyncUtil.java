/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.selection;

import org.eclipse.swt.graphics.Point;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

import com.ibm.etools.xve.editor.XVEModel;
import com.ibm.etools.xve.provisional.model.XVEModelForSSE;

/** Converts selections between the design view (DOM) and the source (offsets of the model). */
public class SelectionSyncUtil {

	/** The source offsets (x start, y end) of selected nodes, else of a range; null when unknown. */
	public static Point convertDesignToSourceSelection(NodeList nodes, Range range) {
		if (nodes != null && nodes.getLength() > 0 && nodes.item(0) instanceof IDOMNode) {
			IDOMNode first = (IDOMNode) nodes.item(0);
			IDOMNode last = (IDOMNode) nodes.item(nodes.getLength() - 1);
			return new Point(first.getStartOffset(), last.getEndOffset());
		}
		if (range != null && range.getStartContainer() instanceof IDOMNode && range.getEndContainer() instanceof IDOMNode) {
			return new Point(offset((IDOMNode) range.getStartContainer(), range.getStartOffset()), offset((IDOMNode) range.getEndContainer(), range.getEndOffset()));
		}
		return null;
	}

	private static int offset(IDOMNode node, int domOffset) {
		if (node.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
			return node.getStartOffset() + domOffset;
		}
		NodeList children = node.getChildNodes();
		if (domOffset < children.getLength() && children.item(domOffset) instanceof IDOMNode) {
			return ((IDOMNode) children.item(domOffset)).getStartOffset();
		}
		return node.getEndStructuredDocumentRegion() != null ? node.getEndStructuredDocumentRegion().getStartOffset() : node.getEndOffset();
	}

	/** The DOM range of source offsets in the model; null for a model that is not structured. */
	public static Range convertSourceToDesignSelection(XVEModel model, int start, int end) {
		if (!(model instanceof XVEModelForSSE)) {
			return null;
		}
		IDOMModel dom = ((XVEModelForSSE) model).getDOMModel();
		if (dom == null || !(dom.getDocument() instanceof DocumentRange)) {
			return null;
		}
		IDOMNode s = SelectionUtil.getNodeFromSourceOffset(dom, start);
		IDOMNode e = SelectionUtil.getNodeFromSourceOffset(dom, end);
		if (s == null || e == null) {
			return null;
		}
		Range r = ((DocumentRange) dom.getDocument()).createRange();
		r.setStart(s, SelectionUtil.calcRangeOffset(s, start));
		r.setEnd(e, SelectionUtil.calcRangeOffset(e, end));
		return r;
	}
}
