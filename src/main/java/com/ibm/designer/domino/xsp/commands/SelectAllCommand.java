/*
 * Selects every child of the document's view node as a single range, and does nothing when there
 * is no view node.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

public class SelectAllCommand extends DefaultCommand {

	protected void executeCommand() {
		Element viewNode = FormModelUtil.getViewNode(getDocument());
		if (viewNode == null)
			return;

		NodeList list = viewNode.getChildNodes();
		// Element range offsets count child nodes, so an end offset of 3 spans three children; a
		// null child list gives an empty range at offset 0.
		int length = 0;
		if (list != null) {
			length = list.getLength();
		}

		Range range = createRange();

		range.setStart(viewNode, 0);
		range.setEnd(viewNode, length);
		
		setRange(range);
	}

	protected boolean doCanExecute() {
		return true;
	}
}
