/*
 * Supplies the element layer for the internal node classes: no attributes are stored, so lookups
 * return null or false, writes and removals throw UnsupportedOperationException, and tag-name
 * searches return empty lists. The node name equals the tag name, which joins the namespace prefix
 * from NodeImpl with the local name, so a subclass must supply getLocalName, as
 * AnonymousInlineElementImpl does with span.
 */
package com.ibm.designer.domino.xsp.internal.dom;

import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * Base DOM Element implementation. 
 */
public class ElementImpl extends NodeImpl implements Element {

	public ElementImpl(Document ownerDoc, Node parent) {
		super(ownerDoc, parent);
	}

	/**
	 * A new map is built on every call; the empty list is required because NamedNodeMapImpl
	 * refuses a null list for an ElementImpl, and its getLength then reports zero.
	 */
	public NamedNodeMap getAttributes() {
	    return new NamedNodeMapImpl(this,new ArrayList());
    }

    public String getAttribute(String name) {
        return null;
    }
    
    public String getAttributeNS(String namespaceURI, String localName) {
        return null;
    }
    
    public Attr getAttributeNode(String name) {
        return null;
    }
    
    public Attr getAttributeNodeNS(String namespaceURI, String localName) {
        return null;
    }
    
    
    /**
     * Children are never searched; both tag-name lookups return a fresh empty list whatever the
     * name.
     */
    public NodeList getElementsByTagName(String name) {
        return new NodeListImpl(new ArrayList());
    }
    
    public NodeList getElementsByTagNameNS(String namespaceURI,
            String localName) {
        return new NodeListImpl(new ArrayList());
    }
    
    public String getTagName() {
        // NodeImpl.getLocalName returns null, so for a subclass that does not override it the
        // local part passed here is null.
        return FormModelUtil.createQualifiedTagName(getPrefix(), getLocalName());
    }
    
    public boolean hasAttribute(String name) {
        return false;
    }
    
    public boolean hasAttributeNS(String namespaceURI, String localName) {
        return false;
    }
    
    /**
     * Mutations fail with UnsupportedOperationException rather than a DOMException, so callers
     * catching only DOMException will see it propagate.
     */
    public void removeAttribute(String name) throws DOMException {
        throw new UnsupportedOperationException();
    }
    
    public void removeAttributeNS(String namespaceURI, String localName)
            throws DOMException {
        throw new UnsupportedOperationException();
    }
    
    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        throw new UnsupportedOperationException();
    }
    
    public void setAttribute(String name, String value) throws DOMException {
        throw new UnsupportedOperationException();
    }
    
    public void setAttributeNS(String namespaceURI, String qualifiedName,
            String value) throws DOMException {
        throw new UnsupportedOperationException();
    }
    
    public Attr setAttributeNode(Attr newAttr) throws DOMException {
        throw new UnsupportedOperationException();
    }
    
    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.Node#getNodeName()
     */
    @Override
    public String getNodeName() {
        return this.getTagName();
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.Node#getNodeValue()
     */
    @Override
    public String getNodeValue() throws DOMException {
        return null;
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.Node#getNodeType()
     */
    @Override
    public short getNodeType() {
        // Replaces NodeImpl's zero with the DOM element type.
        return Node.ELEMENT_NODE;
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.Node#setNodeValue(java.lang.String)
     */
    @Override
    public void setNodeValue(String nodeValue) throws DOMException {
        // Elements have no value: getNodeValue above returns null and writes are refused, so the
        // value field NodeImpl keeps is bypassed.
        throw new UnsupportedOperationException();
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Element#getSchemaTypeInfo()
     */
    @Override
    public TypeInfo getSchemaTypeInfo() {
        // No schema type information is kept; the three setId methods below accept any arguments
        // and change nothing.
        return null;
    }


    
    /* (non-Javadoc)
     * @see org.w3c.dom.Element#setIdAttribute(java.lang.String, boolean)
     */
    @Override
    public void setIdAttribute(String name, boolean isId)
            throws DOMException {

    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Element#setIdAttributeNode(org.w3c.dom.Attr, boolean)
     */
    @Override
    public void setIdAttributeNode(Attr idAttr, boolean isId)
            throws DOMException {
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Element#setIdAttributeNS(java.lang.String, java.lang.String, boolean)
     */
    @Override
    public void setIdAttributeNS(String namespaceURI, String localName,
            boolean isId) throws DOMException {

    }
}
