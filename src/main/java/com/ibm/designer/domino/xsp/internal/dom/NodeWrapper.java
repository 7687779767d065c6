/*
 * Forwards every Node method to a single wrapped node fixed at construction, adding no state of
 * its own. Subclasses reach that node through getNode: AttrWrapper overrides a few methods to cut
 * off tree navigation, and ElementWrapper adds the Element methods on the same object. Results are
 * passed back unwrapped, so any node reached through navigation is the wrapped tree's own node,
 * not another wrapper.
 */
package com.ibm.designer.domino.xsp.internal.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * NodeWrapper implements an org.w3c.dom.Node that delegates to 
 * a wrapped org.w3c.dom.Node
 * 
 */
public class NodeWrapper
         implements Node {

    /**
     * Never null after construction and never replaced, since the field has no setter.
     */
    private Node _node;

    public NodeWrapper(Node node) {
        if (node == null) {
            throw new NullPointerException();
        }
        _node = node;
    }

    /**
     * Protected so subclasses and classes in this package can read the wrapped node, for example
     * to cast it to Element, without exposing it to other callers.
     */
    protected Node getNode() {
        return _node;
    }

    public Node appendChild(Node newChild) throws DOMException {
        // Tree edits change the wrapped node's tree directly; the wrapper sees them because it
        // holds no copy.
        return _node.appendChild(newChild);
    }

    public Node cloneNode(boolean deep) {
        // The copy is made by the wrapped node and is returned as is, not inside a new
        // NodeWrapper.
        return _node.cloneNode(deep);
    }
    
    public NamedNodeMap getAttributes() {
        return _node.getAttributes();
    }

    public NodeList getChildNodes() {
        return _node.getChildNodes();
    }

    public Node getFirstChild() {
        return _node.getFirstChild();
    }
   
    public Node getLastChild() {
        return _node.getLastChild();
    }
    
    public String getLocalName() {
        return _node.getLocalName();
    }

    public String getNamespaceURI() {
        return _node.getNamespaceURI();
    }
    
    public Node getNextSibling() {
        return _node.getNextSibling();
    }

    public String getNodeName() {
        return _node.getNodeName();
    }

    public short getNodeType() {
        // Type, name and value are the wrapped node's, so code inspecting the wrapper cannot tell
        // it from the node it holds.
        return _node.getNodeType();
    }

    public String getNodeValue() throws DOMException {
        return _node.getNodeValue();
    }

    public Document getOwnerDocument() {
        return _node.getOwnerDocument();
    }

    public Node getParentNode() {
        // Returns the wrapped node's parent, whose children include the wrapped node and not this
        // wrapper.
        return _node.getParentNode();
    }
    
    public String getPrefix() {
        return _node.getPrefix();
    }
    
    public Node getPreviousSibling() {
        return _node.getPreviousSibling();
    }

    public boolean hasAttributes() {
        return _node.hasAttributes();
    }
    
    public boolean hasChildNodes() {
        return _node.hasChildNodes();
    }

    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        return _node.insertBefore(newChild, refChild);
    }
   
    public boolean isSupported(String feature, String version) {
        return _node.isSupported(feature, version);
    }
   
    public void normalize() {
        _node.normalize();
    }

    public Node removeChild(Node oldChild) throws DOMException {
        return _node.removeChild(oldChild);
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        return _node.replaceChild(newChild, oldChild);
    }

    public void setNodeValue(String nodeValue) throws DOMException {
        _node.setNodeValue(nodeValue);
    }
    
    public void setPrefix(String prefix) throws DOMException {
        _node.setPrefix(prefix);
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#compareDocumentPosition(org.w3c.dom.Node)
     */
    @Override
    public short compareDocumentPosition(Node other) throws DOMException {
        return _node.compareDocumentPosition(other);
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#getBaseURI()
     */
    @Override
    public String getBaseURI() {
        return _node.getBaseURI();
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#getFeature(java.lang.String, java.lang.String)
     */
    @Override
    public Object getFeature(String feature, String version) {
        return _node.getFeature(feature, version);
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#getTextContent()
     */
    @Override
    public String getTextContent() throws DOMException {
        return _node.getTextContent();
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#getUserData(java.lang.String)
     */
    @Override
    public Object getUserData(String key) {
        return _node.getUserData(key);
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#isDefaultNamespace(java.lang.String)
     */
    @Override
    public boolean isDefaultNamespace(String namespaceURI) {
        return _node.isDefaultNamespace(namespaceURI);
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#isEqualNode(org.w3c.dom.Node)
     */
    @Override
    public boolean isEqualNode(Node arg) {
        return _node.isEqualNode(arg);
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#isSameNode(org.w3c.dom.Node)
     */
    @Override
    public boolean isSameNode(Node other) {
        // Identity is judged by the wrapped node against the argument, so passing this wrapper
        // compares it to the wrapped node, not to itself.
        return _node.isSameNode(other);
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#lookupNamespaceURI(java.lang.String)
     */
    @Override
    public String lookupNamespaceURI(String prefix) {
        return _node.lookupNamespaceURI(prefix);
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#lookupPrefix(java.lang.String)
     */
    @Override
    public String lookupPrefix(String namespaceURI) {
        return _node.lookupPrefix(namespaceURI);
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#setTextContent(java.lang.String)
     */
    @Override
    public void setTextContent(String textContent) throws DOMException {
        // Replaces the wrapped node's content; under the DOM standard this removes an element's
        // existing children.
        _node.setTextContent(textContent);
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#setUserData(java.lang.String, java.lang.Object, org.w3c.dom.UserDataHandler)
     */
    @Override
    public Object setUserData(String key, Object data, UserDataHandler handler) {
        // User data lives on the wrapped node, so data stored through one wrapper is visible
        // through the node itself and through any other wrapper of it.
        return _node.setUserData(key, data, handler);
    }
    
   }
