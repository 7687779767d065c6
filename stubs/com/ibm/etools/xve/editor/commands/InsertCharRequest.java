/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor.commands;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.w3c.dom.Node;

import com.ibm.etools.xve.internal.selection.NodeLocation;

/** A typed character (DEL for delete, BS for backspace) to insert at the selection. */
public class InsertCharRequest extends Request {

	private final EditPartViewer viewer;
	private final char c;

	public InsertCharRequest(EditPartViewer viewer, char c) {
		super("insert char"); //$NON-NLS-1$
		this.viewer = viewer;
		this.c = c;
	}

	public EditPartViewer getViewer() {
		return viewer;
	}

	public char getChar() {
		return c;
	}

	/** The location one character after (forward) or before a DOM location, within its text. */
	public NodeLocation getNextLocation(Node node, int offset, boolean forward) {
		if (node.getNodeType() == Node.TEXT_NODE) {
			int len = node.getNodeValue().length();
			int next = forward ? Math.min(len, offset + 1) : Math.max(0, offset - 1);
			return new NodeLocation(node, next);
		}
		int count = node.getChildNodes().getLength();
		return new NodeLocation(node, forward ? Math.min(count, offset + 1) : Math.max(0, offset - 1));
	}
}
