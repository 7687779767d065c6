/*
 * Presents one named attribute of an owner node as an Attr that keeps only the name: value reads
 * and writes go to the owner's getAttribute and setAttribute when the owner is an Element, and
 * other Node calls fall through to NodeWrapper, which forwards them to the owner.
 */
package com.ibm.designer.domino.xsp.internal.dom;

import com.ibm.commons.util.StringUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

/**
 * AttrWrapper implements an org.w3c.dom.Attr for a named attribute 
 * of a wrapped owner node.
 * 
 */
public class AttrWrapper
         extends NodeWrapper
         implements Attr {

    private String _attrName;
    
    public AttrWrapper(Node owner, String name){
        super(owner);
        
        if(name==null ) {
            throw new NullPointerException();
        }
        _attrName=name;
    }
    


    public String getName() {
        return _attrName;
    }

    public Element getOwnerElement() {
        return (Element)getNode();
    }

    public boolean getSpecified() {
        // An empty string and null both count as unspecified.
        return StringUtil.isNotEmpty(getValue());
    }

    public String getValue() {
        Node owner = getNode();
        if(owner instanceof Element) {
            return ((Element)owner).getAttribute(_attrName);
        }
        // An owner that is not an Element has no attributes here, so the value is null.
        return null;
    }

    public void setValue(String value) throws DOMException {
        Node owner = getNode();
        // For an owner that is not an Element the write is dropped without an error.
        if(owner instanceof Element) {
             ((Element)owner).setAttribute(_attrName,value);
        }
    }
    

    /* (non-Javadoc)
     * @see org.w3c.dom.Node#getNextSibling()
     */
    public Node getNextSibling() {
        // The attribute sits outside the tree, so sibling and parent lookups give null instead of
        // the owner's neighbours.
        return null;
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.Node#getParentNode()
     */
    public Node getParentNode() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.Node#getPreviousSibling()
     */
    public Node getPreviousSibling() {
        return null;
    }





    /* (non-Javadoc)
     * @see org.w3c.dom.Attr#getSchemaTypeInfo()
     */
    @Override
    public TypeInfo getSchemaTypeInfo() {
        return null;
    }





    /* (non-Javadoc)
     * @see org.w3c.dom.Attr#isId()
     */
    @Override
    public boolean isId() {
        return false;
    }
}
