/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.editor.commands.util;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ibm.etools.xve.internal.selection.NodeLocation;

/** Source text of selected DOM nodes. */
public class NodeSelectionUtil {

	public static int getIndex(Node node) {
		int i = 0;
		for (Node n = node.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
			i++;
		}
		return i;
	}

	/** Index, among the children of ancestor, of the child holding the place (node, offset). */
	public static int getIndex(Node ancestor, Node node, int offset) {
		if (node == ancestor) {
			return offset;
		}
		while (node.getParentNode() != ancestor) {
			node = node.getParentNode();
		}
		return getIndex(node);
	}

	/** Text length of a text node, else its number of children. */
	public static int getLength(Node node) {
		return node.getNodeType() == Node.TEXT_NODE ? node.getNodeValue().length() : node.getChildNodes().getLength();
	}

	/** True when b comes after a, or is a, in document order. */
	public static boolean isForward(NodeLocation a, NodeLocation b) {
		if (a.node == b.node) {
			return a.offset <= b.offset;
		}
		short pos = a.node.compareDocumentPosition(b.node);
		return (pos & Node.DOCUMENT_POSITION_FOLLOWING) != 0 || (pos & Node.DOCUMENT_POSITION_CONTAINED_BY) != 0;
	}

	/** The nearest node that holds both (or is one of them). */
	public static Node findCommonAncestor(Node a, Node b) {
		for (Node n = a; n != null; n = n.getParentNode()) {
			for (Node m = b; m != null; m = m.getParentNode()) {
				if (n == m) {
					return n;
				}
			}
		}
		return null;
	}

	public static String generateSource(Node node) {
		if (node.getNodeType() == Node.TEXT_NODE) {
			return node.getNodeValue();
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(w));
			return w.toString();
		} catch (TransformerException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/** Wraps the buffer's source in the start and end tags of the element. */
	public static void enclose(StringBuffer buf, Element element) {
		StringBuilder start = new StringBuilder("<").append(element.getTagName()); //$NON-NLS-1$
		for (int i = 0; i < element.getAttributes().getLength(); i++) {
			Node a = element.getAttributes().item(i);
			start.append(' ').append(a.getNodeName()).append("=\"").append(a.getNodeValue()).append('"'); //$NON-NLS-1$
		}
		start.append('>');
		buf.insert(0, start);
		buf.append("</").append(element.getTagName()).append('>'); //$NON-NLS-1$
	}

	/** Appends the source between two locations that share a parent (or lie in one text node). */
	public static void getSelectedSource(StringBuffer buf, Node start, int startOffset, Node end, int endOffset) {
		if (start == end && start.getNodeType() == Node.TEXT_NODE) {
			buf.append(start.getNodeValue(), startOffset, endOffset);
			return;
		}
		if (start == end) {
			for (int i = startOffset; i < endOffset && i < start.getChildNodes().getLength(); i++) {
				buf.append(generateSource(start.getChildNodes().item(i)));
			}
			return;
		}
		for (Node n = start; n != null; n = n.getNextSibling()) {
			buf.append(generateSource(n));
			if (n == end) {
				break;
			}
		}
	}

	public static void getSelectedSource(StringBuffer buf, NodeLocation start, NodeLocation end) {
		getSelectedSource(buf, start.node, start.offset, end.node, end.offset);
	}
}
