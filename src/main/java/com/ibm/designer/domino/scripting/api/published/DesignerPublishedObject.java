package com.ibm.designer.domino.scripting.api.published;

import com.ibm.commons.xsd.xml.XmlDefinition;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.scripting.api.IScriptData;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Property-bag published object. Values live in a map, except the DOM node, which is held in its
 * own field and read through getProperty(PROPERTY_NODE).
 */
public class DesignerPublishedObject implements IScriptData.PublishedObject {
	/**
	 * Property for PROJECT
	 */
	public static final String PROPERTY_PROJECT = "project";
	/**
	 * Property for tag_localname
	 */
	public static final String PROPERTY_TAGLOCALNAME = "localname";
	/**
	 * Property for tag_namespaceurl
	 */
	public static final String PROPERTY_TAGNAMESPACEURI = "namespace";
	public static final String PROPERTY_DEFAULTBINDING = "binding";
	/**
	 * The dashes keep this key apart from ordinary property names. getProperty answers it from the
	 * node field and never from the map.
	 */
	public static final String PROPERTY_NODE = "--NODE--";
	/**
	 * Same string as IScriptData.XML_DOCUMENT, so generic callers asking for the XML document
	 * reach this lookup.
	 */
	public static final String PROPERTY_XMLDEFINITION = "xmldocument";
	public static final String PROPERTY_JAVASCRIPT_TYPE = "jstype";
	/**
	 * Property for Methods
	 */
	public static final String PROPERTY_METHODS = "methods";
	
	private String _name = null;
	/**
	 * Raw map, so values of any type can be stored. Callers cast the result of getProperty, for
	 * example to DesignerProject.
	 */
	private Map _map = new HashMap();
	private Node _node = null;
	
	/**
	 * Simple constructor that requires the name.
	 * @param name
	 */
	public DesignerPublishedObject(String name) {
		_name = name;
		// Every instance starts with this binding. setProperty can overwrite it.
		_map.put(PROPERTY_DEFAULTBINDING, "com.ibm.workplace.designer.ide.xpath.editor");
	}

	/**
	 * Only the node accessors are synchronized. The property map has no locking.
	 */
	public synchronized Node getNode() {
		return _node;
	}

	public synchronized void setNode(Node node) {
		this._node = node;
	}
	/**
	 * Returns the Name to be presented as the named object
	 */
	public String getName() {
		return _name;
	}
	
	public Object getProperty(String key) {
		Object value = _map.get(key);
		// The XML definition is computed only when nothing was stored under that key, so a stored
		// value takes precedence.
		if ((value == null) && (PROPERTY_XMLDEFINITION.equals(key))) {
			return getXmlDefinition();
		} else if (PROPERTY_NODE.equals(key)) {
			return getNode();
		}
		return value;
	}
	/**
	 * @return the data definition for the named object
	 */
	public XmlDefinition getXmlDefinition() {
		// The base class has no definition. Subclasses override this to supply one for the
		// fallback in getProperty.
		return null;
	}
	public boolean isAdvanced() {
		return false;
	}
	public void setProperty(String name, Object value) {
		_map.put(name, value);
	}

	public void setProject(DesignerProject project) {
		_map.put(PROPERTY_PROJECT, project);
	}

	/**
	 * Changes the name presented for the object.
	 * @param name
	 */
	public void setName(String name) {
		this._name = name;
	}
}
