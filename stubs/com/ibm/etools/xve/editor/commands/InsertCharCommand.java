/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor.commands;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.ranges.Range;

/** Inserts the request's character at the selection, or deletes with DEL / backspace. */
public class InsertCharCommand extends AbstractSelectionCommand {

	private final InsertCharRequest request;

	public InsertCharCommand(String label, InsertCharRequest request) {
		super(label);
		this.request = request;
	}

	protected InsertCharRequest getRequest() {
		return request;
	}

	/** Removes the selected nodes. */
	@Override
	protected void doExecute(NodeList nodes) {
		deleteNodes(nodes);
	}

	@Override
	protected void doExecute(Range range) {
		char c = request.getChar();
		boolean delete = c == 127 || c == 8;
		if (!range.getCollapsed()) {
			deleteNodes(range);
			if (delete) {
				return;
			}
		}
		Node node = range.getStartContainer();
		int offset = range.getStartOffset();
		if (node instanceof Text) {
			Text t = (Text) node;
			if (delete) {
				int from = c == 8 ? offset - 1 : offset;
				if (from >= 0 && from < t.getLength()) {
					t.deleteData(from, 1);
					range.setStart(t, from);
					range.collapse(true);
				}
			} else {
				t.insertData(offset, String.valueOf(c));
				range.setStart(t, offset + 1);
				range.collapse(true);
			}
		} else if (!delete) {
			Text t = node.getOwnerDocument().createTextNode(String.valueOf(c));
			range.insertNode(t);
			range.setStart(t, 1);
			range.collapse(true);
		}
		setRange(range);
	}
}
