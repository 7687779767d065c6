/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor.commands;

import org.eclipse.swt.dnd.TextTransfer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

import com.ibm.etools.xve.internal.editor.commands.util.ClipboardUtil;
import com.ibm.etools.xve.internal.editor.commands.util.ImportSource;
import com.ibm.etools.xve.internal.editor.commands.util.XMLTransfer;

/** Pastes the clipboard at the selection: XML source as nodes, else plain text. */
public class PasteCommand extends AbstractSelectionCommand {

	private Node anchorParent;
	private Node anchorNext;

	public PasteCommand(String label) {
		super(label);
	}

	@Override
	protected void doExecute(Range range) {
		doPaste();
	}

	@Override
	protected void doExecute(NodeList nodes) {
		doPaste();
	}

	protected void doPaste() {
		NodeList nodes = getRange() == null ? getNodeList() : null;
		if (nodes != null && nodes.getLength() > 0) { // where the selected nodes stand, also once a subclass deleted them
			Node last = nodes.item(nodes.getLength() - 1);
			anchorParent = last.getParentNode();
			anchorNext = last.getNextSibling();
		}
		Object xml = ClipboardUtil.getContents(XMLTransfer.getInstance());
		if (xml instanceof String) {
			pasteXMLSource((String) xml);
			return;
		}
		Object text = ClipboardUtil.getContents(TextTransfer.getInstance());
		if (text instanceof String) {
			pasteTextSource((String) text);
		}
	}

	protected void pasteTextSource(String text) {
		Range r = targetRange();
		if (r != null) {
			Node t = getDocument(r.getStartContainer()).createTextNode(text);
			insert(r, t);
			r.setStartAfter(t);
			r.collapse(true);
			setRange(r);
		}
	}

	protected void pasteXMLSource(String source) {
		Range r = targetRange();
		if (r != null) {
			DocumentFragment f = new ImportSource(getDocument(r.getStartContainer())).getFragment(source);
			prePasteXMLSource(f);
			if (getRange() != null) {
				r = getRange(); // where the hook moved the caret
			}
			Node last = f.getLastChild();
			while (f.getFirstChild() != null) {
				insert(r, f.getFirstChild());
			}
			if (last != null) {
				r.setStartAfter(last);
				r.collapse(true);
			}
			setRange(r);
		}
	}

	/** Inserts the node at the range's start (the page model's ranges insert nothing themselves), after the ones before. */
	private static void insert(Range r, Node n) {
		Node c = r.getStartContainer();
		if (c.getNodeType() == Node.TEXT_NODE) {
			Node rest = ((org.w3c.dom.Text) c).splitText(r.getStartOffset());
			rest.getParentNode().insertBefore(n, rest);
		} else {
			c.insertBefore(n, c.getChildNodes().item(r.getStartOffset()));
		}
		r.setStartAfter(n);
	}

	/** Called with the parsed nodes just before they are inserted; nothing by default. */
	protected void prePasteXMLSource(DocumentFragment fragment) {
	}

	/** The range to paste at: the selection after its content is deleted (selected nodes: where they stood). */
	private Range targetRange() {
		Range r = getRange();
		if (r == null) {
			NodeList nodes = getNodeList();
			if (nodes == null || anchorParent == null) {
				return null;
			}
			deleteNodes(nodes);
			int at = anchorParent.getChildNodes().getLength();
			for (int i = 0; i < anchorParent.getChildNodes().getLength(); i++) {
				at = anchorParent.getChildNodes().item(i) == anchorNext ? i : at;
			}
			r = createRange(anchorParent);
			r.setStart(anchorParent, at);
			r.collapse(true);
			return r;
		}
		deleteNodes(r);
		return r;
	}

	protected Document getDocument(Node node) {
		return node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
	}
}
