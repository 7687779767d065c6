package com.ibm.designer.domino.xsp.internal.dom;

import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * NamedNodeMapImpl
 * 
 * <p>
 * NamedNodeMap for an Element.
 * Named item operations result in calls to the same operation on the underlying Element. 
 * For an {@link ElementImpl}, {@link NamedNodeMap#getLength()} and {@link NamedNodeMap#item(int)}
 * use the supplied attribute list instead.
 * </p>
 * 
 * @see NamedNodeMap
 * @see ElementWrapper
 */
public class NamedNodeMapImpl implements NamedNodeMap {
    /**
     * Never null; the constructor rejects null.
     */
    Element _element;
    /**
     * May be null only when the element is not an ElementImpl.
     */
    List _attributes;
    
    /**
     * Create a NamedNodeMapImpl without an attribute list.
     * Not usable for an {@link ElementImpl}, which requires the list.
     * @param element DOMNode for which to implement a NamedNodeMap
     */
    public NamedNodeMapImpl(Element element){
        // Passing a null list means an ElementImpl owner makes this constructor throw
        // NullPointerException.
        this( element, null);
    }
    
  /**
   * Create a NamedNodeMapImpl.
   * Methods {@link NamedNodeMap#getLength()} and {@link NamedNodeMap#item(int)}
   * rely on the attribute list when the element is an {@link ElementImpl}.  
   * @param element
   * @param attributes required when element is an {@link ElementImpl}
   */
  public NamedNodeMapImpl(Element element, List attributes) {
        // The && binds tighter than ||, so this throws when the element is null or when an
        // ElementImpl comes with no list.
        if(element == null 
                || element instanceof ElementImpl && attributes == null
            ) {
            throw new NullPointerException();
        }
        _element = element;
        _attributes = attributes;
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.NamedNodeMap#getLength()
     */
    public int getLength() {
        
        // For an ElementImpl, the length comes from the stored list, which is a snapshot and does
        // not follow later attribute changes.
        if(_element instanceof ElementImpl) {
            return _attributes.size();
        }
        // For other elements, this asks the element for its own attribute map on every call.
        return _element.getAttributes().getLength();     
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.NamedNodeMap#getNamedItem(java.lang.String)
     */
    public Node getNamedItem(String name) {
        return _element.getAttributeNode(name);
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.NamedNodeMap#getNamedItemNS(java.lang.String, java.lang.String)
     */
    public Node getNamedItemNS(String namespaceURI, String localName) {
        return _element.getAttributeNodeNS(namespaceURI, localName);
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.NamedNodeMap#item(int)
     */
    public Node item(int index) {
        // An index out of range throws IndexOutOfBoundsException from the list rather than
        // returning null as NamedNodeMap specifies.
        if(_element instanceof ElementImpl) {
            return (Node) _attributes.get(index);
        }
        return _element.getAttributes().item(index);
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.NamedNodeMap#removeNamedItem(java.lang.String)
     */
    public Node removeNamedItem(String name) throws DOMException {
        // Removal is attempted only when a node is found, so a missing name returns null and
        // changes nothing.
        Node old = getNamedItem(name); 
        if(old != null) {
            _element.removeAttribute(name);
        }
        return old;
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.NamedNodeMap#removeNamedItemNS(java.lang.String, java.lang.String)
     */
    public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
        Node old = getNamedItemNS(namespaceURI, localName);
        if(old != null) {
            _element.removeAttributeNS(namespaceURI, localName);
        }
        return old;
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.NamedNodeMap#setNamedItem(org.w3c.dom.Node)
     */
    public Node setNamedItem(Node arg) throws DOMException {
        // The old node is looked up by local name, but the new value is written under the node
        // name. For a prefixed attribute, the node returned may not be the one replaced.
        Node old = getNamedItem(arg.getLocalName());
        
        _element.setAttribute(arg.getNodeName(), arg.getNodeValue());
        
        return old;
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.NamedNodeMap#setNamedItemNS(org.w3c.dom.Node)
     */
    public Node setNamedItemNS(Node arg) throws DOMException {
        // The old node is captured before the write, so the caller gets the previous attribute
        // node.
        Node old = getNamedItemNS(arg.getNamespaceURI(), arg.getLocalName());
        _element.setAttributeNS(arg.getNamespaceURI(), arg.getNodeName(), arg.getNodeValue());
        
        return old;
    }
}
