/*
 * Publishes row objects for a viewColumn element in the core namespace: "viewEntry" is always
 * added as a ViewRowData object. A second entry depends on the enclosing view's data element,
 * "viewDocumentRowData" for viewData and "viewSdoRowData" for jdbcSdoData. Any other node leaves
 * the map unchanged.
 */
package com.ibm.designer.domino.xsp.published;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.api.published.PublishedObjectProvider;
import com.ibm.designer.domino.scripting.data.AbstractScriptData;
import com.ibm.designer.domino.xsp.data.XSPDataUtil;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ViewColumnPublishedProvider implements PublishedObjectProvider {

	private static final String NAME = "viewEntry"; //$NON-NLS-1$

	private static final String CLASS = "com.ibm.xsp.model.ViewRowData"; //$NON-NLS-1$

	public ViewColumnPublishedProvider() {

	}

	/**
	 * The map must be non-null whenever the node is a matching viewColumn.
	 */
	public void getPublishedObject(Map<String, IScriptData.PublishedObject> map, Node sourceNode,
			DesignerProject project, boolean boolean1) {
		if (sourceNode != null && "viewColumn".equals(sourceNode.getLocalName()) //$NON-NLS-1$
				&& "http://www.ibm.com/xsp/core".equals(sourceNode.getNamespaceURI())) { //$NON-NLS-1$
			map.put(NAME, new AbstractScriptData.JavaScriptObject(NAME, CLASS));
			Element viewData = getViewData(sourceNode);
			// A null data element or one outside the core namespace adds nothing beyond
			// "viewEntry".
			if (viewData != null && StringUtil.equals("http://www.ibm.com/xsp/core", viewData.getNamespaceURI())) { //$NON-NLS-1$
				String localName = viewData.getLocalName();
				if (StringUtil.equals(localName, "viewData")) { //$NON-NLS-1$
					map.put("viewDocumentRowData", new AbstractScriptData.JavaScriptObject( //$NON-NLS-1$
							"viewDocumentRowData", "com.ibm.xsp.model.docdb.ViewDocumentRowData")); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (StringUtil.equals(localName, "jdbcSdoData")) { //$NON-NLS-1$
					map.put("viewSdoRowData", new AbstractScriptData.JavaScriptObject( //$NON-NLS-1$
							"viewSdoRowData", "com.ibm.xsp.model.jdbc.ViewSdoRowData")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} 
		}
	}

	/**
	 * Overridable lookup of the data element serving the column; callers handle a null result.
	 */
	protected Element getViewData(Node sourceNode) {
		return XSPDataUtil.getViewDataFromColumn(sourceNode);
	}

}
