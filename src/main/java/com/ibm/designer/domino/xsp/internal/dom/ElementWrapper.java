/*
 * Forwards every Element method to one wrapped element, while the Node methods inherited from
 * NodeWrapper forward to the same object, so the wrapper adds no state and every result, side
 * effect and exception comes from the wrapped element. Returned attributes and node lists are the
 * wrapped element's own objects, not wrapped copies, and getWrappedElement hands the original back
 * to callers that need it.
 */
package com.ibm.designer.domino.xsp.internal.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * ElementWrapper implements an org.w3c.dom.Element that delegates to 
 * a wrapped org.w3c.dom.Element
 * 
 */
public class ElementWrapper
         extends NodeWrapper
         implements Element {

    /**
     * Same object NodeWrapper holds, kept here with its Element type so the methods below need no
     * casts.
     */
    private Element _element;

    /**
     * A null element is rejected with NullPointerException, so no method below has to guard
     * _element.
     */
    public ElementWrapper(Element element) {
        super(element);

        if (element == null) {
            throw new NullPointerException();
        }
        _element = element;
    }

    public String getAttribute(String name) {
        return _element.getAttribute(name);
    }

    public String getAttributeNS(String namespaceURI, String localName) {
        return _element.getAttributeNS(namespaceURI,localName);
    }

    public Attr getAttributeNode(String name) {
        // The Attr returned belongs to the wrapped element, so its getOwnerElement points there
        // and not at this wrapper.
        return _element.getAttributeNode(name);
    }

    public Attr getAttributeNodeNS(String namespaceURI, String localName) {
        return _element.getAttributeNodeNS(namespaceURI,localName);
    }
    
    public NodeList getElementsByTagName(String name) {
        return _element.getElementsByTagName(name);
    }
    
    public NodeList getElementsByTagNameNS(String namespaceURI,
            String localName) {
        return _element.getElementsByTagNameNS(namespaceURI,localName);
    }
    
    public String getTagName() {
        return _element.getTagName();
    }
    
    public boolean hasAttribute(String name) {
        return _element.hasAttribute(name);
    }
    
    
    public boolean hasAttributeNS(String namespaceURI, String localName) {
        return _element.hasAttributeNS(namespaceURI,localName);
    }
    
    public void removeAttribute(String name) throws DOMException {
        _element.removeAttribute(name);
    }
    
    
    public void removeAttributeNS(String namespaceURI, String localName)
            throws DOMException {
        _element.removeAttributeNS(namespaceURI,localName);
    }
    
    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        return _element.removeAttributeNode(oldAttr);
    }

    public void setAttribute(String name, String value) throws DOMException {
        // Changes land directly on the wrapped element and are visible through it and through any
        // other wrapper of it.
        _element.setAttribute(name,value);
    }

    public void setAttributeNS(String namespaceURI, String qualifiedName,
            String value) throws DOMException {
        _element.setAttributeNS(namespaceURI, qualifiedName, value);
    }
    
    public Attr setAttributeNode(Attr newAttr) throws DOMException {
        // The Attr is handed on unchanged, so the wrapped element's DOM implementation decides
        // whether it accepts an Attr from another document or one already owned by another
        // element.
        return _element.setAttributeNode(newAttr);
    }
    
    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
        return _element.setAttributeNodeNS(newAttr);
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Element#getSchemaTypeInfo()
     */
    @Override
    public TypeInfo getSchemaTypeInfo() {
        return _element.getSchemaTypeInfo();
    }
    
    
    /* (non-Javadoc)
     * @see org.w3c.dom.Element#setIdAttribute(java.lang.String, boolean)
     */
    @Override
    public void setIdAttribute(String name, boolean isId)
            throws DOMException {
        // ID marking is stored on the wrapped element, so getElementById on that element's
        // document sees it.
        _element.setIdAttribute( name, isId);
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Element#setIdAttributeNode(org.w3c.dom.Attr, boolean)
     */
    @Override
    public void setIdAttributeNode(Attr idAttr, boolean isId)
            throws DOMException {
        _element.setIdAttributeNode(idAttr, isId);
    }

    
    /* (non-Javadoc)
     * @see org.w3c.dom.Element#setIdAttributeNS(java.lang.String, java.lang.String, boolean)
     */
    @Override
    public void setIdAttributeNS(String namespaceURI, String localName,
            boolean isId) throws DOMException {
        _element.setIdAttributeNS( namespaceURI, localName, isId);
    }

    /**
     * @return Returns the wrapped _element.
     */
    public Element getWrappedElement() {
        return _element;
    }

}
