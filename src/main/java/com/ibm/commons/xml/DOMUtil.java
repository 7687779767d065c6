/*
 * Wraps JAXP for DOM work. Parsing uses a namespace-aware builder with external entities, external
 * DTD loading and XInclude turned off. Writing goes through an identity Transformer. The class
 * also walks children and descendants, reads and writes text, compares DOM range positions, and
 * evaluates XPath with javax.xml.xpath. XPath state lives on the Document as user data: a stack of
 * pushed XPathContext objects, whose current node becomes the start of relative expressions, and
 * optional selection namespaces. createNodes, nodes and node all go through evaluateXPath, so the
 * same context and prefix rules apply to them.
 */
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
import javax.xml.xpath.XPathEvaluationResult;
import javax.xml.xpath.XPathNodes;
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
import com.ibm.commons.xml.xpath.XPathException;
import com.ibm.commons.xml.xpath.XPathExpression;
import com.ibm.commons.xml.xpath.XPathExpressionFactory;
import com.ibm.commons.xml.xpath.xml.Utils;
import com.ibm.commons.xml.xpath.xml.XmlXPathExpressionFactory;

/**
 * DOM helpers: parse and write documents, walk children, read and write text, and XPath look-ups
 * (prefixes are resolved from the declarations in scope at the context node).
 */
public class DOMUtil {

    // ---------------------------------------------------------------- parse and write

    private static DocumentBuilder newBuilder() throws XMLException {
        try {
            // Each call gets its own factory and builder, so callers on different threads never
            // share one. Any configuration failure, such as a parser rejecting one of these
            // features, becomes an XMLException.
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            f.setXIncludeAware(false);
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
            // Malformed XML and read errors are reported as XMLException carrying the parser's
            // message.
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
            // xmlDecl true keeps the XML declaration and false omits it; output is always UTF-8.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, xmlDecl ? "no" : "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            if (!compact) {
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                // An extension output property sets two spaces per indentation level; compact
                // output has no added whitespace.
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
            // The stream is closed even when writing fails. An XMLException from serialize passes
            // through, while an IOException from opening or closing becomes one that names the
            // file.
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
        // Written without an XML declaration, so the string starts at the node's own markup.
        serialize(w, node, compact, false);
        return w.toString();
    }

    // ---------------------------------------------------------------- children

    /** The child elements of a node, in order. */
    public static Iterator<Node> getChildren(Node node) {
        // Iterates over a snapshot list, so removing children from the DOM while iterating skips
        // none.
        return getChildrenAsList(node).iterator();
    }

    /** A new list of the child elements of a node; changing it does not change the DOM. */
    public static List<Node> getChildrenAsList(Node node) {
        List<Node> l = new ArrayList<Node>();
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            // Only element children are kept; text, comments and processing instructions are
            // skipped.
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
            // Matches on namespace URI and local name; for nodes built without namespaces,
            // localName falls back to the node name.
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
            // Compares the full node name, so "x:item" and "item" differ even in the same
            // namespace.
            if (c.getNodeType() == Node.ELEMENT_NODE && tagName.equals(c.getNodeName())) {
                l.add(c);
            }
        }
        return l;
    }

    /** All the descendant elements with this tag name, in document order. */
    public static NodeList getAllChildElementsByName(Element parent, String tagName) {
        // Unlike the methods above, this searches all depths but leaves out the element itself.
        // The list is the DOM's own live list, so it follows later changes to the tree.
        return parent.getElementsByTagName(tagName);
    }

