package com.ibm.commons.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.xpath.NodeListImpl;

/**
 * DOM helpers: parse and write documents, walk children, read and write text, and XPath look-ups
 * (prefixes are resolved from the declarations in scope at the context node).
 */
public class DOMUtil {

    // ---------------------------------------------------------------- parse and write

    private static DocumentBuilder newBuilder() throws XMLException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder();
        } catch (Exception e) {
            throw new XMLException(e, "Cannot create an XML parser");
        }
    }

    public static Document createDocument() throws XMLException {
        return newBuilder().newDocument();
    }

    public static Document createDocument(String xml) throws XMLException {
        try {
            return newBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new XMLException(e, "Error while parsing the XML document: {0}", e.getMessage());
        }
    }

    public static Document createDocument(InputStream is) throws XMLException {
        try {
            return newBuilder().parse(is);
        } catch (Exception e) {
            throw new XMLException(e, "Error while parsing the XML document: {0}", e.getMessage());
        }
    }

    public static Document createDocument(byte[] xml) throws XMLException {
        return createDocument(new ByteArrayInputStream(xml));
    }

    private static void transform(Node node, StreamResult result, boolean compact, boolean xmlDecl) throws XMLException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, xmlDecl ? "no" : "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            if (!compact) {
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            }
            t.transform(new DOMSource(node), result);
        } catch (Exception e) {
            throw new XMLException(e, "Error while writing the XML document: {0}", e.getMessage());
        }
    }

    public static void serialize(OutputStream os, Node node, boolean compact, boolean xmlDecl) throws XMLException {
        transform(node, new StreamResult(os), compact, xmlDecl);
    }

    public static void serialize(Writer w, Node node, boolean compact, boolean xmlDecl) throws XMLException {
        transform(node, new StreamResult(w), compact, xmlDecl);
    }

    public static void serialize(File file, Node node, boolean compact, boolean xmlDecl) throws XMLException {
        try {
            OutputStream os = new FileOutputStream(file);
            try {
                serialize(os, node, compact, xmlDecl);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            throw new XMLException(e, "Error while writing the file {0}", file);
        }
    }

    public static String getXMLString(Node node, boolean compact) throws XMLException {
        StringWriter w = new StringWriter();
        serialize(w, node, compact, false);
        return w.toString();
    }

    // ---------------------------------------------------------------- children

    /** The child elements of a node, in order. */
    public static Iterator<Node> getChildren(Node node) {
        return getChildrenAsList(node).iterator();
    }

    /** A new list of the child elements of a node; changing it does not change the DOM. */
    public static List<Node> getChildrenAsList(Node node) {
        List<Node> l = new ArrayList<Node>();
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                l.add(c);
            }
        }
        return l;
    }

    private static boolean sameNs(String ns1, String ns2) {
        return StringUtil.equals(ns1, ns2);
    }

    /** The direct child elements with this namespace and local name ("*" matches any name). */
    public static NodeList getChildElementsByTagNameNS(Element parent, String ns, String localName) {
        NodeListImpl l = new NodeListImpl();
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE && sameNs(c.getNamespaceURI(), ns)
                    && ("*".equals(localName) || localName.equals(localName(c)))) {
                l.add(c);
            }
        }
        return l;
    }

    /** The direct child elements with this tag (qualified) name. */
    public static NodeList getChildElementsByTagName(Element parent, String tagName) {
        NodeListImpl l = new NodeListImpl();
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE && tagName.equals(c.getNodeName())) {
                l.add(c);
            }
        }
        return l;
    }

    /** All the descendant elements with this tag name, in document order. */
    public static NodeList getAllChildElementsByName(Element parent, String tagName) {
        return parent.getElementsByTagName(tagName);
    }

    /** The element itself, when it matches, and all its descendants with this namespace and local name. */
    public static NodeList getElementsByNameNS(Element parent, String ns, String localName) {
        NodeListImpl l = new NodeListImpl();
        if (sameNs(parent.getNamespaceURI(), ns) && localName.equals(localName(parent))) {
            l.add(parent);
        }
        NodeList nl = parent.getElementsByTagNameNS(ns == null ? "" : ns, localName);
        for (int i = 0; i < nl.getLength(); i++) {
            l.add(nl.item(i));
        }
        return l;
    }

    /** All the nodes under a node, at any depth, in document order. */
    public static NodeList getChildNodesToNLevels(Node node) {
        NodeListImpl l = new NodeListImpl();
        addDescendants(node, l);
        return l;
    }

    private static void addDescendants(Node node, NodeListImpl l) {
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            l.add(c);
            addDescendants(c, l);
        }
    }

    public static boolean findChildAtAnyLevel(Node parent, Node child) {
        for (Node n = child; n != null; n = n.getParentNode()) {
            if (n == parent) {
                return true;
            }
        }
        return false;
    }

    /** The index of the node in its parent's child list. */
    public static int getOffsetInParent(Node node) {
        int i = 0;
        for (Node n = node.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
            i++;
        }
        return i;
    }

    /** The child at this offset, or null past the last child (a DOM range position). */
    public static Node getNode(Node container, int offset) {
        NodeList nl = container.getChildNodes();
        return offset < nl.getLength() ? nl.item(offset) : null;
    }

    /** Compares two DOM range positions (container, offset): negative, zero or positive. */
    public static int compareLocations(Node n1, int offset1, Node n2, int offset2) {
        if (n1 == n2) {
            return offset1 - offset2;
        }
        List<Node> p1 = pathTo(n1, offset1);
        List<Node> p2 = pathTo(n2, offset2);
        int i = 0;
        while (i < p1.size() && i < p2.size() && p1.get(i) == p2.get(i)) {
            i++;
        }
        if (i == p1.size() || i == p2.size()) {
            return p1.size() - p2.size();
        }
        return getOffsetInParent(p1.get(i)) - getOffsetInParent(p2.get(i));
    }

    private static List<Node> pathTo(Node n, int offset) {
        List<Node> l = new ArrayList<Node>();
        Node child = getNode(n, offset);
        if (child != null) {
            l.add(child);
        }
        for (; n != null; n = n.getParentNode()) {
            l.add(0, n);
        }
        return l;
    }

    // ---------------------------------------------------------------- attributes and text

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    /** The value of an attribute, or null when the element does not have it. */
    public static String getAttributeValue(Element e, String name) {
        Attr a = e.getAttributeNode(name);
        return a != null ? a.getValue() : null;
    }

    public static void removeAttributeIgnoreCase(Element e, String name) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            if (attrs.item(i).getNodeName().equalsIgnoreCase(name)) {
                e.removeAttributeNode((Attr) attrs.item(i));
            }
        }
    }

    /** The text of a node: an attribute's value, or the text and CDATA children of an element joined. */
    public static String getText(Node node) {
        if (node.getNodeType() != Node.ELEMENT_NODE && node.getNodeType() != Node.DOCUMENT_NODE) {
            return node.getNodeValue();
        }
        StringBuilder b = new StringBuilder();
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
                b.append(c.getNodeValue());
            }
        }
        return b.toString();
    }

    /** The text of a node, or null when an element has no text child. */
    public static String getTextValue(Node node) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
                    return getText(node);
                }
            }
            return null;
        }
        return getText(node);
    }

    /** Replaces the children of an element with one text (or CDATA) node; an attribute gets the value. */
    public static void setTextValue(Node node, String value, boolean cdata) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            node.setNodeValue(value);
            return;
        }
        while (node.getFirstChild() != null) {
            node.removeChild(node.getFirstChild());
        }
        if (value != null) {
            Document doc = node.getOwnerDocument();
            node.appendChild(cdata ? doc.createCDATASection(value) : doc.createTextNode(value));
        }
    }

    /** The text of the first child element with this name, or null. */
    public static String getChildText(Element parent, String childName) {
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE && (childName.equals(c.getNodeName()) || childName.equals(localName(c)))) {
                return getText(c);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- XPath

    /**
     * An XPath expression that finds the node again from the document: "/a[1]/b[2]/@c",
     * with each element step counted among the same-named siblings.
     */
    public static String getSourceReferenceId(Node node) {
        if (node == null || node.getNodeType() == Node.DOCUMENT_NODE) {
            return "";
        }
        if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
            return getSourceReferenceId(((Attr) node).getOwnerElement()) + "/@" + node.getNodeName();
        }
        String step;
        int index = 1;
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            step = node.getNodeName();
            for (Node n = node.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE && step.equals(n.getNodeName())) {
                    index++;
                }
            }
        } else {
            step = node.getNodeType() == Node.COMMENT_NODE ? "comment()" : "text()";
            for (Node n = node.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
                if (n.getNodeType() == node.getNodeType()
                        || (!step.startsWith("c") && n.getNodeType() == Node.CDATA_SECTION_NODE)) {
                    index++;
                }
            }
        }
        return getSourceReferenceId(node.getParentNode()) + "/" + step + "[" + index + "]";
    }

    private static XPath newXPath(final Node context) {
        XPath xp = XPathFactory.newInstance().newXPath();
        xp.setNamespaceContext(new javax.xml.namespace.NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                Node n = context.getNodeType() == Node.DOCUMENT_NODE ? ((Document) context).getDocumentElement() : context;
                if (n != null && n.getNodeType() == Node.ATTRIBUTE_NODE) {
                    n = ((Attr) n).getOwnerElement();
                }
                String uri = n != null ? n.lookupNamespaceURI(prefix) : null;
                return uri != null ? uri : "";
            }

            public String getPrefix(String uri) {
                return null;
            }

            public Iterator<String> getPrefixes(String uri) {
                return null;
            }
        });
        return xp;
    }

    /** The nodes that the XPath expression selects from the context node. */
    public static Object[] nodes(Node context, String xpath) throws XMLException {
        try {
            NodeList nl = (NodeList) newXPath(context).evaluate(xpath, context, XPathConstants.NODESET);
            Object[] r = new Object[nl.getLength()];
            for (int i = 0; i < r.length; i++) {
                r[i] = nl.item(i);
            }
            return r;
        } catch (Exception e) {
            throw new XMLException(e, "Error while evaluating the XPath {0}", xpath);
        }
    }

    /** The first node that the XPath expression selects from the context node, or null. */
    public static Object node(Node context, String xpath) throws XMLException {
        Object[] r = nodes(context, xpath);
        return r.length > 0 ? r[0] : null;
    }
}
