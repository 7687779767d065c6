/*
 * Publishes the variable of a repeat element that is the direct parent of the current node and
 * matches the repeat tag name and getNameSpaceURI(). When the repeat's value is an XPath or EL
 * expression naming a document already in the map, the variable gets a RepeatPublishedObject
 * sharing that document's namespace context and schema set, with the document's current xpath
 * extended by the expression text. Without a variable, the document's own definition is extended
 * in place. The document therefore has to be in the map before this provider runs.
 */
package com.ibm.designer.domino.xsp.published;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xsd.xml.XmlDefinition;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.scripting.JSFScriptContent;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.api.published.DesignerPublishedObject;
import com.ibm.designer.domino.scripting.api.published.PublishedObjectProvider;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RepeatPublishedProvider implements PublishedObjectProvider {

	/**
	 * Designer namespace URI.
	 */
	public static final String DESIGNER_NAMESPACEURI = "http://www.ibm.com/xsp/core"; //$NON-NLS-1$	

	/**
	 * Repeat tag name.
	 */
	private static final String REPEAT_TAG_NAME = "repeat"; //$NON-NLS-1$

	/**
	 * Constructor.
	 */
	public RepeatPublishedProvider() {
		// do nothing
	}

	/**
	 * When boolean1 is true, the new repeat object is also published under
	 * "this.data.current.document".
	 */
	public void getPublishedObject(Map<String, IScriptData.PublishedObject> map,
			Node currentNode, DesignerProject project, boolean boolean1)
			throws DesignerProjectException {
		// get the designer node
		if (currentNode == null || currentNode.getParentNode() == null)
			return;
		Node pNode = currentNode.getParentNode();
		// Only a repeat in the namespace from getNameSpaceURI() qualifies; any other parent leaves
		// the map unchanged.
		if (!(REPEAT_TAG_NAME.equals(pNode.getLocalName()) && pNode.getNamespaceURI().equals(getNameSpaceURI()))) {
			return;
		}
		// now check the data attribute
		if (map != null && pNode instanceof Element) {
			String var = DOMUtil.getAttributeValue((Element) pNode, "var"); //$NON-NLS-1$
			String data = DOMUtil.getAttributeValue((Element) pNode, "value"); //$NON-NLS-1$
			if (StringUtil.isNotEmpty(data)) {
				JSFScriptContent info = new JSFScriptContent(data);
				if (info.getPart("language") == "com.ibm.workplace.designer.ide.xpath.editor" //$NON-NLS-1$ //$NON-NLS-2$
						|| info.getPart("language") == "com.ibm.designer.domino.scripting.el") { //$NON-NLS-1$ //$NON-NLS-2$
					String documentName = info
							.getPart("document"); //$NON-NLS-1$
					String xPath = info.getPart("text"); //$NON-NLS-1$
					// The "document" part names an entry that an earlier provider must already
					// have put in the map; if it is absent nothing is published.
					IScriptData.PublishedObject doc = map
							.get(documentName);
					if (doc != null) {
						// copy the property and add the xpath + if
						// loopVar as well add that to the map
						XmlDefinition parentPublishedObject = (XmlDefinition) doc
								.getProperty("xmldocument");
						String bindIdLang = (String) doc
								.getProperty("binding");
						if (StringUtil.isNotEmpty(var)) {
							RepeatPublishedObject newDoc = new RepeatPublishedObject(
									var);
							XmlDefinition xmlDef = new XmlDefinition();
							xmlDef.setNamespaceContext(parentPublishedObject
									.getNamespaceContext());
							xmlDef.setSchemaSet(parentPublishedObject
									.getSchemaSet());
							String currentXPath = parentPublishedObject
									.getCurrentXpath();
							// XPath bindings join with "/" and others with ".": parent xpath
							// "rows" and text "row" give "rows/row" for XPath and "rows.row" for
							// EL, while an empty parent xpath gives just "row".
							String seperator = ".";
							if ("com.ibm.workplace.designer.ide.xpath.editor" //$NON-NLS-1$
									.equals(bindIdLang)) {
								seperator = "/";
							}
							currentXPath = (StringUtil.isEmpty(currentXPath) ? ""
									: (currentXPath + seperator)) + xPath;
							xmlDef.setCurrentXpath(currentXPath);
							((DesignerPublishedObject) newDoc).setProperty(
									"xmldocument", xmlDef);
							((DesignerPublishedObject) newDoc)
									.setNode(pNode);
							((DesignerPublishedObject) newDoc)
									.setProject(project);
							((DesignerPublishedObject) newDoc)
									.setProperty("binding", bindIdLang);
							((Map) map).put(var, newDoc);
							if (boolean1) {
								((Map) map).put("this.data.current.document", //$NON-NLS-1$
										newDoc);
							}
						} else {
							// With no variable to hold a copy, the parent's XmlDefinition itself
							// is changed, so every user of that document object sees the extended
							// xpath.
							String currentXPath = parentPublishedObject
									.getCurrentXpath();
							String seperator = ".";
							if ("com.ibm.workplace.designer.ide.xpath.editor" //$NON-NLS-1$
									.equals(bindIdLang)) {
								seperator = "/";
							}
							currentXPath = (StringUtil.isEmpty(currentXPath) ? ""
									: (currentXPath + seperator)) + xPath;
							((XmlDefinition) parentPublishedObject)
									.setCurrentXpath(currentXPath);
						}
					}
				}
			} else {
				// A repeat with a variable but no value expression publishes a plain object with
				// no XML definition.
				if (StringUtil.isNotEmpty(var)) {
					((Map) map).put(var, new DesignerPublishedObject(var));
				}
			}
		}
		pNode.getParentNode();

	}

	/**
	 * Subclasses can override this to match repeat elements from another namespace.
	 */
	protected String getNameSpaceURI() {
		return DESIGNER_NAMESPACEURI;
	}

}
