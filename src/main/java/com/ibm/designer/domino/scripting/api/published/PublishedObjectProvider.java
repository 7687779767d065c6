/*
 * Contract for extensions that add published objects for one node to a shared, name-keyed map;
 * PublishedUtil creates each registered provider and calls it per node, root first.
 */
package com.ibm.designer.domino.scripting.api.published;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;

import java.util.Map;

import org.w3c.dom.Node;

public interface PublishedObjectProvider {
	public final static String CURRENT_DOC_VAR = "this.data.current.document";
	public void getPublishedObject(Map<String, IScriptData.PublishedObject> objectMap, Node node, DesignerProject project, boolean isAdvanced) throws DesignerProjectException;
}
