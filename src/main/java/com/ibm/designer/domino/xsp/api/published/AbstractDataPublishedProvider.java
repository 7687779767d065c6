/*
 * Turns the var attribute of a matching element into a published script object. The object is
 * stored in the caller's map under the var name. A var that is empty or holds a #{ or ${
 * expression adds nothing. Subclasses supply the element name, and may override
 * createPublishedObject to return a richer object. With rootReference set, the same object is also
 * stored under "this.data.current.document".
 */
package com.ibm.designer.domino.xsp.api.published;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.api.published.DesignerPublishedObject;
import com.ibm.designer.domino.scripting.api.published.PublishedObjectProvider;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class AbstractDataPublishedProvider implements
		PublishedObjectProvider {
	public abstract String getLocalName();

	public static final String DESIGNER_NAMESPACEURI = "http://www.ibm.com/xsp/core";

	public void getPublishedObject(
			Map<String, IScriptData.PublishedObject> publishedObjects, Node node,
			DesignerProject designerProject, boolean rootReference)
			throws DesignerProjectException {

		if (node instanceof Element) {

			if (node.getLocalName().equals(getLocalName())
					&& node.getNamespaceURI().equals(getNameSpaceURI())) {
				String var = ((Element) node).getAttribute("var");
				if (StringUtil.isNotEmpty(var)) {
					//#{} or ${} expressions are not published
					boolean isExp = var.indexOf("#{")<0 && var.indexOf("${")<0 ?false:true;
					if (isExp) {
						return;
					}
					
					DesignerPublishedObject createPublishedObject = createPublishedObject(var);
					createPublishedObject.setNode((Element) node);
					
					// Map.put replaces any object already published under the same var name.
					publishedObjects.put(var, createPublishedObject);
					createPublishedObject.setProject(designerProject);
					// The localname and namespace properties record which element kind produced
					// the object.
					createPublishedObject.setProperty("localname", getLocalName());
					createPublishedObject.setProperty("namespace", getNameSpaceURI());
					// insert root variable
					if (rootReference) {
						publishedObjects.put("this.data.current.document", createPublishedObject);
					}
				}
			}
		}

	}

	/**
	 * Hook for subclasses; by default it creates a plain DesignerPublishedObject named after the
	 * var.
	 */
	protected DesignerPublishedObject createPublishedObject(String elementName) {
		return new DesignerPublishedObject(elementName);
	}

	protected String getNameSpaceURI() {
		return DESIGNER_NAMESPACEURI;
	}

}
