/*
 * Parses XML into a Xerces DOM while recording, for the document node and each element, the
 * locator's line and character offset when the node starts and its character offset when it ends.
 * Each record is a NodeLocation stored as DOM user data under one fixed key. Later, a reference id
 * (an element id, optionally followed by a path, or a bare path) is resolved to a node. The search
 * then climbs through parents, using an attribute's owner element, to the nearest node that has a
 * location, and returns an editable copy. Locations exist only on documents built by
 * createDocumentWithLocations, and the NodeImpl casts require Xerces nodes.
 */
package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorLogger;
import com.ibm.xsp.page.FacesPageException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.xerces.dom.NodeImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Creates {@link NodeLocation}s for nodes. 
 *
 */
public class NodeLocationFinder {

    /*
     * Implementation of a DOMParser that also captures the node location information.
     */
    private static class DecoratedDOM extends DOMParser {
        /**
         * Set in startDocument, which the parser reports before any element event, so both update
         * methods can read it during the parse; each parser object has its own.
         */
        private XMLLocator locator;

        /**
         * The start and end callbacks below read fCurrentNode and attach user data to it, so nodes
         * must be built as objects while parsing rather than expanded later.
         */
        public DecoratedDOM() throws SAXException {
            super();
            // Make sure we are not using a lazy DOM
            setFeature(DEFER_NODE_EXPANSION, false);
            // Do not resolve external entities or external DTDs
            setFeature("http://xml.org/sax/features/external-general-entities", false); // $NON-NLS-0$
            setFeature("http://xml.org/sax/features/external-parameter-entities", false); // $NON-NLS-0$
            setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); // $NON-NLS-0$

        }

        // Implementation of these methods relies on fact that the default document factory is used. That
        // is, we rely on the fact that the document class is implementing Xerces NodeImpl.

        @Override
        public void startDocument(XMLLocator locator, String encoding,
                NamespaceContext namespaceContext, Augmentations augs) throws XNIException {
            // Calling super first makes the parser create the Document node, so fCurrentNode
            // refers to it when its start is recorded below.
            super.startDocument(locator, encoding, namespaceContext, augs);
            this.locator = locator;
            updateLocationStart();
        }

        @Override
        public void startElement(QName element, XMLAttributes attrs,
                Augmentations augs) throws XNIException {
            // The superclass creates and enters the new element, so the start recorded next
            // belongs to that element rather than to its parent.
            super.startElement(element, attrs, augs);
            updateLocationStart();
        }

        /**
         * Stores the current line and character offset as the start of whatever node the parser is
         * on; nothing is recorded while there is no current node.
         */
        private void updateLocationStart() {
            NodeImpl node = (NodeImpl) this.fCurrentNode;
            if (node != null) {
                nodeLocation(node).setStart(locator.getLineNumber(),
                        locator.getCharacterOffset());
            }
        }

        @Override
        public void endElement(QName element, Augmentations augs)
                throws XNIException {
            // Must run before super, which moves fCurrentNode back to the parent; in the other
            // order the end offset would be stamped on the parent element.
            updateLocationEnd();
            super.endElement(element, augs);
        }

        @Override
        public void endDocument(Augmentations augs) throws XNIException {
            // Runs before super while fCurrentNode still refers to the document node, so the
            // document gets its end offset.
            updateLocationEnd();
            super.endDocument(augs);
        }

        /**
         * Only a character offset is recorded for the end, no line number.
         */
        private void updateLocationEnd() {
            NodeImpl node = (NodeImpl) this.fCurrentNode;
            if (node != null) {
                nodeLocation(node).setEnd(locator.getCharacterOffset());
            }
        }

