/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.selection;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;

/** Source offsets of the structured model and DOM positions. */
public class SelectionUtil {

	/** A text selection: where it starts and how long it is. */
	public static class SelectionObjects {
		public int startPos;
		public int length;
	}

	public static SelectionObjects getSelectedObjectsFromSelection(ISelection selection, boolean textOnly) {
		if (!(selection instanceof ITextSelection)) {
			return null;
		}
		SelectionObjects o = new SelectionObjects();
		o.startPos = ((ITextSelection) selection).getOffset();
		o.length = ((ITextSelection) selection).getLength();
		return o;
	}

	/** The innermost node at a source offset. */
	public static IDOMNode getNodeFromSourceOffset(IDOMModel model, int offset) {
		IndexedRegion r = model.getIndexedRegion(offset);
		return r instanceof IDOMNode ? (IDOMNode) r : null;
	}

	/** The DOM offset in a node of a source offset: characters in a text, children before it in an element. */
	public static int calcRangeOffset(IDOMNode node, int sourceOffset) {
		if (node.getNodeType() == Node.TEXT_NODE) {
			return Math.max(0, Math.min(node.getNodeValue().length(), sourceOffset - node.getStartOffset()));
		}
		int i = 0;
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof IDOMNode && ((IDOMNode) c).getStartOffset() >= sourceOffset) {
				break;
			}
			i++;
		}
		return i;
	}
}
