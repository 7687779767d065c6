/*
 * Gives the internal node classes a base Node that stores only an owner document, a parent, a
 * lazily created list of text children and a string value. Namespace URI and prefix come from
 * FormModelUtil, the prefix being looked up for that URI in the owner document. Navigation,
 * insertion, removal and comparison methods return null, false or zero, and getNodeType returns
 * zero, so subclasses such as ElementImpl override what they need.
 */
package com.ibm.designer.domino.xsp.internal.dom;

import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * Base Node implementation.
 * 
 * @see Node
 */
public class NodeImpl implements Node {

	    /**
	     * Owner document and parent are set at construction; only setParent changes the parent,
	     * and neither is checked for null here.
	     */
	    private Document _doc;
	    private Node _parent;
	    /**
	     * Created on the first appendChild and null until then.
	     */
	    private List _children;
	    
	    /**
	     * Starts null; set by setNodeValue and returned by getNodeValue. ElementImpl overrides
	     * both, returning null and throwing instead.
	     */
	    private String _value;
		    
	    public NodeImpl(Document ownerDoc, Node parent){
	    	_doc = ownerDoc;
	    	_parent = parent;
	        _value = null;
	    }

	    
	    /**
	     * Lets subclasses move the node under another parent; the old parent is not told, since
	     * this class keeps no link from parent to child.
	     */
	    protected void setParent(Node node){
	        _parent = node;
	    }
	    private List getChildNodesInternal(){
	        if(_children == null) {
	            _children = new ArrayList();
	        }
	        return _children;
	    }
	    
	    public Node appendChild(Node newChild) throws DOMException {
	        // The type is checked before anything is added, so a rejected node leaves the list
	        // unchanged; a null argument fails here with NullPointerException.
	        if(newChild.getNodeType() != Node.TEXT_NODE) {
	            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
	                    "Only text children allowed"); //$NON-NLS-1$
	        }
	        // The child's own parent is not updated and duplicates are not detected, so appending
	        // the same text node twice lists it twice.
	        getChildNodesInternal().add(newChild);
	        return newChild;
	    }

	    public Node cloneNode(boolean deep) {
	        return null;
	    }

	    public NamedNodeMap getAttributes() {
	    	return null;
	    }

	    public NodeList getChildNodes() {
	    	return null;
	    }

	    public Node getFirstChild() {
	        return null;
	    }

	    public Node getLastChild() {
	        
	    	return null;
	    }
	    
	    public String getLocalName() {
	        return null;
	    }
	    
	    public String getNamespaceURI() {
	        // Every node reports the same namespace, whatever its subclass.
	        return FormModelUtil.getNamespaceUri();
	    }
	    
	    public Node getNextSibling() {
	        return null;
	    }
	    
	    public String getNodeName() {
	        // For any node type this returns null; ElementImpl overrides it to return its tag
	        // name.
	        if(this.getNodeType()==Node.ELEMENT_NODE){
	            ((Element)this).getTagName();
	        }
	        return null;
	    }
	    
	    public short getNodeType() {
	        // Zero is not one of the DOM node type constants; subclasses replace it, as
	        // ElementImpl does with ELEMENT_NODE.
	        return 0;
	    }
	    
	    public String getNodeValue() throws DOMException {
	        return _value;
	    }
	    
	    public Document getOwnerDocument() {
	        return _doc;
	    }
	    
	    public Node getParentNode() {
	        return _parent;
	    }
	    
	    public String getPrefix() {
	        // Computed on each call rather than stored; setPrefix below changes nothing.
	        return FormModelUtil.getNamespacePrefix(getOwnerDocument(), getNamespaceURI());
	    }
	    
	    public Node getPreviousSibling() {    
	    	return null;
	    }
	    
	    public boolean hasAttributes() {
	    	return false;
	    }
	    
	    public boolean hasChildNodes() {
	    	return false;
	    }
	    
	    public Node insertBefore(Node newChild, Node refChild)
	            throws DOMException {
	        // Structural edits other than appendChild are accepted without effect and return null.
	        return null;
	    }
	    
	    public boolean isSupported(String feature, String version) {
	        return false;
	    }
	    
	    public void normalize() {
	        
	    }
	    
	    public Node removeChild(Node oldChild) throws DOMException {
	        return null;
	    }
	    
	    public Node replaceChild(Node newChild, Node oldChild)
	            throws DOMException {
	        return null;
	    }
	    
	    public void setNodeValue(String nodeValue) throws DOMException {
	        _value = nodeValue;
	    }
	    
	    public void setPrefix(String prefix) throws DOMException {
	    	
	    }
	    
	    


	    /* (non-Javadoc)
	     * @see org.w3c.dom.Node#compareDocumentPosition(org.w3c.dom.Node)
	     */
	    @Override
	    public short compareDocumentPosition(Node other) throws DOMException {
	        return 0;
	    }
	    
	    
	    /* (non-Javadoc)
	     * @see org.w3c.dom.Node#getBaseURI()
	     */
	    @Override
	    public String getBaseURI() {
	        return null;
	    }
	    
	    
	    /* (non-Javadoc)
	     * @see org.w3c.dom.Node#getFeature(java.lang.String, java.lang.String)
	     */
	    @Override
	    public Object getFeature(String feature, String version) {
	        return null;
	    }
	    
	    
	    /* (non-Javadoc)
	     * @see org.w3c.dom.Node#getTextContent()
	     */
	    @Override
	    public String getTextContent() throws DOMException {
	        return null;
	    }
	    
	    
	    /* (non-Javadoc)
	     * @see org.w3c.dom.Node#getUserData(java.lang.String)
	     */
	    @Override
	    public Object getUserData(String key) {
	        return null;
	    }
	    
	    
	    /* (non-Javadoc)
	     * @see org.w3c.dom.Node#isDefaultNamespace(java.lang.String)
	     */
	    @Override
	    public boolean isDefaultNamespace(String namespaceURI) {
	        return false;
	    }
	    
	    
	    /* (non-Javadoc)
	     * @see org.w3c.dom.Node#isEqualNode(org.w3c.dom.Node)
	     */
	    @Override
	    public boolean isEqualNode(Node arg) {
	        return false;
	    }
	    
	    
	    /* (non-Javadoc)
	     * @see org.w3c.dom.Node#isSameNode(org.w3c.dom.Node)
	     */
	    @Override
	    public boolean isSameNode(Node other) {
	        return false;
	    }
	    
	    
	    /* (non-Javadoc)
	     * @see org.w3c.dom.Node#lookupNamespaceURI(java.lang.String)
	     */
	    @Override
	    public String lookupNamespaceURI(String prefix) {
	        return null;
	    }
	    
	    
	    /* (non-Javadoc)
	     * @see org.w3c.dom.Node#lookupPrefix(java.lang.String)
	     */
	    @Override
	    public String lookupPrefix(String namespaceURI) {
	        return null;
	    }
	    
	    
	    /* (non-Javadoc)
	     * @see org.w3c.dom.Node#setTextContent(java.lang.String)
	     */
	    @Override
	    public void setTextContent(String textContent) throws DOMException {
	    }
	    
	    
	    /* (non-Javadoc)
	     * @see org.w3c.dom.Node#setUserData(java.lang.String, java.lang.Object, org.w3c.dom.UserDataHandler)
	     */
	    @Override
	    public Object setUserData(String key, Object data, UserDataHandler handler) {
	        return null;
	    }
	    
	   }
