package com.ibm.workplace.notes.ipc.xml.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an IPC XML message (a response or an event from the mail-client core) into an XMLText.
 */
public class XMLTextBuilder {

	private final InputSource source;
	private final boolean namespaceAware;

	/**
	 * @param encoding the encoding the message was sent in, or null (a String is already decoded)
	 */
	public XMLTextBuilder(String xml, String encoding, boolean namespaceAware) {
		// The string is already characters, so the parser does not detect an encoding.
		this.source = new InputSource(new StringReader(xml));
		this.namespaceAware = namespaceAware;
	}

	public XMLTextBuilder(InputStream in, boolean namespaceAware) {
		// The stream is read once, by the first getXMLText call.
		this.source = new InputSource(in);
		this.namespaceAware = namespaceAware;
	}

	/** The message's root element with its attributes and child elements; null for no root. */
	public XMLText getXMLText() throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(namespaceAware);
		// The whole message is parsed into a DOM first and then copied.
		Element root = f.newDocumentBuilder().parse(source).getDocumentElement();
		if (root == null)
			return null;
		XMLText text = new XMLText(root.getTagName());
		fill(text, root);
		return text;
	}

	private static void fill(XMLElement to, Element from) {
		NamedNodeMap attrs = from.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			to.addAttr(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		// Only element children are copied; text, comments and CDATA are dropped. The recursion
		// goes as deep as the nesting.
		for (Node n = from.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				fill(to.addChild(((Element) n).getTagName()), (Element) n);
		}
	}
}
