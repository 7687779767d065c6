/*
 * Supplies the script objects visible at a page node. It starts from the inherited objects and
 * adds compositeData when a custom control was being edited at construction time. It then adds
 * objects published by the node and its context through PublishedUtil, with rootReference set.
 * Last come the Domino project's managed beans. Entries are added to one map in that order, so a
 * later entry with the same name replaces an earlier one. A clash with a managed bean is logged as
 * a warning.
 */
package com.ibm.designer.domino.xsp.api.published;

import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.DominoDesignerProject;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.api.published.PublishedUtil;
import com.ibm.designer.domino.scripting.data.AbstractScriptData;
import com.ibm.designer.domino.xsp.api.panels.IPanelExtraData;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.runtime.DesignerRuntime;
import com.ibm.jscript.types.FBSType;
import com.ibm.xsp.javascript.XSPFunctions;

import java.util.Map;

import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XSPNodeData extends AbstractScriptData {

	private Node node;

	/**
	 * Set only when the active editor was editing a custom control at construction; otherwise it
	 * stays null and compositeData is not offered.
	 */
	private Document configDocument;

	public XSPNodeData(Node node) {
		
		this.node = node;
		
		if(EditorUtils.isEditingCustomControl(EditorUtils.getActiveEditor())) {
			configDocument = EditorUtils.getXspConfigDocument(null);
		}
	}

	public XSPNodeData(IPanelExtraData extraData) {
		// Null extraData gives a null node, so no published objects are read for it.
		this(extraData != null ? extraData.getNode() : null);
	}

	@Override
	protected void addObjectsToMap(Map<String, IScriptData.PublishedObject> map) {
		// The inherited objects go in first, so anything added below with the same name overrides
		// them.
		super.addObjectsToMap(map);
		
		// Add the composite data object
		if(configDocument != null) {
			FBSType fbsType = CompositeDataType.getCompositeDataType(configDocument);
			AbstractScriptData.JavaScriptObject jsObject = new AbstractScriptData.JavaScriptObject("compositeData", fbsType);
			map.put(jsObject.getName(), jsObject);
		}

		IEditorPart ep = EditorUtils.getActiveEditor();
		DesignerProject designerProject = null;
		if (ep != null) {
			// The project stays null when there is no active editor, and the null is still passed
			// on to PublishedUtil.
			designerProject = (DesignerProject) EditorUtils.getDesignerProject(ep);
		}
		
		if (node != null) {
			try {
				PublishedUtil.getAllPublishedObjects(map, node, designerProject, true);
			} catch (Exception e) {
				// Errors are logged and not thrown, so the managed beans are still added after a
				// failure here.
				if(DesignerLoggerAdapter.SCRIPTING_LOG.isErrorEnabled()){
					DesignerLoggerAdapter.SCRIPTING_LOG.error(e, ResourceHandler.getLoggingString("err.XSPNodeData.Errorgettingpublishedobjects")); 
				}
			}
		}
		if(designerProject instanceof DominoDesignerProject) {
			DominoDesignerProject dominoDesignerProject = (DominoDesignerProject)designerProject;
			String [][] managedBeans = dominoDesignerProject.getManagedBeanList();
			// In each row, index 0 is the bean name used as the map key, and index 1 is passed as
			// the object's second constructor argument.
			for(int i=0;i<managedBeans.length;i++){
				AbstractScriptData.JavaScriptObject jsObject = new AbstractScriptData.JavaScriptObject(managedBeans[i][0], managedBeans[i][1]);
				// A non-null result means an earlier entry had the same name; the bean replaces it
				// and a warning is logged.
				if ( map.put(jsObject.getName(), jsObject)!=null) {
					if (DesignerLoggerAdapter.SCRIPTING_LOG.isWarnEnabled()) {
						DesignerLoggerAdapter.SCRIPTING_LOG.warnp(this, "addObjectsToMap", ResourceHandler.getLoggingString("warn.XSPNodeData.Javascriptobjectalreadyexistsinma"), jsObject.getName()); 
					}
				}
			}
		}
	}

	protected void addPrototypesToMap(Map<String, XSPFunctions> protoTypes) {
		// Registers the global XSP functions under a localized key, backed by the runtime's script
		// context.
		protoTypes.put(ResourceHandler.getString("XSPNodeData.GlobalFunctions"), new XSPFunctions(DesignerRuntime.getJSContext()));
	}

	public boolean isPageData() {
		return true;
	}

}