        /**
         * Reuses the location created at the start callback, so start and end land in the same
         * object; a node without one gets a new location stored under USER_DATA_KEY.
         */
        private NodeLocation nodeLocation(NodeImpl node) {
            NodeLocation nodeLocation = NodeLocationFinder.getInstance()
                .getLocalNodeLocation(node);

            if (nodeLocation == null) {
                nodeLocation = new NodeLocation();
                // With a null handler no callback runs when the node is cloned, imported or
                // renamed.
                node.setUserData(USER_DATA_KEY, nodeLocation, null);
            }

            return nodeLocation;
        }
    }

    /**
     * Returns an object that can provide {@link NodeLocation}s. 
     * @return
     */
    public static NodeLocationFinder getInstance() {
        return instance;
    }

    /*
     * Singleton implementation of NodeLocationFinder that does appropriate
     * NodeLocation.initAsEditable validations finding nodes and locations
     * for other files.
     */
    private final static NodeLocationFinder instance = new NodeLocationFinder();
    /**
     * Shared by the parser, which writes locations, and getLocalNodeLocation, which reads them.
     */
    private static final String USER_DATA_KEY = NodeLocationFinder.class
        .getName() + ".userData";// $NON-NLS-0$

    /**
     * Resolves a reference id. "box1" returns the last element whose id attribute is box1.
     * "box1/a/b" finds that element and evaluates "a/b" relative to it. "/a/b", or an id that
     * matches nothing, is evaluated whole from the root element. Returns null for an empty
     * document, a non-node result or an XPath error.
     */
    private Node getNodeForReferenceId(Document document,
            String referenceId, String projectFileName) {
        Node rootNode = document.getDocumentElement();
        if (rootNode == null)
            return null;
        try {
            // This first processing block searches for the id of the node and
            // then evaluates any remainder path
            if (referenceId.length() > 0 && '/' != referenceId.charAt(0)) {
                // idx is the first slash, so only the text before it is taken as the id;
                // everything after it is the remaining path.
                int idx = referenceId.indexOf('/');
                String id = -1 == idx ? referenceId : referenceId
                    .substring(0, idx);

                // The id is wrapped in single quotes inside the XPath; when several elements carry
                // it, getLastNode picks the last one returned.
                Object[] nodes = DOMUtil
                    .nodes(rootNode, "//*" + "[@id=" + "'" + id + "']");// $NON-NLS-0$//$NON-NLS-1$
                Node node = getLastNode(nodes);
                if (node != null) {
                    // The id part is consumed only when a match was found; otherwise referenceId
                    // keeps its full text for the path evaluation below.
                    referenceId = (-1 == idx ? "" : referenceId.substring(idx + 1));// $NON-NLS-0$
                    if (-1 == idx)
                        return node;
                    rootNode = node;
                }
            }
            // Evaluated relative to either the root element or the element found by id; results
            // that are not DOM nodes give null.
            Object g = DOMUtil.node(rootNode, referenceId);
            if (g instanceof Node)
                return (Node) g;
            return null;
        } catch (XMLException ex) {
            // A failed evaluation is logged as a warning and treated like a node that was not
            // found.
            logCouldNotFindNode(referenceId, ex, projectFileName);
            return null;
        }
    }

    /**
     * Returns a <strong>writable</strong> NodeLocation copy for the 
     * node with the id referenceId located in document.
     * 
     * @param projectFileName
     * @param document
     * @param loggingName
     * @param referenceId
     * @return
     */
    public NodeLocation createNodeLocationCopy(String projectFileName,
            Document document, String loggingName, String referenceId) {
        // The logging name, not the project file name, is what the lookup uses for its warning;
        // the project file name goes to the copy.
        Node node = getNodeForReferenceId(document, referenceId, loggingName);
        if (node == null) {
            return null;
        }
        return createNodeLocationCopy(node, referenceId, projectFileName);
    }

    /**
     * Returns a <strong>writable</strong> NodeLocation copy for the 
     * specified node.
     * 
     * @param node
     * @param path
     * @param projectFileName
     * @return
     */
    public NodeLocation createNodeLocationCopy(Node node, String path,
            String projectFileName) {
        // The location may come from an ancestor, so a text or attribute node gets its enclosing
        // element's range; null when no node in the chain has one.
        NodeLocation nodeLocation = getNodeLocation(node);
        if (nodeLocation == null) {
            return null;
        }

        // initAsEditable is applied to the new object, not to the one held as user data on the
        // node.
        NodeLocation newLocation = new NodeLocation(nodeLocation);
        newLocation.initAsEditable(projectFileName, path, node);
        return newLocation;
    }

    /**
     * Null for a null or empty array or when the last entry is not a DOM node.
     */
    private Node getLastNode(Object[] nodes) {
        if (nodes != null && nodes.length > 0) {
            Object node = nodes[nodes.length - 1];
            if (node instanceof Node) {
                return ((Node) node);
            }
        }
        return null;
    }

    private void logCouldNotFindNode(String path, XMLException t,
            String loggingName) {
        // The localized message is fetched only when warnings are enabled.
        if (XFacesEditorLogger.get().isWarnEnabled()) {
            String message = ResourceHandler
                .getLoggingString("warn.XSPDeserialValidationHandler.Couldnotfindthenode0containingane");//$NON-NLS-0$
            XFacesEditorLogger.get().warnp(this, "logCouldNotFindNode", t, //$NON-NLS-0$
                message,
                new Object[] { path, loggingName });
        }
    }

    /**
     * Returns a new xml document that holds additional location information
     * for its nodes.
     *  
     * @param inputStream
     * @return
     * @throws XMLException 
     */
    public Document createDocumentWithLocations(InputStream inputStream)
            throws XMLException {
        // Loading both classes by name first turns a missing parser class into a
        // FacesPageException carrying the class error message, before any parsing starts.
        try {
            // Check the classes load
            Class.forName("org.apache.xerces.parsers.DOMParser"); // $NON-NLS-0$
            Class.forName("com.ibm.designer.domino.xsp.internal.builder.NodeLocationFinder$DecoratedDOM"); // $NON-NLS-0$
        } catch (ClassNotFoundException ex) {
            throw new FacesPageException("Problem finding needed class: "
                + ex.getMessage(), ex);
        }
        DOMParser parser = null;
        try {
            // A new parser per call, so the locator and current node never carry over between
            // documents.
            parser = new DecoratedDOM();
            parser.parse(new InputSource(inputStream));
            return parser.getDocument();
        } catch (SAXException e) {
            String msg = StringUtil
                .format(
                    ResourceHandler
                        .getString("NodeLocationFinder.ErrorparsingXMLstream"), new Object[] { e.getLocalizedMessage() });//$NON-NLS-1$
            throw new XMLException(e, msg);
        } catch (IOException e) {
            String msg = StringUtil
                .format(
                    ResourceHandler
                        .getString("NodeLocationFinder.ErrorparsingXMLstream"), new Object[] { e.getLocalizedMessage() });//$NON-NLS-1$
            throw new XMLException(e, msg);
        }
    }

    /**
     * An attribute's parent in the DOM is null, so its owner element is used instead; this lets
     * lookups that start at an attribute reach its element.
     */
    private Node getParent(Node node) {

        if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
            node = ((Attr) node).getOwnerElement();
        } else {
            node = node.getParentNode();
        }
        return node;
    }

    /**
     * Climbs until a node has a location: for a text node inside an element, the text node has
     * none and the element's location is returned. Null once the chain runs past the document
     * node.
     */
    private NodeLocation getNodeLocation(Node node) {

        while (node != null) {
            NodeLocation nodeLocation = getLocalNodeLocation(node);
            if (nodeLocation != null) {
                return nodeLocation;
            }
            node = getParent(node);
        }
        return null;
    }

    private NodeLocation getLocalNodeLocation(Node node) {
        // The cast means any Node that is not a Xerces NodeImpl raises ClassCastException here.
        Object obj = ((NodeImpl) node).getUserData(USER_DATA_KEY);
        if (obj instanceof NodeLocation) {
            return (NodeLocation) obj;
        } else {
            return null;
        }
    }
}
