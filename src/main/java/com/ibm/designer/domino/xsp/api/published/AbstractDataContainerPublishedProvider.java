/*
 * Publishes the data sources and data contexts declared inside a matching container element. When
 * the element's local name equals the subclass's getLocalName() and its namespace equals
 * getNameSpaceURI(), the code looks for its first "this.data" child and its first
 * "this.dataContexts" child. Each element child of those two containers is passed to
 * PublishedUtil.getPublishedObjects, which fills the caller's shared publishedObjects map. A
 * failure on one child is printed and the loop moves on to the next child.
 */
package com.ibm.designer.domino.xsp.api.published;

import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.api.published.PublishedObjectProvider;
import com.ibm.designer.domino.scripting.api.published.PublishedUtil;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractDataContainerPublishedProvider implements PublishedObjectProvider {

	public abstract String getLocalName();

	public static final String DESIGNER_NAMESPACEURI = "http://www.ibm.com/xsp/core";
	
	public void getPublishedObject(Map<String, IScriptData.PublishedObject> publishedObjects,
			Node node, DesignerProject designerProject, boolean rootReference)
			throws DesignerProjectException {

		if (node instanceof Element) {

			// Both the local name and the namespace must match. Subclasses supply the name, and
			// may override getNameSpaceURI to use a different namespace.
			if (node.getLocalName().equals(getLocalName())
					&& node.getNamespaceURI().equals(getNameSpaceURI())) {
				//read the sub components and add each of these
				//into the scripting api
				Element element = (Element) node;
				
				// The container tags are looked up in the element's own namespace, which the check
				// above has already matched.
				readPublishedObjectsForChildren(publishedObjects, element,"this.data", element.getNamespaceURI(),
						designerProject, rootReference);
				readPublishedObjectsForChildren(publishedObjects, element,"this.dataContexts", element.getNamespaceURI(),
						designerProject, rootReference);
			}
		}

	}
	/**
	 * The map, project and rootReference flag are passed unchanged to every child, so all
	 * published children end up in the same map.
	 */
	private void readPublishedObjectsForChildren(
			Map<String, IScriptData.PublishedObject> publishedObjects,
			Element element, String tagName,
			String namespaceURI, DesignerProject designerProject,
			boolean rootReference) {
		
		NodeList list = DOMUtil.getChildElementsByTagNameNS(element, namespaceURI, tagName);
		// The method does nothing when the container tag is absent. When several containers with
		// that tag exist, only the first one is read.
		if (list==null || list.getLength()<=0 || !(list.item(0) instanceof Element)) {
			return;
		}
		Element parent = (Element) list.item(0);
		//get child elements
		NodeList children = parent.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node children_node = children.item(i);
			// Guard that lets only direct children of the container through.
			if (children_node.getParentNode()!=parent) {
				continue;
			}
			if (children_node instanceof Element) {
				try {
					PublishedUtil.getPublishedObjects(publishedObjects, children_node, designerProject, rootReference);
				} catch (DesignerProjectException e) {
					
					// The exception is printed and not rethrown, so one failing child does not
					// stop its siblings from being published.
					e.printStackTrace();
				}
			}
		}

	}

	protected String getNameSpaceURI() {
		return DESIGNER_NAMESPACEURI;
	}

}
