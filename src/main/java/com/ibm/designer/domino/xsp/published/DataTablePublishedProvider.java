/*
 * Publishes a dataTable's var into the map of script-visible objects when the given var node's
 * parent is a core XSP dataTable. If the table's value is an XPath or EL expression that names a
 * document already in the map, the var gets an XmlDefinition whose current path is the parent's
 * path extended by the expression. Without a var, the parent's own definition is extended in place
 * instead. A table with no value still publishes its var, with no definition or binding.
 */
package com.ibm.designer.domino.xsp.published;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xsd.xml.XmlDefinition;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.scripting.JSFScriptContent;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.api.published.PublishedObjectProvider;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * xsp dataTable data provider
 * 
 */

public class DataTablePublishedProvider implements PublishedObjectProvider {

	public void getPublishedObject(Map<String, IScriptData.PublishedObject> publishedMap, Node varNode, DesignerProject project,
			boolean addSelectedVar) throws DesignerProjectException {
		// A null node, or a node with no parent, publishes nothing.
		if (varNode == null || varNode.getParentNode() == null) {
			return;
		}
		Node xspNode = varNode.getParentNode();

		if ("http://www.ibm.com/xsp/core".equals(xspNode.getNamespaceURI())
				&& "dataTable".equals(xspNode.getLocalName())) {
			Element element = (Element) xspNode;
			// check for data object var
			String var = DOMUtil.getAttributeValue(element, "var");
			String value = DOMUtil.getAttributeValue(element, "value");
			if (StringUtil.isNotEmpty(value)) {
				JSFScriptContent scriptContent = new JSFScriptContent(value);
				if (scriptContent.getPart("language") == "com.ibm.workplace.designer.ide.xpath.editor"
						|| scriptContent.getPart("language") == "com.ibm.designer.domino.scripting.el") {
					String docName = scriptContent.getPart("document");
					String xpath = scriptContent.getPart("text");
					// The parent is found by the name in the "document" part; if no object of that
					// name is published yet, nothing is added, even when a var is set.
					IScriptData.PublishedObject parentRepeat = publishedMap.get(docName);
					if (parentRepeat != null) {
						XmlDefinition xmlDef = (XmlDefinition) parentRepeat.getProperty("xmldocument");
						String binding = (String) parentRepeat.getProperty("binding");
						if (StringUtil.isNotEmpty(var)) {

							// The new definition shares the parent's namespace context and schema
							// set but has its own path, so the parent's path is not changed.
							XmlDefinition newDef = new XmlDefinition();
							newDef.setNamespaceContext(xmlDef.getNamespaceContext());
							newDef.setSchemaSet(xmlDef.getSchemaSet());
							String currentPath = xmlDef.getCurrentXpath();
							// The joining rule: with the XPath binding, "/root" and "item" give
							// "/root/item"; with EL, "." joins them to give "/root.item"; an empty
							// current path leaves just "item".
							String separator = ".";
							if ("com.ibm.workplace.designer.ide.xpath.editor".equals(binding)) {
								separator = "/";
							}
							String includeSlash = StringUtil.isEmpty(currentPath) ? "" : currentPath + separator;
							newDef.setCurrentXpath(includeSlash + xpath);
							DataTablePublishedObject obj = new DataTablePublishedObject(var, newDef, binding);
							obj.setNode(xspNode);
							obj.setProject(project);
							((Map) publishedMap).put(var, obj);
							// The same object is also stored under the selected-document key,
							// replacing any earlier entry there.
							if (addSelectedVar) {
								((Map) publishedMap).put("this.data.current.document", obj);
							}
						} else {
							// With no var, the parent's definition itself gets the longer path, so
							// later readers of the parent see it.
							String currentPath = xmlDef.getCurrentXpath();
							String separator = ".";
							if ("com.ibm.workplace.designer.ide.xpath.editor".equals(binding)) {
								separator = "/";
							}
							String includeSlash = StringUtil.isEmpty(currentPath) ? "" : currentPath + separator;
							xmlDef.setCurrentXpath(includeSlash + xpath);
						}
					}
				}
			} else if(StringUtil.isNotEmpty(var)){
				// register the var even when the table has no value binding
				DataTablePublishedObject obj = new DataTablePublishedObject(var,null,null);
				((Map) publishedMap).put(var, obj);
			}
			xspNode.getParentNode();
		}
	}

}
