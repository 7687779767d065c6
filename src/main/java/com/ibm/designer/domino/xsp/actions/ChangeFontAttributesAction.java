/*
 * Toolbar action for font attributes whose constructor takes its menu text and tooltip from two
 * separate resource keys and loads its icon from the editor plugin's image path.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.editor.XSPEditorToolBarBaseAction;

import org.eclipse.gef.EditPartViewer;
import org.w3c.dom.Node;

public class ChangeFontAttributesAction extends XSPEditorToolBarBaseAction {

    public ChangeFontAttributesAction() {
        super();
        setText(ResourceHandler.getString("ChangeFontAttributesAction.Changefontattributes"));
        // The icon is set directly, without the accessible wrapper the indent and text-size
        // actions use, and no separate disabled image is set.
        setImageDescriptor(XFacesEditorPlugin
                .getImageDescriptor("icons/textProperties.gif"));
        setToolTipText(ResourceHandler.getString("ChangeFontAttributesAction.Changefontattributes.1"));
    }

    

    
    protected void runMainAction() {

    }

    
    public void updateSelection(Node selectedNode) {
    }

    
    public void update(IDominoDesignerProject designerProject, EditPartViewer viewer) {
        
    }

}
