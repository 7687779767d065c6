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
			r.insertNode(t);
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
			r.insertNode(f);
			if (last != null) {
				r.setStartAfter(last);
				r.collapse(true);
			}
			setRange(r);
		}
	}

	/** Called with the parsed nodes just before they are inserted; nothing by default. */
	protected void prePasteXMLSource(DocumentFragment fragment) {
	}

	/** The range to paste at: the selection after its content is deleted. */
	private Range targetRange() {
		Range r = getRange();
		if (r == null) {
			NodeList nodes = getNodeList();
			if (nodes == null || nodes.getLength() == 0) {
				return null;
			}
			r = createRange(nodes.item(0));
			deleteNodes(nodes);
			return r;
		}
		deleteNodes(r);
		return r;
	}

	protected Document getDocument(Node node) {
		return node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
	}
}
