package com.ibm.commons.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.ibm.commons.xml.xpath.NodeListImpl;

/**
 * A context pushed on a document (see DOMUtil.pushXPathContext): relative XPath expressions on
 * the document start from its current node. The current node is the filter node when one is set,
 * else the context node at the filter index (from 1), else the first context node.
 */
public class XPathContext {

    private final Document document;
    private final XPathContext parent;
    private final NodeListImpl contextNodes;
    /**
     * 0 means no index is set; indexes count from 1.
     */
    private int filterIndex;
    private Node filterNode;

    XPathContext(Document document, XPathContext parent, NodeListImpl contextNodes) {
        this.document = document;
        this.parent = parent;
        this.contextNodes = contextNodes;
    }

    public Document getDocument() {
        return document;
    }

    XPathContext getParent() {
        return parent;
    }

    public NodeListImpl getContextNodes() {
        return contextNodes;
    }

    public int getContextNodesLength() {
        return contextNodes.getLength();
    }

    public void setFilterIndex(int index) {
        this.filterIndex = index;
        // A new index drops any filter node set earlier; setting a filter node leaves the index as
        // it is.
        this.filterNode = null;
    }

    public void setFilterNode(Node node) {
        this.filterNode = node;
    }

    /** The node that relative expressions start from; the document when there is none. */
    public Node getCurrentNode() {
        if (filterNode != null) {
            return filterNode;
        }
        // Index 3 picks item(2).
        if (filterIndex > 0 && filterIndex <= contextNodes.getLength()) {
            return contextNodes.item(filterIndex - 1);
        }
        // Only index 0 falls back to the first context node; a negative or too large index gives
        // the document.
        return contextNodes.getLength() > 0 && filterIndex == 0 ? contextNodes.item(0) : document;
    }
}
