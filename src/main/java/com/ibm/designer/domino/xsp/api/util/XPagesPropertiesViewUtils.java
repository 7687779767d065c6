/*
 * Caches one XFacesMultiObjDOMLoader per designer project as a project property. Also answers
 * custom-control checks by asking EditorUtils for the editor's xsp-config document.
 */
package com.ibm.designer.domino.xsp.api.util;

import com.ibm.commons.iloader.node.ILoader;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.internal.loaders.XFacesMultiObjDOMLoader;

import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Document;

public class XPagesPropertiesViewUtils {
    
	protected static final String XFACES_DOM_LOADER_KEY = "transient.xfaces.dom.loader"; 
	/**
	 * Project property name under which getXPagesMultiDomLoader stores its loader.
	 */
	protected static final String XFACES_MULTI_DOM_LOADER_KEY = "transient.xfaces.multi.dom.loader"; 
	
    /**
     * The loader is built on the first call for a project and reused after that. The project must
     * also be an IDominoDesignerProject or the cast throws. A null project returns null.
     */
    public static ILoader getXPagesMultiDomLoader(DesignerProject designerProject) {
        if (designerProject != null) {
            XFacesMultiObjDOMLoader xfacesLoader = (XFacesMultiObjDOMLoader) (
                	(IDominoDesignerProject)designerProject).getProperty(XFACES_MULTI_DOM_LOADER_KEY);
    		if (xfacesLoader == null) {
    			xfacesLoader = new XFacesMultiObjDOMLoader(designerProject);
    			((IDominoDesignerProject)designerProject).setProperty(XFACES_MULTI_DOM_LOADER_KEY, xfacesLoader);
    		}
    		return xfacesLoader;
    		
        }
        return null;
    }
    
    
    /**
     * A null part goes to EditorUtils unchanged, without the logging and editor type check that
     * XPagesEditorUtils does.
     */
    public static boolean isEditingCustomControl(IEditorPart part) {
        Document doc = getXspConfigDocument(part);
        return (doc != null);        
    }
    
    /**
     * Passes null, so EditorUtils decides which editor is checked.
     */
    public static boolean isEditingCustomControl() {
        return isEditingCustomControl(null);
    }
    
    
    
    public static Document getXspConfigDocument(IEditorPart part) {
        return EditorUtils.getXspConfigDocument(part);        
    }
    
    public static Document getXspConfigDocument() {
        return EditorUtils.getXspConfigDocument(null);        
    }
    

}
