/*
 * Models a synthetic span element that sits under a real parent element and may start with one
 * text child. Its only readable attribute is style, taken from the inline text style of the
 * paragraph that ParagraphUtil finds for the parent. Attribute writes are not stored here; they
 * become a SetAttributeCommand run through EditorUtils. Sibling navigation, cloning, normalizing
 * and attribute removal throw UnsupportedOperationException.
 */
package com.ibm.designer.domino.xsp.internal.dom;

import com.ibm.commons.css.CSSUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.commands.SetAttributeCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.ParagraphUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AnonymousInlineElementImpl extends ElementImpl {
    /**
     * Attribute map built on the first getAttributes call and returned unchanged on every later
     * call.
     */
    private NamedNodeMap _namedNodeMap;
    /**
     * ElementImpl stores doc and parent before the null check runs. A negative start throws
     * IllegalStateException, and a non-null text goes through NodeImpl.appendChild, which throws a
     * DOMException if it is not a text node.
     */
    public AnonymousInlineElementImpl(Document doc, Element parent, int start, Node text) {
        super(doc, parent);
        if(doc == null || parent == null) {
            throw new NullPointerException();
        }
        if(start<0) {
            throw new IllegalStateException();
        }
        
        if(text!=null) {
            appendChild(text);
        }
    }

    /**
     * Only "style" can yield a value, and only when a paragraph is found for the parent; every
     * other name gives null, which also makes hasAttribute false for it.
     */
    public String getAttribute(String name) {
        if("style".equals(name)) { //$NON-NLS-1$
            Element paragraph = ParagraphUtil.getParagraph(getParentNode());
            if(paragraph != null) {
                return ParagraphUtil.getParagraphInlineStyleForText(paragraph);
            }
        }
        return null;
    }
    
    public String getAttributeNS(String namespaceURI, String localName) {
        return null;
    }
    
    /**
     * Returns a new wrapper for any name, even one with no value; reading its value calls back
     * into getAttribute on this element.
     */
    public Attr getAttributeNode(String name) {
        return new AttrWrapper(this,name);
    }
    
    public Attr getAttributeNodeNS(String namespaceURI, String localName) {
        return null;
    }

    @Override
    public String getTagName() {
        // The prefix is looked up in the owner document for the core xsp namespace URI, not
        // through NodeImpl.getPrefix, and is joined with span.
        String prefix = FormModelUtil.getNamespacePrefix(getOwnerDocument(), "http://www.ibm.com/xsp/core"); //$NON-NLS-1$
        return FormModelUtil.createQualifiedTagName(prefix, "span"); //$NON-NLS-1$
    }
    
    public boolean hasAttribute(String name) {
        if(this.getAttribute(name)!=null) {
            return true;
        }else {
            return false;
        }
    }
    
    public boolean hasAttributeNS(String namespaceURI, String localName) {
        return false;
    }
    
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
        if("style".equals(name)) { //$NON-NLS-1$
           // For style, the current paragraph style and the new value pass through
           // CSSUtils.compareProperties and its result replaces value; an empty result means no
           // command is run.
           value = CSSUtils.compareProperties(getAttribute("style"), value); //$NON-NLS-1$
           if(StringUtil.isEmpty(value)) {
               return;
           }
        }
        // Names other than style reach here with the caller's value unchanged.
        EditorUtils.executeCommand(new SetAttributeCommand(name,value),null);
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
     * @see org.w3c.dom.Node#cloneNode(boolean)
     */
    @Override
    public Node cloneNode(boolean deep) {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.Node#getAttributes()
     */
    @Override
    public NamedNodeMap getAttributes() {
        return getNamedNodeMapInternal();
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.Node#getLocalName()
     */
    @Override
    public String getLocalName() {
        return "span"; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see org.w3c.dom.Node#getNextSibling()
     */
    @Override
    public Node getNextSibling() {
        throw new UnsupportedOperationException();
    }
    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#getPreviousSibling()
     */
    @Override
    public Node getPreviousSibling() {
        throw new UnsupportedOperationException();
    }
    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#hasAttributes()
     */
    @Override
    public boolean hasAttributes() {
        return false;
    }
    
    /* (non-Javadoc)
     * @see org.w3c.dom.Node#normalize()
     */
    @Override
    public void normalize() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * The list holds an AttrWrapper for style when a non-empty style exists at the moment of the
     * first call, else nothing. It is never null because NamedNodeMapImpl rejects a null list for
     * an ElementImpl and then answers getLength and item from that list.
     */
    private NamedNodeMap getNamedNodeMapInternal() {
        if(_namedNodeMap == null) {
            List list = new ArrayList();
            if(StringUtil.isNotEmpty(getAttribute("style"))) {
        list.add(getAttributeNode("style"));
      }
            _namedNodeMap = new NamedNodeMapImpl(this,list);    
        }
        return _namedNodeMap;
    }
    
    public int hashCode() {
      // Combines the constant span hash with the parent's, so two anonymous spans under one parent
      // share a hash code; the constructor rejects a null parent.
      return "span".hashCode()+getParentNode().hashCode(); //$NON-NLS-1$
    }
}
