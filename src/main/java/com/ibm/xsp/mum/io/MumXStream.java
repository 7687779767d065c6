/*
 * Parses an XML widget metamodel stream into a Widget using DOM. load parses the stream, checks
 * the root tag and copies its page attribute. It then walks the root's direct child elements,
 * turning each parameter, publishedEvent and payloadDef into the matching object added to the
 * widget's lists. The class has no state of its own, so get hands out one shared instance.
 */
package com.ibm.xsp.mum.io;

import com.ibm.xsp.mum.Widget;
import com.ibm.xsp.mum.WidgetParameter;
import com.ibm.xsp.mum.WidgetPayloadDef;
import com.ibm.xsp.mum.WidgetPublishedEvent;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a widget metamodel file:
 * <pre>
 * &lt;widget page="main.xsp"&gt;
 *   &lt;parameter name="title" dataType="0" defValue="Hello"/&gt;
 *   &lt;publishedEvent name="selected" inEvent="false" payloadDefName="text"/&gt;
 *   &lt;payloadDef name="text" dataType="0"/&gt;
 * &lt;/widget&gt;
 * </pre>
 */
public class MumXStream {
	private static final MumXStream INSTANCE = new MumXStream();

	public static MumXStream get() {
		return INSTANCE;
	}

	/** The widget of the file in; an unreadable or malformed file raises IllegalArgumentException. */
	public Widget load(InputStream in) {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid widget metamodel: " + e.getMessage(), e);
		}
		if (!"widget".equals(root.getTagName())) {
			throw new IllegalArgumentException("Invalid widget metamodel: root element " + root.getTagName());
		}
		Widget w = new Widget();
		w.setPage(attr(root, "page"));
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Text, comments and unknown tags are skipped; elements nested deeper than the root's
			// children are never read.
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			if ("parameter".equals(e.getTagName())) {
				w.getParameter().add(new WidgetParameter(attr(e, "name"), attr(e, "dataType"), attr(e, "defValue")));
			} else if ("publishedEvent".equals(e.getTagName())) {
				// Boolean.parseBoolean gives true only for "true" in any case, so a missing or
				// other value gives false.
				w.getPublishedEvents().add(new WidgetPublishedEvent(attr(e, "name"),
						Boolean.parseBoolean(attr(e, "inEvent")), attr(e, "payloadDefName")));
			} else if ("payloadDef".equals(e.getTagName())) {
				String type = attr(e, "dataType");
				// A missing dataType gives 0; a non-numeric one throws NumberFormatException,
				// which is not wrapped like the parse errors above.
				w.getPayloadDef().add(new WidgetPayloadDef(attr(e, "name"), type == null ? 0 : Integer.parseInt(type)));
			}
		}
		return w;
	}

	private static String attr(Element e, String name) {
		// Absent attributes come back as null, so callers can tell them from present ones.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}
}
