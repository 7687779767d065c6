/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.editor.commands.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Parses source text into nodes of a target document. */
public class ImportSource {

	private final Document document;

	public ImportSource(Document document) {
		this.document = document;
	}

	/** A fragment of the target document holding the nodes of the source; text when it is no XML. */
	public DocumentFragment getFragment(String source) {
		DocumentFragment f = document.createDocumentFragment();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document parsed = dbf.newDocumentBuilder().parse(new InputSource(new StringReader("<r>" + source + "</r>"))); //$NON-NLS-1$ //$NON-NLS-2$
			for (Node n = parsed.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
				f.appendChild(copy(n));
			}
		} catch (Exception e) {
			f.appendChild(document.createTextNode(source));
		}
		return f;
	}

	/**
	 * The node made again in the target document (whose DOM need not import nodes of another), by qualified names;
	 * a namespace declaration that the target's root element makes already is left out.
	 */
	private Node copy(Node n) {
		switch (n.getNodeType()) {
		case Node.ELEMENT_NODE:
			org.w3c.dom.Element e = document.createElement(n.getNodeName());
			org.w3c.dom.NamedNodeMap attributes = n.getAttributes();
			org.w3c.dom.Element root = document.getDocumentElement();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node a = attributes.item(i);
				boolean declared = a.getNodeName().startsWith("xmlns") && root != null //$NON-NLS-1$
						&& a.getNodeValue().equals(root.getAttribute(a.getNodeName()));
				if (!declared) {
					e.setAttribute(a.getNodeName(), a.getNodeValue());
				}
			}
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				e.appendChild(copy(c));
			}
			return e;
		case Node.CDATA_SECTION_NODE:
			return document.createCDATASection(n.getNodeValue());
		case Node.COMMENT_NODE:
			return document.createComment(n.getNodeValue());
		default:
			return document.createTextNode(n.getTextContent());
		}
	}
}