    /** The element itself, when it matches, and all its descendants with this namespace and local name. */
    public static NodeList getElementsByNameNS(Element parent, String ns, String localName) {
        NodeListImpl l = new NodeListImpl();
        if (sameNs(parent.getNamespaceURI(), ns) && localName.equals(localName(parent))) {
            l.add(parent);
        }
        // A null namespace is passed as the empty string; the element itself was already added
        // above when it matches.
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
        // Pre-order: each node comes before its own children, giving document order; attributes
        // are not included.
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            l.add(c);
            addDescendants(c, l);
        }
    }

    public static boolean findChildAtAnyLevel(Node parent, Node child) {
        // True when parent is child itself or any ancestor of it; the walk goes upward, so its
        // cost is the child's depth.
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
        // Counts every preceding sibling, text and comments included, matching the offsets that
        // getNode uses.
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
            // Same container: the offsets decide, so (p,1) against (p,3) gives -2.
            return offset1 - offset2;
        }
        // Otherwise each position becomes its chain of nodes from the root, ending with the child
        // at the offset when there is one. The first node where the two chains part decides the
        // order.
        List<Node> p1 = pathTo(n1, offset1);
        List<Node> p2 = pathTo(n2, offset2);
        int i = 0;
        while (i < p1.size() && i < p2.size() && p1.get(i) == p2.get(i)) {
            i++;
        }
        // One chain is a prefix of the other. A position at the end of its container sorts after
        // everything inside it; otherwise the shorter chain, an ancestor position, sorts first.
        // Example: (p,0) with c as p's first child sorts before (c,2).
        if (i == p1.size() || i == p2.size()) {
            boolean end1 = i == p1.size() && getNode(n1, offset1) == null;
            boolean end2 = i == p2.size() && getNode(n2, offset2) == null;
            if (end1 != end2) {
                return end1 ? 1 : -1;
            }
            return p1.size() - p2.size();
        }
        // Example: chains that part at children 1 and 3 of the same parent give 1 - 3 = -2.
        return getOffsetInParent(p1.get(i)) - getOffsetInParent(p2.get(i));
    }

    private static List<Node> pathTo(Node n, int offset) {
        // Built root first by inserting each ancestor at the front; the root is the top node
        // without a parent.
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
        // Nodes created without namespaces (createElement) have a null local name, so the node
        // name, prefix included, is used.
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    /** The value of an attribute, or null when the element does not have it. */
    public static String getAttributeValue(Element e, String name) {
        // getAttributeNode returns null for a missing attribute, so a missing attribute and an
        // empty one stay distinct here.
        Attr a = e.getAttributeNode(name);
        return a != null ? a.getValue() : null;
    }

    public static void removeAttributeIgnoreCase(Element e, String name) {
        NamedNodeMap attrs = e.getAttributes();
        // Runs from the end because removing an attribute shifts later items of the live
        // NamedNodeMap. Every match is removed, so both "Class" and "CLASS" go for "class".
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            if (attrs.item(i).getNodeName().equalsIgnoreCase(name)) {
                e.removeAttributeNode((Attr) attrs.item(i));
            }
        }
    }

    /** The text of a node: an attribute's value, or the text and CDATA children of an element joined. */
    public static String getText(Node node) {
        // Attributes, text and other nodes return their node value. Elements and documents join
        // only their direct text and CDATA children, so text inside child elements is left out.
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
        // Unlike getText, an element without direct text children gives null.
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
        // Non-elements such as attributes or text nodes just take the value. An element first
        // loses all its children, elements included, and a null value leaves it empty.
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
            // Matches either the qualified or the local name, so "item" finds "x:item"; only
            // direct children are searched.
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
        // Recursion stops at the document or a parentless node, which adds nothing, so ids start
        // with "/". Example: the second b under root a gives "/a[1]/b[2]".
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
            // Comments become comment() and every other non-element node text(). The index counts
            // earlier siblings of the node's own type, and a text node also counts CDATA siblings.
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

    /**
     * Keys under which the context stack and the selection namespaces are kept as user data on the
     * Document, with no data handler.
     */
    private static final String CONTEXT_KEY = "com.ibm.commons.xml.XPathContext";
    private static final String NAMESPACES_KEY = "com.ibm.commons.xml.NamespaceContext";

    public static Document getOwnerDocument(Node node) {
        return node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
    }

    /** The namespaces that XPath expressions on the document use (see evaluateXPath). */
    public static void setSelectionNamespaces(Document doc, NamespaceContext namespaces) {
        // Replaces any earlier namespaces; null removes them, so prefixes resolve from the context
        // node again.
        doc.setUserData(NAMESPACES_KEY, namespaces, null);
    }

    /** The context pushed last on the document, or null. */
    public static XPathContext getXPathContext(Document doc) {
        return (XPathContext) doc.getUserData(CONTEXT_KEY);
    }

    /** Makes the nodes that the XPath selects (from the current context) the new context of the document. */
    public static XPathContext pushXPathContext(Document doc, String xpath) throws XMLException {
        NodeListImpl nodes = new NodeListImpl();
        // Evaluated against the current context, so pushes nest: pushing "items" and then "item"
        // selects item relative to the first context's current node.
        for (java.util.Iterator<Node> it = evaluateXPath(doc, xpath).getNodeIterator(); it.hasNext();) {
            nodes.add(it.next());
        }
        // The new context keeps the previous one as its parent, forming the stack that
        // popXPathContext unwinds.
        XPathContext c = new XPathContext(doc, getXPathContext(doc), nodes);
        doc.setUserData(CONTEXT_KEY, c, null);
        return c;
    }

    /** Goes back to the context pushed before the current one. */
    public static void popXPathContext(Document doc) {
        XPathContext c = getXPathContext(doc);
        // Popping with nothing pushed does nothing; popping the last context leaves null, so
        // evaluation starts from the document again.
        if (c != null) {
            doc.setUserData(CONTEXT_KEY, c.getParent(), null);
        }
    }

    public static XPathExpressionFactory getXPathExpressionFactory() {
        return XmlXPathExpressionFactory.instance;
    }

    public static XPathExpression createXPath(String xpath) throws XPathException {
        return getXPathExpressionFactory().createExpression(null, xpath, true);
    }

    public static XResult evaluateXPath(Node node, String xpath) throws XMLException {
        return evaluateXPath(node, xpath, null);
    }

    /**
     * Evaluates the XPath from the node; on a document, from the current node of its pushed
     * context. Prefixes are resolved by the namespaces given, else the document's selection
     * namespaces, else the declarations in scope at the node.
     */
    public static XResult evaluateXPath(Node node, String xpath, NamespaceContext namespaces) throws XPathException {
        Node context = node;
        // Absolute expressions starting with "/" always start from the document and ignore the
        // pushed context.
        if (node.getNodeType() == Node.DOCUMENT_NODE && getXPathContext((Document) node) != null && !xpath.startsWith("/")) {
            context = getXPathContext((Document) node).getCurrentNode();
        }
        try {
            XPath xp = XPathFactory.newInstance().newXPath();
            // Example: with no namespaces given and none set on the document, "x:item" resolves x
            // from the xmlns:x declaration in scope at the context node's element.
            NamespaceContext ns = namespaces != null ? namespaces : (NamespaceContext) getOwnerDocument(node).getUserData(NAMESPACES_KEY);
            xp.setNamespaceContext(ns != null ? ns : Utils.getNamespaceContext(scopeElement(context)));
            javax.xml.xpath.XPathExpression e = xp.compile(xpath);
            // The expression decides the result type: node sets and single nodes become node
            // lists, and numbers, strings and booleans become plain values.
            XPathEvaluationResult<?> r = e.evaluateExpression(context, XPathEvaluationResult.class);
            switch (r.type()) {
            case NODESET:
                NodeListImpl l = new NodeListImpl();
                for (Node n : (XPathNodes) r.value()) {
                    l.add(n);
                }
                return XResult.fromNodes(l);
            case NODE:
                NodeListImpl one = new NodeListImpl();
                // A single-node result with no node yields an empty list.
                if (r.value() != null) {
                    one.add((Node) r.value());
                }
                return XResult.fromNodes(one);
            default:
                return XResult.fromValue(r.value());
            }
        } catch (Exception e) {
            // Any failure, including a bad expression or an unresolved prefix, is reported
            // together with the XPath text.
            throw new XPathException(e, "Error while evaluating the XPath {0}", xpath);
        }
    }

    /**
     * Finds the element whose namespace declarations are in scope: the document element for a
     * document, the owner element for an attribute, else the nearest element ancestor, or null
     * outside any element.
     */
    private static Element scopeElement(Node n) {
        if (n.getNodeType() == Node.DOCUMENT_NODE) {
            return ((Document) n).getDocumentElement();
        }
        if (n.getNodeType() == Node.ATTRIBUTE_NODE) {
            return ((Attr) n).getOwnerElement();
        }
        Node e = n;
        while (e != null && e.getNodeType() != Node.ELEMENT_NODE) {
            e = e.getParentNode();
        }
        return (Element) e;
    }

    /**
     * Creates the elements (and a last attribute) of a simple path "a/b/@c" that do not exist
     * under the parent yet; returns the last node of the path.
     */
    public static Node createNodes(Node parent, String xpath) throws XMLException {
        Node current = parent;
        // Each step is first looked up through node(), so existing nodes are reused and only
        // missing ones are created. Empty steps from a leading or doubled '/' and "." steps are
        // skipped.
        for (String step : StringUtil.splitString(xpath, '/')) {
            if (step.length() == 0 || step.equals(".")) {
                continue;
            }
            Object found = node(current, step);
            if (found instanceof Node) {
                current = (Node) found;
                continue;
            }
            Document doc = getOwnerDocument(current);
            // An attribute step requires current to be an element; the attribute is created with
            // an empty value.
            if (step.startsWith("@")) {
                ((Element) current).setAttribute(step.substring(1), "");
                current = ((Element) current).getAttributeNode(step.substring(1));
            } else {
                // A predicate such as "[2]" is dropped from the name, so a missing "b[2]" appends
                // one new b however many b elements exist.
                String name = step.indexOf('[') >= 0 ? step.substring(0, step.indexOf('[')) : step;
                int colon = name.indexOf(':');
                // A prefixed name takes its namespace from the declarations in scope; with an
                // unknown prefix the element is created without a namespace but keeps the prefixed
                // name.
                String uri = colon > 0 ? scopeElement(current).lookupNamespaceURI(name.substring(0, colon)) : null;
                Element e = uri != null ? doc.createElementNS(uri, name) : doc.createElement(name);
                current = current.appendChild(e);
            }
        }
        return current;
    }

    /** The nodes that the XPath expression selects from the context node. */
    public static Object[] nodes(Node context, String xpath) throws XMLException {
        return evaluateXPath(context, xpath).getNodes();
    }

    /** The first node that the XPath expression selects from the context node, or null. */
    public static Object node(Node context, String xpath) throws XMLException {
        return evaluateXPath(context, xpath).getSingleNode();
    }

    public static void serialize(OutputStream os, Node node, Format format) throws XMLException {
        // A null format falls back to Format.defaultFormat, as in the two overloads below.
        Format f = format != null ? format : Format.defaultFormat;
        serialize(os, node, f.isCompact(), f.isXmlDecl());
    }

    public static void serialize(Writer w, Node node, Format format) throws XMLException {
        Format f = format != null ? format : Format.defaultFormat;
        serialize(w, node, f.isCompact(), f.isXmlDecl());
    }

    public static void serialize(File file, Node node, Format format) throws XMLException {
        Format f = format != null ? format : Format.defaultFormat;
        serialize(file, node, f.isCompact(), f.isXmlDecl());
    }
}
