/* Stand-in for WST XSD core's content-model factory of XML Schemas (not served by a registry): called members only. */
package org.eclipse.wst.xsd.contentmodel.internal;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.wst.xml.core.internal.contentmodel.CMAttributeDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMContent;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDataType;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMGroup;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamespace;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNodeList;
import org.eclipse.wst.xml.core.internal.contentmodel.factory.CMDocumentFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the content model of a schema (the model query's "xsd" documents): its global elements, each with the
 * elements and attributes of its type (inline or a named complex type of the schema; a simple type holds text, no
 * type any content). Elements of an all, sequence or choice are children; a ref names a global element of the schema.
 * The schema is read by the platform's XML parser from its URL.
 */
public class CMDocumentFactoryXSD implements CMDocumentFactory {

	static final String XS = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$

	public CMDocument createCMDocument(String uri) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			InputStream in = new URL(uri).openStream();
			try {
				return new Doc(f.newDocumentBuilder().parse(in).getDocumentElement());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null; // no schema there: no content model
		}
	}

	static List<Element> children(Element e, String localName) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && XS.equals(n.getNamespaceURI()) && (localName == null || localName.equals(n.getLocalName()))) {
				result.add((Element) n);
			}
		}
		return result;
	}

	static String local(String qName) {
		return qName.substring(qName.indexOf(':') + 1);
	}

	abstract static class Base implements CMNode {
		final Map<String, Object> properties = new HashMap<String, Object>();

		public boolean supports(String name) {
			return properties.containsKey(name);
		}

		public Object getProperty(String name) {
			return properties.get(name);
		}
	}

	static class Map_ implements CMNamedNodeMap, CMNodeList {
		final Map<String, CMNode> nodes = new LinkedHashMap<String, CMNode>();

		void add(CMNode n) {
			if (!nodes.containsKey(n.getNodeName())) {
				nodes.put(n.getNodeName(), n);
			}
		}

		public int getLength() {
			return nodes.size();
		}

		public CMNode getNamedItem(String name) {
			return nodes.get(name);
		}

		public CMNode item(int index) {
			return new ArrayList<CMNode>(nodes.values()).get(index);
		}

		public Iterator iterator() {
			return nodes.values().iterator();
		}
	}

	/** A schema: its global elements and named complex types. */
	static class Doc extends Base implements CMDocument {
		final Element schema;
		final Map_ elements = new Map_();
		final Map<String, Element> complexTypes = new HashMap<String, Element>();

		Doc(Element schema) {
			this.schema = schema;
			properties.put("http://org.eclipse.wst/cm/properties/targetNamespaceURI", schema.getAttribute("targetNamespace")); //$NON-NLS-1$ //$NON-NLS-2$
			for (Element t : children(schema, "complexType")) { //$NON-NLS-1$
				complexTypes.put(t.getAttribute("name"), t); //$NON-NLS-1$
			}
			for (Element e : children(schema, "element")) { //$NON-NLS-1$
				elements.add(new ElementDecl(this, e, true));
			}
		}

		public String getNodeName() {
			return schema.getAttribute("targetNamespace"); //$NON-NLS-1$
		}

		public int getNodeType() {
			return DOCUMENT;
		}

		public CMNamedNodeMap getElements() {
			return elements;
		}

		public CMNamedNodeMap getEntities() {
			return new Map_();
		}

		public CMNamespace getNamespace() {
			return null;
		}
	}

	static abstract class Content extends Base implements CMContent {
		int min = 1, max = 1;

		void occurs(Element e) {
			min = e.hasAttribute("minOccurs") ? Integer.parseInt(e.getAttribute("minOccurs")) : 1; //$NON-NLS-1$ //$NON-NLS-2$
			String m = e.getAttribute("maxOccurs"); //$NON-NLS-1$
			max = "unbounded".equals(m) ? -1 : m.length() > 0 ? Integer.parseInt(m) : 1; //$NON-NLS-1$
		}

		public int getMinOccur() {
			return min;
		}

		public int getMaxOccur() {
			return max;
		}
	}

	/** An element declaration; its type is read when first asked for. */
	static class ElementDecl extends Content implements CMElementDeclaration {
		final Doc doc;
		final Element decl;
		final String name;
		private Group content;
		private Map_ attributes;
		private int contentType;

		ElementDecl(Doc doc, Element decl, boolean global) {
			this.doc = doc;
			this.decl = decl;
			this.name = decl.getAttribute("name"); //$NON-NLS-1$
			occurs(decl);
			properties.put("CMDocument", doc); //$NON-NLS-1$
			boolean qualified = global || "qualified".equals(doc.schema.getAttribute("elementFormDefault")); //$NON-NLS-1$ //$NON-NLS-2$
			properties.put("http://org.eclipse.wst/cm/properties/nsPrefixQualification", qualified ? "qualified" : "unqualified"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		private void read() {
			if (attributes != null) {
				return;
			}
			attributes = new Map_();
			Element type = null;
			List<Element> inline = children(decl, "complexType"); //$NON-NLS-1$
			if (!inline.isEmpty()) {
				type = inline.get(0);
			} else if (decl.hasAttribute("type")) { //$NON-NLS-1$
				type = doc.complexTypes.get(local(decl.getAttribute("type"))); //$NON-NLS-1$
				contentType = type == null ? PCDATA : ELEMENT;
			} else {
				contentType = children(decl, "simpleType").isEmpty() ? ANY : PCDATA; //$NON-NLS-1$
			}
			if (type != null) {
				for (Element particle : children(type, null)) {
					String kind = particle.getLocalName();
					if ("all".equals(kind) || "sequence".equals(kind) || "choice".equals(kind)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						content = new Group(doc, particle);
					} else if ("attribute".equals(kind) && particle.hasAttribute("name")) { //$NON-NLS-1$ //$NON-NLS-2$
						attributes.add(new AttributeDecl(particle));
					}
				}
				boolean mixed = "true".equals(type.getAttribute("mixed")); //$NON-NLS-1$ //$NON-NLS-2$
				contentType = mixed ? MIXED : content != null ? ELEMENT : EMPTY;
			}
		}

		public String getNodeName() {
			return name;
		}

		public int getNodeType() {
			return ELEMENT_DECLARATION;
		}

		public String getElementName() {
			return name;
		}

		public CMNamedNodeMap getAttributes() {
			read();
			return attributes;
		}

		public CMContent getContent() {
			read();
			return content;
		}

		public int getContentType() {
			read();
			return contentType;
		}

		/**
		 * Element declarations also get a null data type here, where the WST model gives
		 * simple-typed elements one.
		 */
		public CMDataType getDataType() {
			return null;
		}

		public CMNamedNodeMap getLocalElements() {
			read();
			Map_ local = new Map_();
			if (content != null) {
				content.collect(local);
			}
			return local;
		}
	}

	/** An all, sequence or choice of elements and groups. */
	static class Group extends Content implements CMGroup {
		final Map_ nodes = new Map_();
		final int operator;

		Group(Doc doc, Element group) {
			occurs(group);
			String kind = group.getLocalName();
			operator = "all".equals(kind) ? ALL : "choice".equals(kind) ? CHOICE : SEQUENCE; //$NON-NLS-1$ //$NON-NLS-2$
			for (Element particle : children(group, null)) {
				String k = particle.getLocalName();
				if ("element".equals(k) && particle.hasAttribute("ref")) { //$NON-NLS-1$ //$NON-NLS-2$
					CMNode global = doc.elements.getNamedItem(local(particle.getAttribute("ref"))); //$NON-NLS-1$
					if (global != null) {
						nodes.add(global);
					}
				} else if ("element".equals(k)) { //$NON-NLS-1$
					nodes.add(new ElementDecl(doc, particle, false));
				} else if ("sequence".equals(k) || "choice".equals(k)) { //$NON-NLS-1$ //$NON-NLS-2$
					nodes.nodes.put(String.valueOf(nodes.getLength()), new Group(doc, particle));
				}
			}
		}

		void collect(Map_ into) {
			for (CMNode n : nodes.nodes.values()) {
				if (n instanceof Group) {
					((Group) n).collect(into);
				} else {
					into.add(n);
				}
			}
		}

		public String getNodeName() {
			return null;
		}

		public int getNodeType() {
			return GROUP;
		}

		public CMNodeList getChildNodes() {
			return nodes;
		}

		public int getOperator() {
			return operator;
		}
	}

	static class AttributeDecl extends Base implements CMAttributeDeclaration {
		final Element decl;

		AttributeDecl(Element decl) {
			this.decl = decl;
		}

		public String getNodeName() {
			return decl.getAttribute("name"); //$NON-NLS-1$
		}

		public int getNodeType() {
			return ATTRIBUTE_DECLARATION;
		}

		public String getAttrName() {
			return getNodeName();
		}

		/**
		 * Every attribute's type comes back as null in this stub, while the WST XSD content model
		 * gives each attribute a data type built from its schema type.
		 */
		public CMDataType getAttrType() {
			return null;
		}

		public String getDefaultValue() {
			return decl.getAttribute("default"); //$NON-NLS-1$
		}

		public Enumeration getEnumAttr() {
			return java.util.Collections.emptyEnumeration();
		}

		public int getUsage() {
			return "required".equals(decl.getAttribute("use")) ? REQUIRED : OPTIONAL; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
