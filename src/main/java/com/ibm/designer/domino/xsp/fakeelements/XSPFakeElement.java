/*
 * Supplies an attribute-free, childless DOM Element that subclasses can pass to code expecting a
 * real element; subclasses only add the three name getters. Attribute, child and mutation methods
 * do nothing and return empty strings, empty lists, null or false, so callers see an empty node
 * with no parent or siblings. Namespace, base URI and prefix come from FormModelUtil. The owner
 * document is borrowed from the model element given at construction, and lookupNamespaceURI
 * depends on it too.
 */
package com.ibm.designer.domino.xsp.fakeelements;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import org.eclipse.wst.xml.core.internal.document.NodeListImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

/**
 * Base class for fake elements that stand in for a model element...
 */
public abstract class XSPFakeElement implements Element  {

	/**
	 * The element this one stands in for. getOwnerDocument reads it directly, so a null model
	 * makes getOwnerDocument and lookupNamespaceURI throw NullPointerException.
	 */
	private Element _model = null;
	
	public XSPFakeElement(Element model) {
		this._model = model;
	}
	
	/**
	 * Empty string for any name, the DOM convention for an attribute that is absent and has no
	 * default.
	 */
	public String getAttribute(String name) {
		return "";
	}

	public String getAttributeNS(String namespaceURI, String localName) throws DOMException {
		return "";
	}

	public Attr getAttributeNode(String name) {
		return null;
	}

	public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {
		return null;
	}

	/**
	 * A fresh empty list on each call, since the element has no descendants.
	 */
	public NodeList getElementsByTagName(String name) {
		return new NodeListImpl();
	}

	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) throws DOMException {
		return new NodeListImpl();
	}

	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	public abstract String getTagName();

	public boolean hasAttribute(String name) {
		return false;
	}

	public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {
		return false;
	}

	public void removeAttribute(String name) throws DOMException {
	}

	public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
	}

	public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
		return null;
	}

	public void setAttribute(String name, String value) throws DOMException {
	}

	public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
	}

	public Attr setAttributeNode(Attr newAttr) throws DOMException {
		return null;
	}

	public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
		return null;
	}

	public void setIdAttribute(String name, boolean isId) throws DOMException {
	}

	public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
	}

	public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
	}

	public Node appendChild(Node newChild) throws DOMException {
		return null;
	}

	/**
	 * Returns null rather than a copy, so cloning this node yields nothing.
	 */
	public Node cloneNode(boolean deep) {
		return null;
	}

	/**
	 * Zero sets no position flags, which DOM reports for a node compared with itself, whatever
	 * other is.
	 */
	public short compareDocumentPosition(Node other) throws DOMException {
		return 0;
	}

	public NamedNodeMap getAttributes() {
		return null;
	}

	/**
	 * Same value as getNamespaceURI.
	 */
	public String getBaseURI() {
		return FormModelUtil.getNamespaceUri();
	}

	public NodeList getChildNodes() {
		return new NodeListImpl();
	}

	public Object getFeature(String feature, String version) {
		return null;
	}

	public Node getFirstChild() {
		return null;
	}

	public Node getLastChild() {
		return null;
	}

	public abstract String getLocalName();

	/* (non-Javadoc)
	 * @see org.w3c.dom.Node#getNamespaceURI()
	 */
	public String getNamespaceURI() {
		return FormModelUtil.getNamespaceUri();
	}

	public Node getNextSibling() {
		return null;
	}

	public abstract String getNodeName();

	/**
	 * Always ELEMENT_NODE, so type checks treat every subclass as an element.
	 */
	public short getNodeType() {
		return Node.ELEMENT_NODE;
	}

	public String getNodeValue() throws DOMException {
		return null;
	}

	/**
	 * Makes this node report the model's document even though its parent is null.
	 */
	public Document getOwnerDocument() {
		return _model.getOwnerDocument();
	}

	public Node getParentNode() {
		return null;
	}

	public String getPrefix() {
		return FormModelUtil.getDefaultPrefix();
	}

	public Node getPreviousSibling() {
		return null;
	}

	public String getTextContent() throws DOMException {
		return "";
	}

	public Object getUserData(String key) {
		return null;
	}

	public boolean hasAttributes() {
		return false;
	}

	public boolean hasChildNodes() {
		return false;
	}

	public Node insertBefore(Node newChild, Node refChild) throws DOMException {
		return null;
	}

	public boolean isDefaultNamespace(String namespaceURI) {
		// True only when the argument equals the FormModelUtil namespace URI.
		if (StringUtil.equals( namespaceURI, getNamespaceURI() )){
			return true;
		} else {
			return false;
		}
	}

	public boolean isEqualNode(Node arg) {
		return false;
	}

	public boolean isSameNode(Node other) {
		// Reference identity only.
		if (this == other){
			return true;
		} else {
			return false;
		}
	}

	public boolean isSupported(String feature, String version) {
		return false;
	}

	public String lookupNamespaceURI(String prefix) {
		// Resolves the prefix against the model's owner document.
		return FormModelUtil.getNamespaceUriForPrefix(getOwnerDocument(), prefix);
	}

	public String lookupPrefix(String namespaceURI) {
		// Ignores the argument and gives the default prefix for any URI.
		return getPrefix();
	}

	public void normalize() {
	}

	public Node removeChild(Node oldChild) throws DOMException {
		return null;
	}

	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
		return null;
	}

	public void setNodeValue(String nodeValue) throws DOMException {
	}

	public void setPrefix(String prefix) throws DOMException {
	}

	public void setTextContent(String textContent) throws DOMException {
	}

	public Object setUserData(String key, Object data, UserDataHandler handler) {
		return null;
	}

	/**
	 * Exposes the wrapped model, typed as Node.
	 */
	public Node getModel() {
		return _model;
	}

}
